/*
 * Stand-in for ConfigurationFactory of the Oracle Cloud scanning SDK: hands out the default class
 * and file configurations, both read once from the rules file whitelist.rules next to this class.
 */
package oracle.cloud.scanning.spi.config.factory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import oracle.cloud.scanning.api.config.IClassConfiguration;
import oracle.cloud.scanning.api.config.IFileConfiguration;

public final class ConfigurationFactory {

    private static final String RULES = "whitelist.rules";

    private static ConfigurationFactory instance;

    private final ClassConfiguration classConfiguration = new ClassConfiguration();
    private final FileConfiguration fileConfiguration = new FileConfiguration();

    private ConfigurationFactory() {
        try (InputStream in = ConfigurationFactory.class.getResourceAsStream(RULES)) {
            if (in == null) {
                throw new IllegalStateException("Missing scanning rules " + RULES);
            }
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            XmlFileConfiguration descriptor = null;
            String line;
            int number = 0;
            while ((line = reader.readLine()) != null) {
                number++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                final String[] f = line.split("\\s+\\|\\s+");
                final String kind = f[0];
                if (kind.equals("descriptor")) {
                    descriptor = new XmlFileConfiguration(f[1]);
                    this.fileConfiguration.addDescriptor(descriptor);
                } else if (kind.equals("deny-element")
                    || kind.equals("skip-element") || kind.equals("attribute-value") || kind.equals("element-value")
                    || kind.equals("require-element")) {
                    if (descriptor == null) {
                        throw new IllegalStateException(RULES + ":" + number + ": descriptor rule outside a descriptor");
                    }
                    descriptor.addRule(f);
                } else if (kind.equals("deny-path")) {
                    this.fileConfiguration.addPathRule(f);
                } else {
                    this.classConfiguration.addRule(f);
                }
            }
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        } catch (final RuntimeException e) {
            throw new IllegalStateException("Invalid scanning rules " + RULES + ": " + e.getMessage(), e);
        }
    }

    public static synchronized ConfigurationFactory getInstance() {
        if (instance == null) {
            instance = new ConfigurationFactory();
        }
        return instance;
    }

    public IClassConfiguration getDefaultClassConfiguration() {
        return this.classConfiguration;
    }

    public IFileConfiguration getDefaultFileConfiguration() {
        return this.fileConfiguration;
    }
}
