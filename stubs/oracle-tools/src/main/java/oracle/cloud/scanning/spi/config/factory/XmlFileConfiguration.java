/*
 * Part of the stand-in for the Oracle Cloud scanning SDK: the rules of one deployment descriptor.
 * Elements are matched by the suffix of their path of local names from the root
 * (e.g. "session-descriptor/cookie-path" matches weblogic-web-app/session-descriptor/cookie-path).
 */
package oracle.cloud.scanning.spi.config.factory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import oracle.cloud.scanning.api.config.IXMLFileConfiguration;
import oracle.cloud.scanning.api.config.MissingXMLNodeResult;
import oracle.cloud.scanning.api.config.Result;
import oracle.cloud.scanning.api.config.XMLElementResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class XmlFileConfiguration implements IXMLFileConfiguration {

    private static final class Rule {
        final String kind;
        final String element;
        final String node;
        final Pattern values;
        final Result.ResultSeverity severity;
        final String message;

        Rule(final String kind, final String element, final String node, final Pattern values, final String severity, final String message) {
            this.kind = kind;
            this.element = element;
            this.node = node;
            this.values = values;
            this.severity = severity == null ? null : Result.ResultSeverity.valueOf(severity);
            this.message = message;
        }
    }

    private final String path;
    private final List<Rule> rules = new ArrayList<Rule>();

    XmlFileConfiguration(final String path) {
        this.path = path;
    }

    String path() {
        return this.path;
    }

    void addRule(final String[] f) {
        switch (f[0]) {
            case "deny-element":
                this.rules.add(new Rule(f[0], f[1], null, null, f[2], f[3]));
                break;
            case "skip-element":
                this.rules.add(new Rule(f[0], f[1], null, null, null, null));
                break;
            case "require-element":
                this.rules.add(new Rule(f[0], f[1], f[2], null, f[3], f[4]));
                break;
            case "attribute-value":
                this.rules.add(new Rule(f[0], f[1], f[2], Pattern.compile(f[3]), f[4], f[5]));
                break;
            case "element-value":
                this.rules.add(new Rule(f[0], f[1], null, Pattern.compile(f[2]), f[3], f[4]));
                break;
            default:
                throw new IllegalArgumentException("unknown rule " + f[0]);
        }
    }

    static String localName(final Node node) {
        final String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        final int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    private static boolean matches(final Element element, final String suffix) {
        final String[] parts = suffix.split("/");
        Node node = element;
        for (int i = parts.length - 1; i >= 0; i--) {
            if (!(node instanceof Element) || !parts[i].equals(localName(node))) {
                return false;
            }
            node = node.getParentNode();
        }
        return true;
    }

    @Override
    public XMLElementResult checkXMLElement(final Element element) {
        for (final Rule rule : this.rules) {
            if (matches(element, rule.element)) {
                if (rule.kind.equals("deny-element")) {
                    return new XMLElementResult(false, rule.severity, rule.message, false);
                }
                if (rule.kind.equals("skip-element")) {
                    return new XMLElementResult(true, null, null, false);
                }
            }
        }
        return new XMLElementResult(true, null, null, true);
    }

    @Override
    public Result checkAttribute(final Element element, final String attributeName) {
        return Result.ALLOWED;
    }

    @Override
    public Result checkAttributeValue(final Element element, final String attributeName, final String value) {
        final String name = attributeName.substring(attributeName.indexOf(':') + 1);
        for (final Rule rule : this.rules) {
            if (rule.kind.equals("attribute-value") && rule.node.equals(name) && matches(element, rule.element)
                && !rule.values.matcher(value == null ? "" : value.trim()).matches()) {
                return new Result(false, rule.severity, rule.message);
            }
        }
        return Result.ALLOWED;
    }

    @Override
    public Result checkXMLElementValue(final Element element, final String value) {
        for (final Rule rule : this.rules) {
            if (rule.kind.equals("element-value") && matches(element, rule.element)
                && !rule.values.matcher(value == null ? "" : value.trim()).matches()) {
                return new Result(false, rule.severity, rule.message);
            }
        }
        return Result.ALLOWED;
    }

    @Override
    public List<MissingXMLNodeResult> checkMissingNodes(final Element element) {
        final List<MissingXMLNodeResult> missing = new ArrayList<MissingXMLNodeResult>();
        for (final Rule rule : this.rules) {
            if (rule.kind.equals("require-element") && matches(element, rule.element) && !hasChild(element, rule.node)) {
                missing.add(new MissingXMLNodeResult(rule.node, MissingXMLNodeResult.NodeType.ELEMENT, rule.severity, rule.message));
            }
        }
        return missing;
    }

    private static boolean hasChild(final Element element, final String name) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(localName(n))) {
                return true;
            }
        }
        return false;
    }
}
