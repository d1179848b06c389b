/* Stand-in for DomUtil of the sibling plug-in oracle.eclipse.tools.util: parse XML text and walk child elements. */
package oracle.eclipse.tools.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class DomUtil {

    private DomUtil() {
    }

    public static Element root(final String xml) throws Exception {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    /** The first child element with the given name, or null. */
    public static Element element(final Element parent, final String name) {
        if (parent == null) {
            return null;
        }
        final NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final Node node = children.item(i);
            if (node instanceof Element) {
                final String local = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
                if (name.equals(local) || name.equals(node.getNodeName())) {
                    return (Element) node;
                }
            }
        }
        return null;
    }

    /** The trimmed text of an element, or null for no element. */
    public static String text(final Element element) {
        return element == null ? null : element.getTextContent().trim();
    }
}
