/*
 * Part of the backend stand-in (see BackendServer): the publish point service and the streams it points at.
 * /nls/service/publishpoint (type video/channel/game, id) answers <result><path>stream URL</path></result> when the
 * account may watch the content (mayWatch) and it isn't blacked out, and the access error otherwise. /streams/<type>-<id>/... serves an HLS
 * stream for content the data files hold: a master playlist with three variants, two audio languages and English
 * subtitles, each variant's media playlist and a short silent MPEG audio segment made here; other names are not
 * found, so their stream fails.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.Map;

class PublishPoint implements BackendServer.Service, HttpHandler {

    /** Seconds of each stream. */
    static final int DURATION = 10;
    /** The variants: bandwidth (bits/s) and resolution. */
    static final int[] BANDWIDTHS = {400000, 1200000, 2500000};
    static final String[] RESOLUTIONS = {"416x234", "854x480", "1280x720"};

    private final BackendServer server;

    PublishPoint(BackendServer server) {
        this.server = server;
    }

    @Override
    public String answer(String path, Map<String, String> params, String session) throws IOException {
        if (!path.equals("/service/publishpoint")) {
            return null;
        }
        String type = params.get("type");
        String id = params.get("id");
        Map<String, Object> content = content(type, id);
        if (content == null) {
            return "<result><code>notfound</code></result>";
        }
        if (!mayWatch(content, session)) {
            return "<result><code>noaccess</code></result>";
        }
        if (content.get("blackout") != null) {
            return "<result><code>blackout</code></result>";
        }
        return "<result><path>" + server.getHost() + "/streams/" + type + "-" + id
                + "/master.m3u8</path></result>";
    }

    /** Free content (no "paid": true in its data) for everyone; paid content for a signed-in, subscribed account. */
    boolean mayWatch(Map<String, Object> content, String session) {
        if (!Boolean.TRUE.equals(content.get("paid"))) {
            return true;
        }
        String user = server.sessions.get(session);
        return user != null && server.accounts.subscribed.contains(user);
    }

    /** The data entry of a video (programs.json), game (games.json) or channel (channels.json), or null. */
    Map<String, Object> content(String type, String id) throws IOException {
        String file = "video".equals(type) ? "programs.json" : "game".equals(type) ? "games.json"
                : "channel".equals(type) ? "channels.json" : null;
        if (file == null || id == null) {
            return null;
        }
        Object data;
        try {
            data = Json.parse(server.data(file));
        } catch (NoSuchFileException e) {
            return null;
        }
        Object list = data instanceof Map ? ((Map<?, ?>) data).get("video".equals(type) ? "programs"
                : "game".equals(type) ? "games" : "channels") : data;
        if (list == null) {
            return null;
        }
        for (Object o : Json.array(list)) {
            Map<String, Object> entry = Json.object(o);
            if (id.equals(Json.string(entry.get("id")))) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            // "", "streams", "<type>-<id>", file
            String[] name = parts.length == 4 ? parts[2].split("-", 2) : new String[0];
            if (name.length != 2 || content(name[0], name[1]) == null) {
                BackendServer.send(exchange, 404, "text/plain", "no stream");
                return;
            }
            String file = parts[3];
            if (file.equals("master.m3u8")) {
                BackendServer.send(exchange, 200, "application/vnd.apple.mpegurl", master());
            } else if (file.matches("v[0-9]\\.m3u8") && file.charAt(1) - '0' < BANDWIDTHS.length
                    || file.matches("audio_(en|es)\\.m3u8")) {
                BackendServer.send(exchange, 200, "application/vnd.apple.mpegurl", media("segment.mp3"));
            } else if (file.equals("subs_en.m3u8")) {
                BackendServer.send(exchange, 200, "application/vnd.apple.mpegurl", media("subs_en.vtt"));
            } else if (file.equals("subs_en.vtt")) {
                BackendServer.send(exchange, 200, "text/vtt", captions(name[1]));
            } else if (file.equals("segment.mp3")) {
                BackendServer.sendBytes(exchange, 200, "audio/mpeg", silence(DURATION));
            } else {
                BackendServer.send(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    static String master() {
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
        m3u8.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",LANGUAGE=\"en\",NAME=\"English\",DEFAULT=YES,URI=\"audio_en.m3u8\"\n");
        m3u8.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",LANGUAGE=\"es\",NAME=\"Espanol\",DEFAULT=NO,URI=\"audio_es.m3u8\"\n");
        m3u8.append("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",LANGUAGE=\"en\",NAME=\"English\",URI=\"subs_en.m3u8\"\n");
        for (int i = 0; i < BANDWIDTHS.length; i++) {
            m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(BANDWIDTHS[i]).append(",RESOLUTION=").append(RESOLUTIONS[i])
                    .append(",AUDIO=\"aud\",SUBTITLES=\"subs\"\nv").append(i).append(".m3u8\n");
        }
        return m3u8.toString();
    }

    static String media(String segment) {
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + DURATION + "\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:" + DURATION + ".0,\n" + segment + "\n#EXT-X-ENDLIST\n";
    }

    /** WebVTT captions: one cue every two seconds naming the content. */
    static String captions(String id) {
        StringBuilder vtt = new StringBuilder("WEBVTT\n\n");
        for (int s = 0; s < DURATION; s += 2) {
            vtt.append(String.format("00:00:%02d.000 --> 00:00:%02d.000\nCaption %d of %s\n\n", s, s + 2, s / 2 + 1, id));
        }
        return vtt.toString();
    }

    /**
     * MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, stereo) with zeroed side information: each decodes to 1152
     * samples of silence.
     */
    static byte[] silence(int seconds) {
        int frameLength = 144 * 128000 / 44100; // 417 bytes, no padding
        int frames = seconds * 44100 / 1152;
        byte[] data = new byte[frames * frameLength];
        for (int f = 0; f < frames; f++) {
            int at = f * frameLength;
            data[at] = (byte) 0xFF;
            data[at + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
            data[at + 2] = (byte) 0x90; // 128 kbit/s, 44.1 kHz, no padding
            data[at + 3] = (byte) 0x04; // stereo, original
        }
        return data;
    }
}
