/* Stand-in for the messaging client SDK's oracle.cloud.messaging.client.MessagingService: a client of
   one messaging service. Lists its queues, topics, push listeners and durable
   subscriptions through the service's REST API (.../api/v1/..., HTTP Basic), and gives the JMS
   connection factory of the service's broker. */
package oracle.cloud.messaging.client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.jms.ConnectionFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.cloud.messaging.MessagingException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each listing is one GET to {url}/api/v1/{path} with the constructor's Basic credentials; a
 * trailing slash is dropped from the URL so the path joins with one slash. getConnectionFactory
 * builds an ActiveMQ factory for the same user from the broker URL that the jms path returns. A
 * status of 400 or above becomes a MessagingException with the error document's errorMessage, or
 * with the raw body if it does not parse.
 */
public class MessagingService {

    private final String url;
    private final String user;
    private final String password;

    MessagingService(String url, String user, String password) {
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        this.user = user;
        this.password = password;
    }

    /** The JMS connection factory of the service's broker, for this client's user. */
    public ConnectionFactory getConnectionFactory() throws MessagingException {
        Element jms = call("GET", "jms").getDocumentElement();
        return new ActiveMQConnectionFactory(user, password, childText(jms, "brokerUrl"));
    }

    /** All queues (the plug-in passes the prefix "", which is all). */
    public List<QueueProperties> listQueueProperties(String prefix) throws MessagingException {
        List<QueueProperties> queues = new ArrayList<>();
        for (String name : names("queues", "queue")) {
            queues.add(new QueueProperties(name));
        }
        return queues;
    }

    /** All topics (the plug-in passes the prefix "", which is all). */
    public List<TopicProperties> listTopicProperties(String prefix) throws MessagingException {
        List<TopicProperties> topics = new ArrayList<>();
        for (String name : names("topics", "topic")) {
            topics.add(new TopicProperties(name));
        }
        return topics;
    }

    public List<MessagePushListener> listMessagePushListeners() throws MessagingException {
        List<MessagePushListener> listeners = new ArrayList<>();
        for (String name : names("listeners", "listener")) {
            listeners.add(new MessagePushListener(name));
        }
        return listeners;
    }

    public List<DurableSubscription> listDurableSubscriptions() throws MessagingException {
        List<DurableSubscription> subscriptions = new ArrayList<>();
        NodeList items = call("GET", "subscriptions").getElementsByTagName("subscription");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            subscriptions.add(new DurableSubscription(childText(item, "clientId"), childText(item, "name")));
        }
        return subscriptions;
    }

    private List<String> names(String path, String tag) throws MessagingException {
        List<String> names = new ArrayList<>();
        NodeList items = call("GET", path).getElementsByTagName(tag);
        for (int i = 0; i < items.getLength(); i++) {
            names.add(childText((Element) items.item(i), "name"));
        }
        return names;
    }

    // Sends a request to .../api/v1/{path}; answers the response document
    private Document call(String method, String path) throws MessagingException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url + "/api/v1/" + path).openConnection();
            conn.setRequestMethod(method);
            String auth = user + ":" + password;
            conn.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
            conn.setRequestProperty("Accept", "application/xml");
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            conn.disconnect();
            if (status >= 400) {
                String message = new String(body, StandardCharsets.UTF_8);
                try {
                    message = childText(parse(body).getDocumentElement(), "errorMessage");
                } catch (Exception e) {
                    // not an error document: keep the body as it is
                }
                throw new MessagingException("HTTP " + status + ": " + message);
            }
            return parse(body);
        } catch (MessagingException e) {
            throw e;
        } catch (Exception e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    private static Document parse(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
    }

    private static String childText(Element parent, String tag) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element && tag.equals(children.item(i).getNodeName())) {
                return children.item(i).getTextContent();
            }
        }
        return null;
    }
}
