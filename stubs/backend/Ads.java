/*
 * Part of the backend stand-in (see BackendServer): the video ad server that nl.service.ad.preroll.doubleclick's
 * "tag" names. While "preroll" is set (by a test), /ads/preroll.xml answers a VAST 3.0 response with one linear ad
 * whose media file is /ads/spot.mp3, a short silent MPEG audio clip made here; otherwise it answers a VAST response
 * without an ad, as an ad server with nothing to show, so the player goes straight to the content (under Robolectric
 * the ad's VideoView never plays to its end by itself, so a test that turns the ad on completes it).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class Ads implements HttpHandler {

    /** Seconds of the ad clip. */
    static final int DURATION = 5;

    private final BackendServer server;
    public volatile boolean preroll;

    Ads(BackendServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/ads/preroll.xml")) {
                BackendServer.send(exchange, 200, "text/xml; charset=utf-8", preroll ? vast() : "<VAST version=\"3.0\"/>");
            } else if (path.equals("/ads/spot.mp3")) {
                BackendServer.sendBytes(exchange, 200, "audio/mpeg", PublishPoint.silence(DURATION));
            } else {
                BackendServer.send(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    String vast() {
        return "<VAST version=\"3.0\"><Ad id=\"preroll-1\"><InLine><AdSystem>backend</AdSystem><AdTitle>Pre-roll</AdTitle>"
                + "<Creatives><Creative><Linear><Duration>00:00:0" + DURATION + "</Duration><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"audio/mpeg\"><![CDATA[" + server.getHost() + "/ads/spot.mp3]]>"
                + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }
}
