/*
 * Drives the messaging jobs end to end against a MessagingServer that each test starts for itself.
 * The shared TasServer lists that server as the service of a per-test identity domain. boot has to
 * run first, because discover and every test depend on the started host and on tas. Each test
 * builds model elements such as push listeners or new queue, topic and durable subscription forms,
 * checks their validation messages and offered values, then runs their execute jobs. It checks the
 * results through the service's lists, over JMS, or with a local HttpServer that captures the
 * requests. stop shuts down every server in servers, and then tas.
 */
package oracle.eclipse.tools.cloud.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;

import oracle.eclipse.tools.cloud.StandIns;

import org.eclipse.sapphire.PossibleValuesService;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cloud.stubs.messaging.MessagingServer;
import cloud.stubs.tas.TasServer;
import com.sun.net.httpserver.HttpServer;
import eclipse.host.EclipseHost;

/**
 * The messaging jobs against the messaging stand-in (REST + embedded ActiveMQ), each on a service of
 * its own found through the TAS stand-in.
 */
class MessagingJobsTest {

    /**
     * The current millisecond count in base 36 gives a short suffix for this run; for example,
     * 1295 in base 36 is "zz". It keeps domain and connection names apart from those left by
     * earlier runs.
     */
    static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    /**
     * Holds every server that newServer has started, and is shared by all tests through the static
     * field, so that stop can shut each one down.
     */
    static final List<MessagingServer> servers = new ArrayList<>();
    /**
     * Set once in boot; discover registers each test's domain and service on it.
     */
    static TasServer tas;

    @BeforeAll
    static void boot() throws Exception {
        EclipseHost.start();
        tas = TasServer.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // The messaging servers are stopped first, and tas is stopped last.
        for (MessagingServer server : servers) {
            server.stop();
        }
        tas.stop();
    }

    static MessagingServer newServer() throws Exception {
        // The server is recorded before it is returned, so stop still reaches it when the test
        // that started it fails later.
        final MessagingServer server = MessagingServer.start();
        servers.add(server);
        return server;
    }

    /** A new connection whose service discovery lists the server as its "Messaging" service. */
    static MessagingServiceDesc discover(final String name, final MessagingServer server) {
        // discover("browse", server) with a RUN of "abc" gives the domain "msgbrowseabc". Each
        // test passes its own name, so each one gets its own domain and its own "queues" service.
        final String domain = "msg" + name + RUN;
        // The same user and password are passed to StandIns.connect below, so the connection
        // authenticates against this server.
        server.addUser(domain, "mary", "pw");
        // Lists a READY service called "queues" of type "Messaging", whose REST endpoint is this
        // server's base URL. The cast on the next line expects discovery to turn it into a
        // MessagingServiceDesc.
        tas.addService(domain, "queues", "Messaging", "READY", Map.of("REST", server.baseUrl()), true);
        // Connects to tas as mary and looks up "queues" among the discovered services. The
        // connection name carries both the test name and RUN.
        return (MessagingServiceDesc) StandIns.connect(tas, domain, "mary", "pw", "messaging-" + name + "-" + RUN).services().find("queues");
    }

    static IMessagePushListener pushListener(final MessagingServiceDesc service, final String name) {
        // Returns a listener that is not yet created on the server; callers set its source and
        // target and then call execute.
        final IMessagePushListener listener = IMessagePushListener.TYPE.instantiate();
        listener.setMessagingService(service);
        listener.setName(name);
        return listener;
    }

    /**
     * Keeps the order of the input list, so callers can compare against an exact ordered List; an
     * empty input gives an empty list.
     */
    static List<String> names(final List<? extends MessagingElement> elements) throws Exception {
        final List<String> names = new ArrayList<>();
        for (MessagingElement element : elements) {
            names.add(element.name());
        }
        return names;
    }

    static Set<String> offered(final Value<?> value) {
        // Returns the values currently offered for the property. These can depend on other
        // properties, such as the client id chosen on a durable subscription source.
        return value.service(PossibleValuesService.class).values();
    }

    static void assertOk(final Status status) {
        // Uses the status message as the failure text, so a failed job reports its own reason.
        assertTrue(status.ok(), status.message());
    }

