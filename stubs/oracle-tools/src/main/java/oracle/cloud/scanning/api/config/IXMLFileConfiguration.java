/* Stand-in for IXMLFileConfiguration of the Oracle Cloud scanning SDK: rules on the elements, attributes and values of one descriptor. */
package oracle.cloud.scanning.api.config;

import java.util.List;

import org.w3c.dom.Element;

public interface IXMLFileConfiguration {

    XMLElementResult checkXMLElement(Element element);

    Result checkAttribute(Element element, String attributeName);

    Result checkAttributeValue(Element element, String attributeName, String value);

    Result checkXMLElementValue(Element element, String value);

    List<MissingXMLNodeResult> checkMissingNodes(Element element);
}
