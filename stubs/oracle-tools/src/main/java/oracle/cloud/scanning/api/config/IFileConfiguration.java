/* Stand-in for IFileConfiguration of the Oracle Cloud scanning SDK: rules on file paths, and the descriptor rules of a deployment descriptor path. */
package oracle.cloud.scanning.api.config;

public interface IFileConfiguration {

    Result checkFilePath(String path);

    /** The rules of the descriptor at this archive-relative path (e.g. WEB-INF/web.xml), or null when it has none. */
    IXMLFileConfiguration checkXMLFileConfiguration(String path);
}
