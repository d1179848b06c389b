/*
 * Stand-in for the Java Cloud Service SDK's XMLUtil: parses XML into a DOM document whose elements
 * carry their start line in the attribute ATTR_LINE_NUMBER_INTERnal, as the whitelist scanner reads it.
 */
package oracle.cloudlogic.javaservice.common.clibase.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class XMLUtil {
    private static final String LINE_NUMBER_ATTRIBUTE = "ATTR_LINE_NUMBER_INTERnal";

    private XMLUtil() {
    }

    public static Document getStreamAsDocumentWithLineNumbers(InputStream in) throws IOException, SAXException {
        try (in) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(in, new DefaultHandler() {
                private final Deque<Node> stack = new ArrayDeque<>(java.util.List.of(doc));
                private final StringBuilder text = new StringBuilder();
                private Locator locator;

                @Override
                public void setDocumentLocator(Locator locator) {
                    this.locator = locator;
                }

                private void flushText() {
                    if (text.length() > 0) {
                        stack.peek().appendChild(doc.createTextNode(text.toString()));
                        text.setLength(0);
                    }
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    flushText();
                    Element e = uri == null || uri.isEmpty() ? doc.createElement(qName)
                            : doc.createElementNS(uri, qName);
                    for (int i = 0; i < attributes.getLength(); i++) {
                        String attrUri = attributes.getURI(i);
                        if (attrUri == null || attrUri.isEmpty()) {
                            e.setAttribute(attributes.getQName(i), attributes.getValue(i));
                        } else {
                            e.setAttributeNS(attrUri, attributes.getQName(i), attributes.getValue(i));
                        }
                    }
                    e.setAttribute(LINE_NUMBER_ATTRIBUTE, String.valueOf(locator.getLineNumber()));
                    stack.peek().appendChild(e);
                    stack.push(e);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    flushText();
                    stack.pop();
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    text.append(ch, start, length);
                }
            });
            return doc;
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
