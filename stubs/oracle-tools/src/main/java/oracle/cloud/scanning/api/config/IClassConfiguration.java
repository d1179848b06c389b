/* Stand-in for IClassConfiguration of the Oracle Cloud scanning SDK: the whitelist of Java classes, methods and fields. */
package oracle.cloud.scanning.api.config;

import java.util.List;

public interface IClassConfiguration {

    Result checkClassAllowed(String className);

    Result checkMethodAllowed(String className, String methodName, List<String> argumentTypes);

    Result checkFieldAllowed(String className, String fieldName);
}
