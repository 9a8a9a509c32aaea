/*
 * Runs a loopback HTTP server on port 8080 that queues each /ad query and replies with the current
 * answer, and serves an 8 by 8 PNG at /icon.png. The tests exercise AdManager against the running
 * MIDlet. request() acts as the countdown does: it calls onTimeout, takes the query off the queue,
 * and waits for loading to clear and the banner's load to finish. The server, queue and static
 * answer are shared, so each test sets answer before it requests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Ad requests, error results and clicks, against an ad server of the test's own on the
 * loopback port the JAD names.
 */
public class AdManagerTest {

    /**
     * The icon and link point back at this server, so /icon.png serves the icon and the click test
     * can match the link in the emulator's message.
     */
    private static final String AD = "{\"result\":{\"code\":0,\"msg\":\"ok\"},\"ad\":{\"text\":\"Play more\","
        + "\"icon\":\"http://localhost:8080/icon.png\",\"link\":\"http://localhost:8080/go\"}}";

    private static HttpServer server;

    private static volatile String answer = AD;

    private static final BlockingQueue<String> queries = new LinkedBlockingQueue<String>();

    private static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        // The loopback address and port 8080 must agree with the JAD's Ad-Server entry. The MIDlet
        // starts only after the server is up.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
        server.createContext("/ad", exchange -> {
            // Only the query string is queued, so the tests compare exactly the appid, appkey,
            // deviceid and version parameters.
            queries.add(exchange.getRequestURI().getQuery());
            send(exchange, answer.getBytes("UTF-8"));
        });
        server.createContext("/icon.png", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", png);
            send(exchange, png.toByteArray());
        });
        server.start();
        canvas = Phone.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, byte[] body) throws java.io.IOException {
        // The body length is known up front, so it is sent as a fixed length. Closing the stream
        // in try-with-resources ends the exchange.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Asks for an ad as the countdown does and returns the request's query. */
    private static String request() throws Exception {
        AdManager.onTimeout();
        // poll returns null if no request arrives within 5 s.
        String query = queries.poll(5, TimeUnit.SECONDS);
        // Waits at most 100 × 50 ms = 5 s for loading to clear before waiting on the banner.
        for (int i = 0; i < 100 && AdManager.tracker.loading; i++) {
            Thread.sleep(50);
        }
        Phone.awaitLoaded(5000);
        return query;
    }

    @Test
    public void theRequestNamesAppAndDeviceAndTheAdReachesTheBanner() throws Exception {
        answer = AD;
        String query = request();
        assertEquals("appid=YOUR_APP_ID&appkey=YOUR_APP_KEY&deviceid=0B1000000000&version=1", query);
        assertEquals("Play more", Phone.field("text"));
        // An 8-pixel-wide icon shows the image was downloaded from /icon.png and stored in the
        // banner's icon field.
        assertEquals(8, ((javax.microedition.lcdui.Image) Phone.field("icon")).getWidth());
        assertTrue(AdBanner.instance.isActive());
        // the device id of the first request stays
        assertEquals(query, request());
        DeviceId id = new DeviceId();
        assertEquals("0B1000000000", id.getDeviceId());
        assertEquals("0B1000000000", id.getDeviceId());
    }

    @Test
    public void noRequestStartsWhileOneIsLoading() throws Exception {
        // Setting the flag by hand acts as a running request. The 500 ms poll then shows that no
        // query reached the server.
        AdManager.tracker.loading = true;
        AdManager.onTimeout();
        assertNull(queries.poll(500, TimeUnit.MILLISECONDS));
        // Cleared again so that later tests can request.
        AdManager.tracker.loading = false;
    }

    @Test
    public void anErrorResultShowsTheHostsMessage() throws Exception {
        answer = "{\"result\":{\"code\":-1,\"msg\":\"no such app\"}}";
        // Starting from true shows it was onResult that turned the flag false.
        AdManager.active = true;
        request();
        assertFalse(AdManager.active);
        Object shown = null;
        // The alert reaches the display asynchronously, so the current displayable is polled for
        // up to 50 × 50 ms.
        for (int i = 0; i < 50 && !(shown instanceof Alert); i++) {
            Thread.sleep(50);
            shown = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        }
        assertEquals("-1: no such app", ((Alert) shown).getString());
    }

    @Test
    public void releasingTheBoundKeyOpensTheAdsLink() throws Exception {
        answer = AD;
        request();
        final BlockingQueue<String> opened = new LinkedBlockingQueue<String>();
        // The emulator reports platformRequest through its Message listeners, and the test expects
        // the message text to end with the requested URL.
        Message.addListener((level, title, text, error) -> opened.add(text));
        // Pressing and then releasing KEY_NUM0, the key GameCanvas binds, reaches the link through
        // the banner.
        canvas.keyPressed(Canvas.KEY_NUM0);
        canvas.keyReleased(Canvas.KEY_NUM0);
        String text = opened.poll(5, TimeUnit.SECONDS);
        assertTrue(text, text.endsWith(": http://localhost:8080/go"));
    }
}
