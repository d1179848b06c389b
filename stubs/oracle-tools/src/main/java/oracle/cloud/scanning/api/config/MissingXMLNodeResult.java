/* Stand-in for MissingXMLNodeResult of the Oracle Cloud scanning SDK: a required child element or attribute that a descriptor element lacks. */
package oracle.cloud.scanning.api.config;

public class MissingXMLNodeResult extends Result {

    public enum NodeType {
        ELEMENT, ATTRIBUTE
    }

    private final String nodeName;
    private final NodeType nodeType;

    public MissingXMLNodeResult(final String nodeName, final NodeType nodeType, final ResultSeverity severity, final String message) {
        super(false, severity, message);
        this.nodeName = nodeName;
        this.nodeType = nodeType;
    }

    public String getNodeName() {
        return this.nodeName;
    }

    public NodeType getNodeType() {
        return this.nodeType;
    }
}
