/*
 * Checks classes, fields, methods, file paths and XML deployment descriptors against the scanning
 * library's default class and file configurations, and turns each library Result into a
 * CheckResult. The four single checks share one pattern: an allowed result returns the shared
 * PASSED value, and any other result becomes a failed CheckResult with the library message, no
 * line (-1) and a WARNING or ERROR severity. checkXMLFileConfiguration maps a file path to a path
 * relative to META-INF or WEB-INF and asks for that path's XML configuration. It then parses the
 * file and hands the root element to checkElementRecursively, which walks the tree depth first and
 * appends every violation to one shared list.
 */
package oracle.eclipse.tools.cloud.server.internal;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.cloud.scanning.api.config.IClassConfiguration;
import oracle.cloud.scanning.api.config.IFileConfiguration;
import oracle.cloud.scanning.api.config.IXMLFileConfiguration;
import oracle.cloud.scanning.api.config.MissingXMLNodeResult;
import oracle.cloud.scanning.api.config.Result;
import oracle.cloud.scanning.api.config.XMLElementResult;
import oracle.cloud.scanning.spi.config.factory.ConfigurationFactory;
import oracle.cloudlogic.javaservice.common.clibase.util.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WhitelistScanner implements IWhitelistScanner
{
  private OracleCloudRuntime runtime = null;
  
  /**
   * The factory and both default configurations are fetched once, when each scanner instance is
   * created, and every check method delegates to one of these two configurations.
   */
  ConfigurationFactory factory = ConfigurationFactory.getInstance();
  
  IClassConfiguration classConfig = factory.getDefaultClassConfiguration();
  
  IFileConfiguration fileConfig = factory.getDefaultFileConfiguration();
  
  public WhitelistScanner(OracleCloudRuntime runtime)
  {
    this.runtime = runtime;
    runtime.getName();
  }
  
  @Override
  public CheckResult checkClassAllowed(String clazz)
  {
    Result chk = classConfig.checkClassAllowed(clazz);
    if (!chk.isAllowed())
    {
      // Only a WARNING severity from the library stays a warning; any other severity, including
      // none, is reported as ERROR, and the same mapping is repeated in every check below.
      CheckResult.Severity severity = chk.getSeverity() == Result.ResultSeverity.WARNING  ? CheckResult.Severity.WARNING : CheckResult.Severity.ERROR;
      return new CheckResult(false, chk.getMessage(),-1,severity);
    }
    
    // Allowed checks return the shared PASSED constant rather than a new object.
    return CheckResult.PASSED;
  }

  @Override
  public CheckResult checkFieldAllowed(String clazz, String field)
  {
    Result chk = classConfig.checkFieldAllowed(clazz, field);
    if (!chk.isAllowed())
    {
      CheckResult.Severity severity = chk.getSeverity() == Result.ResultSeverity.WARNING  ? CheckResult.Severity.WARNING : CheckResult.Severity.ERROR;
      return new CheckResult(false, chk.getMessage(),-1,severity);
    }
    return CheckResult.PASSED;
  }

  @Override
  public CheckResult checkMethodAllowed(String clazz, String method, List<String> arguments)
  {
    Result chk = classConfig.checkMethodAllowed(clazz, method, arguments);
    if (!chk.isAllowed())
    {
      CheckResult.Severity severity = chk.getSeverity() == Result.ResultSeverity.WARNING  ? CheckResult.Severity.WARNING : CheckResult.Severity.ERROR;
      return new CheckResult(false, chk.getMessage(),-1,severity);
    }
    return CheckResult.PASSED;
  }

  @Override
  public CheckResult checkFilePath(String resourcePath)
  {
    Result chk = fileConfig.checkFilePath(resourcePath);
    if (!chk.isAllowed())
    {
      CheckResult.Severity severity = chk.getSeverity() == Result.ResultSeverity.WARNING  ? CheckResult.Severity.WARNING : CheckResult.Severity.ERROR;
      return new CheckResult(false, chk.getMessage(),-1,severity);
    }
    return CheckResult.PASSED;
  }

  @Override
  public List<CheckResult> checkXMLFileConfiguration(String resourcePath)
  {
    // Backslashes become slashes so Windows paths match the marker searches below, while the
    // unchanged resourcePath is still used later to open the file.
    String filePath = resourcePath.replace('\\', '/');
    
    // META-INF is searched first, so it wins even when WEB-INF appears earlier in the path: for
    // a/WEB-INF/classes/META-INF/x.xml the trimmed path becomes META-INF/x.xml.
    int index = filePath.indexOf("/META-INF/");
    
    if (index < 0)
    {
      index = filePath.indexOf("/WEB-INF/");
    }
    
    // A file under neither folder is not checked at all and yields an empty list.
    if (index < 0)
      return Collections.EMPTY_LIST;
    
    // Drops everything up to and including the leading slash, so C:\app\WEB-INF\web.xml becomes
    // WEB-INF/web.xml, the form the file configuration is queried with.
    filePath = filePath.substring(index + 1);
    
    // A null configuration means there are no rules for this descriptor, which also returns an
    // empty list.
    IXMLFileConfiguration xmlCfg = fileConfig.checkXMLFileConfiguration(filePath);

    List<CheckResult> list = new ArrayList<CheckResult>();

    if (xmlCfg != null)
    {
      try
      {
        // The document comes from a line-numbering parser, and checkElementRecursively reads each
        // element's line back from an attribute.
        Document xmlDocument = XMLUtil.getStreamAsDocumentWithLineNumbers(new FileInputStream(new File(resourcePath)));

        checkElementRecursively(list, xmlDocument.getDocumentElement(), xmlCfg);
      }
      catch (Exception e)
      {
        // Any exception from opening, parsing or the recursive walk lands here, so the list may
        // hold results added before the failure, followed by this one message.
        list.add(new CheckResult(false, "XML parsing failed on " + resourcePath));
      }
    }
    else
    {
      return Collections.EMPTY_LIST;
    }

    return list;
  }
  
  /**
   * Appends results for e and, unless e is rejected or marked not to be processed further, for
   * every descendant element in document order; the caller owns the list and reads it after the
   * walk.
   */
  public void checkElementRecursively(List<CheckResult> list, Element e, IXMLFileConfiguration xmlCfg)
  {  
    XMLElementResult elementResult = xmlCfg.checkXMLElement(e);
    
    // parseInt throws on a non-numeric value, which ends the whole walk in the caller's catch.
    String lineNumber = e.getAttribute("ATTR_LINE_NUMBER_INTERnal");
    
    int lineNo = Integer.parseInt(lineNumber);
    
    if (!elementResult.isAllowed())
    {
      CheckResult.Severity severity = elementResult.getSeverity() == Result.ResultSeverity.WARNING  ? CheckResult.Severity.WARNING : CheckResult.Severity.ERROR;
      list.add(new CheckResult(false, "Element <" + e.getNodeName()+"> is not allowed.\n", lineNo,severity));
      // A rejected element reports once, and its attributes, value, missing nodes and children are
      // all skipped.
      return;
    }
    
    // An allowed element can still stop the descent here, leaving its subtree unchecked and
    // unreported.
    if (!elementResult.isToProcessFurther())
    {
      return;
    }
    
    for (int i = 0; i < e.getAttributes().getLength(); i++)
    {
      // The line-number attribute comes from parsing, not from the file, so it is not checked as a
      // user attribute.
      if (e.getAttributes().item(i).getNodeName().equals("ATTR_LINE_NUMBER_INTERnal"))
      {
        continue;
      }
      
      Result att = xmlCfg.checkAttribute(e, e.getAttributes().item(i).getNodeName());
      if (!att.isAllowed())
      {
        CheckResult.Severity severity = att.getSeverity() == Result.ResultSeverity.WARNING  ? CheckResult.Severity.WARNING : CheckResult.Severity.ERROR;
        list.add(new CheckResult(false, "Attribute \"" + e.getAttributes().item(i).getNodeName()+"\" is not allowed.\n",-1,severity));
        // A disallowed attribute's value is not checked, so each attribute gives at most one
        // result; attribute results carry -1 because only elements have a stored line.
        continue;
      }
      
      Result attVal = xmlCfg.checkAttributeValue(e, e.getAttributes().item(i).getNodeName(),e.getAttributes().item(i).getNodeValue());
      
      CheckResult.Severity severity = attVal.getSeverity() == Result.ResultSeverity.WARNING  ? CheckResult.Severity.WARNING : CheckResult.Severity.ERROR;
      
      if (!attVal.isAllowed())
      {
        list.add(new CheckResult(false, "Attribute value \"" + e.getAttributes().item(i).getNodeValue()+"\" is not allowed for attribute \"" + e.getAttributes().item(i).getNodeName()+"\".\n",-1,severity));
      }
    }
    
    // getTextContent includes the text of all descendants, so for an element with children the
    // value checked is their concatenated text.
    Result elVal = xmlCfg.checkXMLElementValue(e, e.getTextContent());
    
    if (!elVal.isAllowed())
    {
      CheckResult.Severity severity = elVal.getSeverity() == Result.ResultSeverity.WARNING  ? CheckResult.Severity.WARNING : CheckResult.Severity.ERROR;
      list.add(new CheckResult(false, "Element value \"" + e.getTextContent()+"\" is invalid for <" + e.getNodeName()+">.",lineNo,severity));
    }
    
    // Each missing child element or attribute becomes one result at the parent element's line.
    List<MissingXMLNodeResult> missingNodes = xmlCfg.checkMissingNodes(e);
    
    for (MissingXMLNodeResult mr : missingNodes)
    {
      CheckResult.Severity severity = mr.getSeverity() == Result.ResultSeverity.WARNING  ? CheckResult.Severity.WARNING : CheckResult.Severity.ERROR;
      
      String msg = splitToLines(mr.getMessage());
      
      if (mr.getNodeType() == MissingXMLNodeResult.NodeType.ELEMENT)
      {
        String errMsg = "Missing child element <" + mr.getNodeName() + ">.\n" + msg;
       
        list.add(new CheckResult(false, errMsg,lineNo,severity));
      }
      else //Attribute
      {
        String errMsg = "Missing attribute \'" + mr.getNodeName() + "\'.\n" + msg;
        list.add(new CheckResult(false, errMsg,lineNo,severity));
      }
    }
    
    // Only Element children are visited; text, comment and other node types are skipped.
    NodeList childNodes = e.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++)
    {
      Node node = childNodes.item(i);     
      
      if (node instanceof Element)
      {
        Element childElm = (Element)node;
        
        checkElementRecursively(list, childElm, xmlCfg);
      }
    }
  }
  
  private String splitToLines(String message)
  {
    // Breaks after each sentence, so "One. Two." becomes "One. " and "Two." on separate lines; a
    // period not followed by a space is untouched.
    String ret = message.replace(". ", ". \n");
    return ret;
  }
}
