/*
 * Stand-in for the cloud's messaging service: its REST API under {baseUrl}/api/v1/ (lists of queues,
 * topics, push listeners and durable subscriptions; creation of push listeners) and its JMS broker, an
 * embedded ActiveMQ broker that holds the queues, topics and durable subscriptions. Requests carry HTTP
 * Basic credentials of a user that a test registered (and, where sent, the X-ID-TENANT-NAME of that
 * user's identity domain); a creation answers 201, a failure an XML <error> with <httpStatusCode> and
 * <errorMessage>. Tests create queues, topics and durable subscriptions through the methods here. A push
 * listener really moves the messages of its source (queue, topic or durable subscription) to its target
 * (queue, topic, or a URL called with the listener's method, headers and Basic credentials).
 */
package cloud.stubs.messaging;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.broker.region.DurableTopicSubscription;
import org.apache.activemq.broker.region.RegionBroker;
import org.apache.activemq.broker.region.TopicRegion;
import org.apache.activemq.command.ActiveMQDestination;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.activemq.util.SubscriptionKey;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts a non-persistent embedded ActiveMQ broker and a JDK HTTP server, both on free loopback
 * ports, and routes every request under /api/v1/ through handle by its first path segment, after a
 * Basic-auth check against the domain:user keys of passwords. handle, addUser, addQueue, addTopic
 * and stop share the instance lock, so passwords and listeners change one call at a time. Listings
 * are read from the broker's destination map and topic region. A PUT of a listener document checks
 * its source and target, then starts a consumer over the in-VM connection that forwards each
 * message. stop closes the listeners, the server and the broker, then deletes the broker's temp
 * directory.
 */
public final class MessagingServer {

    private static final String API = "/api/v1/";
    private static final String URN = "urn:oracle:cloud:messaging:";
    private static final AtomicInteger BROKERS = new AtomicInteger();

    private final HttpServer server;
    private final BrokerService broker;
    private final String brokerUrl;
    private final ActiveMQConnectionFactory local;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Listener> listeners = new LinkedHashMap<>();

    private MessagingServer(HttpServer server, BrokerService broker, String brokerUrl) {
        this.server = server;
        this.broker = broker;
        this.brokerUrl = brokerUrl;
        this.local = new ActiveMQConnectionFactory("vm://" + broker.getBrokerName() + "?create=false");
    }

    /** Starts a messaging service (its broker and its REST server) on 127.0.0.1, on free ports. */
    public static MessagingServer start() throws Exception {
        BrokerService broker = new BrokerService();
        broker.setBrokerName("messaging" + BROKERS.incrementAndGet());
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setUseShutdownHook(false);
        broker.setDataDirectoryFile(Files.createTempDirectory("messaging-broker").toFile());
        TransportConnector connector = broker.addConnector("tcp://127.0.0.1:0");
        broker.start();
        broker.waitUntilStarted();
        String brokerUrl = "tcp://127.0.0.1:" + connector.getConnectUri().getPort();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        MessagingServer messaging = new MessagingServer(server, broker, brokerUrl);
        server.createContext(API, messaging::handle);
        server.start();
        return messaging;
    }

    /** The service's REST URL (its "REST" end point); the API is under {baseUrl}/api/v1/. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Lets a user of an identity domain use the service. */
    public synchronized void addUser(String domain, String user, String password) {
        passwords.put(domain + ":" + user, password);
    }

    /** Creates a queue of the service (as its console would). */
    public synchronized void addQueue(String name) throws Exception {
        broker.getBroker().addDestination(broker.getAdminConnectionContext(), new ActiveMQQueue(name), true);
    }

    /** Creates a topic of the service (as its console would). */
    public synchronized void addTopic(String name) throws Exception {
        broker.getBroker().addDestination(broker.getAdminConnectionContext(), new ActiveMQTopic(name), true);
    }

    /** Subscribes a JMS client durably to a topic and disconnects it; the subscription stays. */
    public void addDurableSubscription(String clientId, String name, String topic) throws JMSException {
        Connection connection = local.createConnection();
        try {
            connection.setClientID(clientId);
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            session.createDurableSubscriber(session.createTopic(topic), name).close();
        } finally {
            connection.close();
        }
    }