    @Test
    void serviceFoundByDiscoveryListsQueuesTopicsPushListenersAndDurableSubscriptions() throws Exception {
        final MessagingServer server = newServer();
        server.addQueue("orders");
        server.addQueue("invoices");
        server.addTopic("news");
        server.addDurableSubscription("reader", "daily", "news");
        final MessagingServiceDesc service = discover("browse", server);
        final IMessagePushListener forward = pushListener(service, "forward");
        // content(true, IQueue.class) makes the listener's source element a queue, and the name
        // then chooses which queue.
        forward.getSource().content(true, IQueue.class).setName("orders");
        forward.getTarget().content(true, IQueueTarget.class).setName("invoices");
        // Creates a listener forwarding from orders to invoices, so the listener list checked
        // below has one entry.
        assertOk(forward.execute(new ProgressMonitor()));
        service.getListeners().fetch(); // the view's refresh after the wizard (its name rule read the list)

        // The queues were added as orders and then invoices, yet they are expected back as
        // invoices, orders: the list is ordered by name, not by creation.
        assertEquals(List.of("invoices", "orders"), names(service.getQueues().content()));
        assertEquals(List.of("news"), names(service.getTopics().content()));
        assertEquals(List.of("forward"), names(service.getListeners().content()));
        final List<MessagingDurableSubscriber> subscribers = service.getSubscribers().content();
        assertEquals(List.of("daily"), names(subscribers));
        // The subscriber keeps the client id "reader" that was given to addDurableSubscription
        // alongside the name "daily".
        assertEquals("reader", subscribers.get(0).clientID());
    }

