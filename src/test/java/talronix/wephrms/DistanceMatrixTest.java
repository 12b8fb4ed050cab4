/*
 * Checks that a GsonRequest built from Helper's distance-matrix URL reaches a server and either
 * parses its JSON into a DistancdeMatrxiObject or hands the error listener a ParseError. Before
 * each test an HttpServer starts on a free loopback port. fetch then sets the body that server
 * will answer with, points the URL at its port and runs a Volley queue until a listener fires. The
 * handler records each request's path and query in asked, and the server is stopped after every
 * test.
 */
package talronix.wephrms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talronix.wephrms.apiresponse.DistancdeMatrxiObject;
import talronix.wephrms.apiresponse.ElementObject;
import talronix.wephrms.apiresponse.GsonRequest;
import talronix.wephrms.apiresponse.Helper;
import talronix.wephrms.util.Utility;

/** A GsonRequest for a Helper distance-matrix URL, answered by a local stand-in for the maps host. */
@RunWith(RobolectricTestRunner.class)
public class DistanceMatrixTest {
    /**
     * A reply with one row and one element; the first test reads back its distance (9412, "9.4
     * km") and duration (1441, "24 mins") from the parsed object.
     */
    private static final String MATRIX = "{\"destination_addresses\":[\"Baner, Pune\"],\"origin_addresses\":[\"Shivaji Nagar, Pune\"],"
            + "\"rows\":[{\"elements\":[{\"distance\":{\"text\":\"9.4 km\",\"value\":9412},"
            + "\"duration\":{\"text\":\"24 mins\",\"value\":1441},\"status\":\"OK\"}]}],\"status\":\"OK\"}";
    private HttpServer maps;
    private String reply;
    private String asked;

    @Before
    public void startMaps() throws IOException {
        // Port 0 lets the system pick a free port, which fetch reads back from getAddress.
        maps = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context serves every path; it keeps the request URI and always answers 200 with
        // whatever reply holds, so reply must be set before a request is sent.
        maps.createContext("/", exchange -> {
            asked = exchange.getRequestURI().toString();
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            // The length given is the byte count of the UTF-8 body, not the string's char count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        maps.start();
    }

    @After
    public void stopMaps() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        maps.stop(0);
    }

    /** Sends the Helper URL, with the maps host swapped for the local one, and returns what a listener got. */
    private Object fetch(String body) {
        reply = body;
        String url = Helper.getDistanceMatrixUrl("18.5204", "73.8567", "18.5590", "73.7868")
                .replace("https://maps.googleapis.com", "http://127.0.0.1:" + maps.getAddress().getPort());
        // A one-slot array lets both listener lambdas store into it; it ends up holding either the
        // parsed object or the VolleyError, and whichever arrives first ends the wait.
        Object[] got = new Object[1];
        // NoCache sends every request to the server. The queue delivers its responses on the main
        // looper, which waitFor keeps running until a listener has stored a result.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.start();
        queue.add(new GsonRequest<>(Request.Method.GET, url, DistancdeMatrxiObject.class, r -> got[0] = r, e -> got[0] = e));
        ServiceTestBase.waitFor(() -> got[0] != null);
        // Stopping the queue ends its dispatcher threads before the next fetch builds a new one.
        queue.stop();
        return got[0];
    }

    @Test
    public void deliversTheDistanceAndDurationOfADistanceMatrixReply() {
        DistancdeMatrxiObject matrix = (DistancdeMatrxiObject) fetch(MATRIX);
        // The path and the start of the query show that Helper puts the origin before the
        // destination, each as latitude,longitude.
        assertTrue(asked, asked.startsWith("/maps/api/distancematrix/json?origins=18.5204,73.8567&destinations=18.5590,73.7868"));
        // The key constant comes last in the query.
        assertTrue(asked, asked.endsWith("&key=" + Utility.GOOGLE_API_KEY));
        assertEquals("OK", matrix.getStatus());
        ElementObject element = matrix.getRows().get(0).getElements().get(0);
        assertEquals("9.4 km", element.getDistance().getText());
        assertEquals(9412, element.getDistance().getValue());
        assertEquals("24 mins", element.getDuration().getText());
        assertEquals(1441, element.getDuration().getValue());
    }

    @Test
    public void aReplyThatIsNotJsonReachesTheErrorListener() {
        // An HTML body cannot be parsed as JSON, so the request delivers a ParseError to the error
        // listener instead of a result.
        assertTrue(fetch("<html>Over query limit</html>") instanceof ParseError);
    }
}
