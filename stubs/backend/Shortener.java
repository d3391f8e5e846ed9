/*
 * Part of the backend stand-in (see BackendServer): the link shortener that nl.service.share's shortLinkServerUrl
 * names. POST /shorten with {"url": "<http(s) link>"} answers {"url": "<host>/s/<code>"} (the same code for the same
 * link); GET /s/<code> redirects to the long link. A link that isn't http(s) gets {"error": ...}. While "down" is set
 * (by a test) it answers nothing, as a shortener that can't be reached.
 */
package backend;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Shortener implements BackendServer.Service {

    private final BackendServer server;
    private final Map<String, String> links = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    public volatile boolean down;

    Shortener(BackendServer server) {
        this.server = server;
    }

    @Override
    public String answer(String path, Map<String, String> params, String session) throws IOException {
        if (down) {
            return null;
        }
        if (path.equals("/shorten")) {
            Map<String, Object> answer = new LinkedHashMap<>();
            String url;
            try {
                url = Json.string(Json.object(Json.parse(params.containsKey("") ? params.get("") : "{}")).get("url"));
            } catch (IllegalArgumentException e) {
                url = null;
            }
            if (!isWebLink(url)) {
                answer.put("error", "not an http(s) link: " + url);
            } else {
                answer.put("url", server.getHost() + "/s/" + shorten(url));
            }
            return Json.write(answer);
        }
        if (path.startsWith("/s/") && links.containsKey(path.substring(3))) {
            return "Location: " + links.get(path.substring(3));
        }
        return null;
    }

    /** The long link a short code stands for, or null. */
    public String expand(String shortLink) {
        int slash = shortLink.lastIndexOf('/');
        return links.get(shortLink.substring(slash + 1));
    }

    private synchronized String shorten(String url) {
        String code = codes.get(url);
        if (code == null) {
            code = Integer.toString(links.size() + 1, 36);
            links.put(code, url);
            codes.put(url, code);
        }
        return code;
    }

    private static boolean isWebLink(String url) {
        if (url == null) {
            return false;
        }
        try {
            URI uri = new URI(url);
            return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