    @Test
    void putSendsTheRequestParameters() throws Exception {
        // Receives the raw request bodies from the handler thread, so the test thread can wait for
        // them.
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the URI is built.
        final HttpServer rest = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rest.createContext("/api/v1/queues/orders", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Answers 201 with a length of -1, which sends no response body.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        rest.start();
        try {
            // Sends a PUT whose parameters map holds maxSize=20. The assertion below looks for a
            // part named "maxSize" and the value 20 in the body the server received.
            new MessagingRestClient("mary", "pw").doPut(new URI("http://127.0.0.1:" + rest.getAddress().getPort() + "/api/v1/queues/orders"),
                "msg" + RUN, Map.of("maxSize", "20"), null);
            // Waits up to 10 seconds for the handler to record a body.
            final String body = received.poll(10, TimeUnit.SECONDS);
            assertTrue(body.contains("name=\"maxSize\"") && body.contains("20"), body);
        } finally {
            // Stopping in finally releases the port even when doPut or the assertions throw.
            rest.stop(0);
        }
    }

    @Test
    void newQueueOrTopicNeedsALegalUnusedNameAndSourcesOfferTheExistingOnes() throws Exception {
        final MessagingServer server = newServer();
        server.addQueue("orders");
        server.addTopic("news");
        final MessagingServiceDesc service = discover("form", server);

        final INewQueue queue = INewQueue.TYPE.instantiate();
        queue.setMessagingService(service);
        // A space is an illegal character in a queue name.
        queue.setName("new orders");
        assertEquals("The name \"new orders\" contains an illegal character.", queue.getName().validation().message());
        queue.setName("orders");
        // Names are checked against the existing queues, so "orders" is refused.
        assertEquals("A queue named \"orders\" already exists.", queue.getName().validation().message());
        // "news" exists only as a topic, so it is accepted as a queue name: a name is only
        // compared with elements of the same kind.
        queue.setName("news");
        assertOk(queue.getName().validation());

        final INewTopic topic = INewTopic.TYPE.instantiate();
        topic.setMessagingService(service);
        topic.setName("news");
        assertEquals("A topic named \"news\" already exists.", topic.getName().validation().message());
        topic.setName("orders");
        assertOk(topic.getName().validation());

        final IMessagePushListener listener = pushListener(service, "picker");
        // A queue source offers only the existing queues, and a topic target offers only the
        // existing topics.
        assertEquals(Set.of("orders"), offered(listener.getSource().content(true, IQueue.class).getName()));
        assertEquals(Set.of("news"), offered(listener.getTarget().content(true, ITopicTarget.class).getName()));
    }

    @Test
    void durableSubscriptionIsCreatedThroughJmsThenListedAndOffered() throws Exception {
        final MessagingServer server = newServer();
        server.addTopic("news");
        final MessagingServiceDesc service = discover("durable", server);

        final INewDurableSubscription durable = INewDurableSubscription.TYPE.instantiate();
        durable.setMessagingService(service);
        // Even before any subscription exists, the topic field offers the topics already on the
        // server.
        assertEquals(Set.of("news"), offered(durable.getTopicName()));
        durable.setName("daily news");
        // Unlike the queue and topic forms, this message does not repeat the name.
        assertEquals("The name contains an illegal character.", durable.getName().validation().message());
        durable.setName("daily");
        durable.setClientId("reader");
        durable.setTopicName("news");
        // Executing creates the subscription "daily" for client "reader" on topic "news". It is
        // then listed and offered through a durable subscription source.
        assertOk(durable.execute(new ProgressMonitor()));

        assertEquals(List.of("daily"), names(service.getSubscribers().content()));
        final TheDurableSubscription source =
            pushListener(service, "picker").getSource().content(true, TheDurableSubscription.class);
        // The client ids offered come from the existing durable subscriptions.
        assertEquals(Set.of("reader"), offered(source.getClientId()));
        source.setClientId("reader");
        // The subscription names offered are filtered by the chosen client id: "reader" offers
        // "daily", and an unknown id such as "someone" offers nothing.
        assertEquals(Set.of("daily"), offered(source.getName()));
        source.setClientId("someone");
        assertEquals(Set.of(), offered(source.getName()));
    }

    @Test
    void pushListenersFromQueueTopicAndSubscriptionDeliverToTopicQueueAndUrlButNotToTheirSource() throws Exception {
        final MessagingServer server = newServer();
        server.addQueue("orders");
        server.addQueue("archive");
        server.addTopic("news");
        server.addDurableSubscription("reader", "daily", "news");
        final MessagingServiceDesc service = discover("push", server);
        final BlockingQueue<String> pushed = new LinkedBlockingQueue<>();
        // Flattens each request to its method, Authorization header, X-Feed header and body in one
        // line, so a single string comparison checks all four.
        final HttpServer hook = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        hook.createContext("/hook", exchange -> {
            final String request = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Authorization")
                + " " + exchange.getRequestHeaders().getFirst("X-Feed") + " "
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            // The request is queued only after the response has been sent and closed.
            pushed.add(request);
        });
        hook.start();

        // orders -> news; news -> archive; news (durable subscription daily) -> the hook
        final IMessagePushListener toTopic = pushListener(service, "toTopic");
        // A message sent to orders is meant to reach news through toTopic, then archive through
        // toQueue, and the hook through the daily subscription on news.
        toTopic.getSource().content(true, IQueue.class).setName("orders");
        toTopic.getTarget().content(true, ITopicTarget.class).setName("news");
        assertOk(toTopic.execute(new ProgressMonitor()));
        final IMessagePushListener toQueue = pushListener(service, "toQueue");
        toQueue.getSource().content(true, ITopic.class).setName("news");
        toQueue.getTarget().content(true, IQueueTarget.class).setName("archive");
        assertOk(toQueue.execute(new ProgressMonitor()));
        final IMessagePushListener toUrl = pushListener(service, "toUrl");
        final TheDurableSubscription daily = toUrl.getSource().content(true, TheDurableSubscription.class);
        daily.setClientId("reader");
        daily.setName("daily");
        final ThePushUrl url = toUrl.getTarget().content(true, ThePushUrl.class);
        url.setUrl("http://127.0.0.1:" + hook.getAddress().getPort() + "/hook");
        url.setMethod(MethodType.Put);
        url.setUser("hooker");
        url.setPassword("secret");
        final HttpHeader header = url.getHttpHeaders().insert();
        header.setName("X-Feed");
        header.setValue("news");
        assertOk(toUrl.execute(new ProgressMonitor()));

        // This JMS connection comes from the service's own connection factory, so the test sends
        // and receives on the same broker that the listeners read.
        final Connection jms = service.getMessagingService().getConnectionFactory().createConnection();
        try {
            final Session session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // Sends "hello" to orders. The message has to pass through both orders -> news and
            // news -> archive before the consumer below can read it.
            session.createProducer(session.createQueue("orders")).send(session.createTextMessage("hello"));
            // A JMS connection delivers nothing to consumers until start is called, so start comes
            // before the receive.
            jms.start();
            // Waits up to 10000 ms for the forwarded message on archive.
            final TextMessage archived = (TextMessage) session.createConsumer(session.createQueue("archive")).receive(10000);
            assertEquals("hello", archived.getText());
        } finally {
            jms.close();
        }
        // The hook receives a PUT, the Basic header built from the user and password set on the
        // target, the X-Feed value "news", and the body "hello".
        assertEquals("PUT Basic aG9va2VyOnNlY3JldA== news hello", pushed.poll(10, TimeUnit.SECONDS));
        // The hook is stopped before the second execute, which the server refuses on the name
        // alone.
        hook.stop(0);

        final Status again = toUrl.execute(new ProgressMonitor());
        // The failure message joins the HTTP status and the server's text with a newline.
        assertEquals("HTTP Status code 400\nThe listener toUrl already exists", again.message());

        // This listener is never executed; it only exercises the rule on source and target.
        final IMessagePushListener listener = pushListener(service, "loop");
        final IQueue queue = listener.getSource().content(true, IQueue.class);
        queue.setName("orders");
        final IQueueTarget queueTarget = listener.getTarget().content(true, IQueueTarget.class);
        queueTarget.setName("orders");
        // Using the same queue as both source and target is reported on the target's name.
        assertEquals("The source and the target of a push listener must not be the same.",
            queueTarget.getName().validation().message());
        // Changing the source name makes the target's validation OK again, without the target
        // being touched.
        queue.setName("archive");
        assertOk(queueTarget.getName().validation());

        // Switches the source to the topic news, so the same-name rule is checked for topics as
        // well.
        listener.getSource().content(true, ITopic.class).setName("news");
        final ITopicTarget topicTarget = listener.getTarget().content(true, ITopicTarget.class);
        topicTarget.setName("news");
        assertEquals("The source and the target of a push listener must not be the same.",
            topicTarget.getName().validation().message());
    }
}
