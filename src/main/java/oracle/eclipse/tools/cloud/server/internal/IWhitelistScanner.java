/*
 * Answers whether a class, field, method with given parameters, or file path is allowed, each as
 * one CheckResult; an XML configuration file yields a list of them.
 */
package oracle.eclipse.tools.cloud.server.internal;

import java.util.List;

public interface IWhitelistScanner
{
  public CheckResult checkClassAllowed( String className );
  
  public CheckResult checkFieldAllowed( String className, String fieldname );
  
  public CheckResult checkMethodAllowed( String className, String methodName,
    List<String> paramNames );
  
  public CheckResult checkFilePath( String filePath );
  
  public List<CheckResult> checkXMLFileConfiguration( String filePath );
}
