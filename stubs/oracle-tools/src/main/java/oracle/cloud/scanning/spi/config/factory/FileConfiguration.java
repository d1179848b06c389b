/* Part of the stand-in for the Oracle Cloud scanning SDK: the default file configuration (path rules and descriptor rules). */
package oracle.cloud.scanning.spi.config.factory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.cloud.scanning.api.config.IFileConfiguration;
import oracle.cloud.scanning.api.config.IXMLFileConfiguration;
import oracle.cloud.scanning.api.config.Result;

final class FileConfiguration implements IFileConfiguration {

    private final List<Pattern> pathPatterns = new ArrayList<Pattern>();
    private final List<Result> pathResults = new ArrayList<Result>();
    private final Map<String, XmlFileConfiguration> descriptors = new LinkedHashMap<String, XmlFileConfiguration>();

    void addPathRule(final String[] f) {
        this.pathPatterns.add(Pattern.compile(f[1]));
        this.pathResults.add(ClassConfiguration.denied(f[2], f[3]));
    }

    void addDescriptor(final XmlFileConfiguration descriptor) {
        this.descriptors.put(descriptor.path(), descriptor);
    }

    @Override
    public Result checkFilePath(final String path) {
        final String p = path.replace('\\', '/');
        for (int i = 0; i < this.pathPatterns.size(); i++) {
            if (this.pathPatterns.get(i).matcher(p).find()) {
                final Result r = this.pathResults.get(i);
                return new Result(false, r.getSeverity(), "File " + p + " is not allowed. " + r.getMessage());
            }
        }
        return Result.ALLOWED;
    }

    @Override
    public IXMLFileConfiguration checkXMLFileConfiguration(final String path) {
        String p = path.replace('\\', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return this.descriptors.get(p);
    }
}
