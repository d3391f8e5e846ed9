/*
 * Part of the NeuPlayer stand-in (the native engine is not rebuilt): reads what an HLS master playlist offers,
 * which android.media.MediaPlayer does not list: its variants (bitrate, resolution), its alternative audio
 * renditions and its WebVTT subtitle renditions, whose cues the stand-in hands to the closed caption render.
 */
package com.garlavo.media.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HlsMaster {

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
    private static final Pattern CUE_TIME = Pattern.compile(
            "(?:(\\d+):)?(\\d{2}):(\\d{2})\\.(\\d{3})\\s+-->\\s+(?:(\\d+):)?(\\d{2}):(\\d{2})\\.(\\d{3})");

    /** The variants, in the playlist's order; their ids are their index. */
    final List<DataType.IdBitrate> bitrates = new ArrayList<>();
    final List<String> variantUrls = new ArrayList<>();
    /** The alternative audio renditions; their ids are their index. */
    final List<DataType.IdLanguage> audioStreams = new ArrayList<>();
    /** The id of the audio rendition marked DEFAULT=YES (else the first). */
    int defaultAudio;
    /** The subtitle renditions' playlist URLs, in order (caption 1 is the first). */
    final List<String> subtitleUrls = new ArrayList<>();

    /** One caption: shown from start to end (milliseconds). */
    static final class Cue {
        final long start;
        final long end;
        final String text;

        Cue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    static boolean isPlaylist(String url) {
        if (url == null) {
            return false;
        }
        String path = URI.create(url).getPath();
        return path != null && path.toLowerCase(java.util.Locale.US).endsWith(".m3u8");
    }

    /** Reads and parses the master playlist; an answer that isn't a playlist is an IOException. */
    static HlsMaster read(String url, Map<String, String> headers, int timeout) throws IOException {
        String text = get(url, headers, timeout);
        if (!text.startsWith("#EXTM3U")) {
            throw new IOException("not a playlist: " + url);
        }
        HlsMaster master = new HlsMaster();
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                Map<String, String> attributes = attributes(line);
                String uri = i + 1 < lines.length ? lines[i + 1].trim() : "";
                if (attributes.containsKey("BANDWIDTH") && !uri.isEmpty() && !uri.startsWith("#")) {
                    master.bitrates.add(new DataType.IdBitrate(master.bitrates.size(),
                            Integer.parseInt(attributes.get("BANDWIDTH")), attributes.get("RESOLUTION")));
                    master.variantUrls.add(resolve(url, uri));
                }
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> attributes = attributes(line);
                String type = attributes.get("TYPE");
                if ("AUDIO".equals(type)) {
                    if ("YES".equals(attributes.get("DEFAULT"))) {
                        master.defaultAudio = master.audioStreams.size();
                    }
                    master.audioStreams.add(new DataType.IdLanguage(master.audioStreams.size(),
                            attributes.get("NAME"), attributes.get("LANGUAGE")));
                } else if ("SUBTITLES".equals(type) && attributes.containsKey("URI")) {
                    master.subtitleUrls.add(resolve(url, attributes.get("URI")));
                }
            }
        }
        return master;
    }

    /** The cues of a subtitle rendition: its playlist's WebVTT segments, read in turn. */
    static List<Cue> readCues(String playlistUrl, Map<String, String> headers, int timeout) throws IOException {
        List<Cue> cues = new ArrayList<>();
        for (String line : get(playlistUrl, headers, timeout).split("\r?\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                parseVtt(get(resolve(playlistUrl, line), headers, timeout), cues);
            }
        }
        return cues;
    }

    private static void parseVtt(String vtt, List<Cue> cues) {
        String[] lines = vtt.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            Matcher m = CUE_TIME.matcher(lines[i]);
            if (m.find()) {
                StringBuilder text = new StringBuilder();
                while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                    text.append(text.length() > 0 ? "\n" : "").append(lines[++i]);
                }
                cues.add(new Cue(millis(m, 1), millis(m, 5), text.toString()));
            }
        }
    }

    private static long millis(Matcher m, int group) {
        long hours = m.group(group) != null ? Long.parseLong(m.group(group)) : 0;
        return ((hours * 60 + Long.parseLong(m.group(group + 1))) * 60 + Long.parseLong(m.group(group + 2))) * 1000
                + Long.parseLong(m.group(group + 3));
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            String value = m.group(2);
            map.put(m.group(1), value.startsWith("\"") ? value.substring(1, value.length() - 1) : value);
        }
        return map;
    }

    private static String resolve(String base, String uri) {
        return URI.create(base).resolve(uri).toString();
    }

    private static String get(String url, Map<String, String> headers, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + ": " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