    public synchronized void stop() throws Exception {
        for (Listener listener : listeners.values()) {
            listener.close();
        }
        listeners.clear();
        server.stop(0);
        broker.stop();
        broker.waitUntilStopped();
        try (Stream<Path> files = Files.walk(broker.getDataDirectoryFile().toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            if (!authorized(exchange)) {
                error(exchange, 401, "Unauthorized: wrong user, password or identity domain");
                return;
            }
            String[] path = exchange.getRequestURI().getRawPath().substring(API.length()).split("/");
            for (int i = 0; i < path.length; i++) {
                path[i] = URLDecoder.decode(path[i], StandardCharsets.UTF_8);
            }
            String method = exchange.getRequestMethod();
            String kind = path[0];
            String name = path.length > 1 ? path[1] : null;
            if (kind.equals("queues") || kind.equals("topics")) {
                destinations(exchange, method, kind, name);
            } else if (kind.equals("listeners")) {
                listeners(exchange, method, name);
            } else if (kind.equals("subscriptions") && method.equals("GET")) {
                StringBuilder xml = new StringBuilder("<subscriptions>\n");
                for (DurableTopicSubscription sub : topicRegion().getDurableSubscriptions().values()) {
                    SubscriptionKey key = sub.getSubscriptionKey();
                    xml.append("<subscription><clientId>").append(escape(key.getClientId()))
                       .append("</clientId><name>").append(escape(key.getSubscriptionName()))
                       .append("</name></subscription>\n");
                }
                xml(exchange, 200, xml.append("</subscriptions>\n").toString());
            } else if (kind.equals("jms") && method.equals("GET")) {
                xml(exchange, 200, "<jms><brokerUrl>" + escape(brokerUrl) + "</brokerUrl></jms>\n");
            } else {
                error(exchange, 404, "Not found: " + exchange.getRequestURI().getPath());
            }
        } catch (Exception e) {
            error(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private boolean authorized(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return false;
        }
        String[] userPassword = new String(Base64.getDecoder().decode(auth.substring(6).trim()),
                StandardCharsets.UTF_8).split(":", 2);
        if (userPassword.length != 2) {
            return false;
        }
        String tenant = exchange.getRequestHeaders().getFirst("X-ID-TENANT-NAME");
        for (Map.Entry<String, String> entry : passwords.entrySet()) {
            String[] domainUser = entry.getKey().split(":", 2);
            if ((tenant == null || tenant.equals(domainUser[0])) && domainUser[1].equals(userPassword[0])
                    && entry.getValue().equals(userPassword[1])) {
                return true;
            }
        }
        return false;
    }

    // queues and topics: GET lists their names
    private void destinations(HttpExchange exchange, String method, String kind, String name) throws Exception {
        if (name != null || !method.equals("GET")) {
            error(exchange, 405, "Method not allowed: " + method);
            return;
        }
        String tag = kind.equals("queues") ? "queue" : "topic";
        StringBuilder xml = new StringBuilder("<" + kind + ">\n");
        for (String each : destinationNames(kind.equals("queues"))) {
            xml.append("<" + tag + "><name>").append(escape(each)).append("</name></" + tag + ">\n");
        }
        xml(exchange, 200, xml.append("</" + kind + ">\n").toString());
    }

    // push listeners: GET lists them, PUT .../listeners/{name} creates one
    private void listeners(HttpExchange exchange, String method, String name) throws Exception {
        if (name == null && method.equals("GET")) {
            StringBuilder xml = new StringBuilder("<listeners>\n");
            for (Listener listener : listeners.values()) {
                xml.append(listener.toXml());
            }
            xml(exchange, 200, xml.append("</listeners>\n").toString());
        } else if (name != null && method.equals("PUT")) {
            Element doc = parse(exchange.getRequestBody().readAllBytes()).getDocumentElement();
            createListener(exchange, name, doc);
        } else {
            error(exchange, 405, "Method not allowed: " + method);
        }
    }

    private void createListener(HttpExchange exchange, String name, Element doc) throws Exception {
        Listener listener = new Listener();
        listener.name = child(doc, "name");
        Element source = childElement(doc, "source");
        Element subscription = childElement(doc, "subscription");
        Element target = childElement(doc, "target");
        if (!name.equals(listener.name) || target == null || (source == null) == (subscription == null)) {
            error(exchange, 400, "Malformed listener document for " + name);
            return;
        }
        if (listeners.containsKey(name)) {
            error(exchange, 400, "The listener " + name + " already exists");
            return;
        }
        if (source != null) {
            listener.sourceType = child(source, "type");
            listener.source = child(source, "name");
            if (!destinationNames(!"topic".equals(listener.sourceType)).contains(listener.source)) {
                error(exchange, 404, "The " + listener.sourceType + " " + listener.source + " does not exist");
                return;
            }
        } else {
            listener.clientId = child(subscription, "clientId");
            listener.source = child(subscription, "name");
            DurableTopicSubscription sub = topicRegion().getDurableSubscription(
                    new SubscriptionKey(listener.clientId, listener.source));
            if (sub == null) {
                error(exchange, 404, "The durable subscription " + listener.source + " of client "
                        + listener.clientId + " does not exist");
                return;
            }
            listener.sourceType = "subscription";
            listener.subscriptionTopic = sub.getConsumerInfo().getDestination().getPhysicalName();
        }
        listener.uri = child(target, "uri");
        if (listener.uri == null) {
            error(exchange, 400, "The listener " + name + " has no target uri");
            return;
        }
        if (listener.uri.startsWith(URN)) {
            String[] kindName = listener.uri.substring(URN.length()).split(":", 2);
            boolean queue = kindName[0].equals("queues");
            if (kindName.length != 2 || !destinationNames(queue).contains(kindName[1])) {
                error(exchange, 404, "The target " + listener.uri + " does not exist");
                return;
            }
        } else {
            listener.method = child(target, "method") == null ? "POST" : child(target, "method");
            listener.user = child(target, "user");
            listener.password = child(target, "password");
            NodeList headers = target.getElementsByTagName("header");
            for (int i = 0; i < headers.getLength(); i++) {
                Element header = (Element) headers.item(i);
                listener.headers.put(child(header, "name"), child(header, "value"));
            }
        }
        listener.start();
        listeners.put(name, listener);
        exchange.sendResponseHeaders(201, -1);
    }

    private TreeSet<String> destinationNames(boolean queues) throws Exception {
        TreeSet<String> names = new TreeSet<>();
        for (ActiveMQDestination destination : broker.getBroker().getDestinationMap().keySet()) {
            if (destination.isQueue() == queues && !destination.isTemporary()
                    && !destination.getPhysicalName().startsWith("ActiveMQ.")) {
                names.add(destination.getPhysicalName());
            }
        }
        return names;
    }

    private TopicRegion topicRegion() {
        return (TopicRegion) ((RegionBroker) broker.getRegionBroker()).getTopicRegion();
    }

    // A push listener: a JMS consumer on its source that hands each message on to its target
    private final class Listener {
        String name;
        String sourceType;
        String source;
        String clientId;
        String subscriptionTopic;
        String uri;
        String method;
        String user;
        String password;
        final Map<String, String> headers = new LinkedHashMap<>();
        Connection connection;

        void start() throws JMSException {
            connection = local.createConnection();
            if (clientId != null) {
                connection.setClientID(clientId);
            }
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer;
            if (sourceType.equals("subscription")) {
                consumer = session.createDurableSubscriber(session.createTopic(subscriptionTopic), source);
            } else if (sourceType.equals("topic")) {
                consumer = session.createConsumer(session.createTopic(source));
            } else {
                consumer = session.createConsumer(session.createQueue(source));
            }
            if (uri.startsWith(URN)) {
                String[] kindName = uri.substring(URN.length()).split(":", 2);
                Destination target = kindName[0].equals("queues")
                        ? session.createQueue(kindName[1]) : session.createTopic(kindName[1]);
                MessageProducer producer = session.createProducer(target);
                consumer.setMessageListener(message -> {
                    try {
                        producer.send(message);
                    } catch (JMSException e) {
                        e.printStackTrace();
                    }
                });
            } else {
                consumer.setMessageListener(this::push);
            }
            connection.start();
        }

        // Calls the target URL with the message's text as the body
        void push(Message message) {
            try {
                String text = message instanceof TextMessage ? ((TextMessage) message).getText() : message.toString();
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setRequestMethod(method);
                conn.setDoOutput(true);
                headers.forEach(conn::setRequestProperty);
                if (user != null) {
                    String auth = user + ":" + (password == null ? "" : password);
                    conn.setRequestProperty("Authorization",
                            "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
                }
                conn.getResponseCode();
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void close() {
            try {
                connection.close();
            } catch (JMSException e) {
                e.printStackTrace();
            }
        }

        // what the listing holds of a listener: its name
        String toXml() {
            return "<listener><name>" + escape(name) + "</name></listener>\n";
        }
    }

    private static Document parse(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
    }

    private static Element childElement(Element parent, String tag) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element && tag.equals(children.item(i).getNodeName())) {
                return (Element) children.item(i);
            }
        }
        return null;
    }

    private static String child(Element parent, String tag) {
        Element child = childElement(parent, tag);
        return child == null ? null : child.getTextContent();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void xml(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        xml(exchange, status, "<error>\n<httpStatusCode>" + status + "</httpStatusCode>\n<errorMessage>"
                + escape(message) + "</errorMessage>\n</error>\n");
    }
}
