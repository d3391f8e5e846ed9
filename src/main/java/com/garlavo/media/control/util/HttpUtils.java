/*
 * Static helpers for the media player: pausing other music playback, classifying URIs by extension
 * or scheme, reading streams into text, parsing segment lists into NamedTimestamp entries, and
 * fetching a URL's body with a plain HTTP GET. Stream cleanup goes through closeQuietly, so I/O
 * failures are printed rather than thrown. Callers get null or partial text instead of exceptions.
 */
package com.garlavo.media.control.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garlavo.media.control.DebugLog;
import com.garlavo.media.control.NamedTimestamp;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.util.Locale;

public class HttpUtils {

    /**
     * Broadcasts the music service command intent with command "pause"; the context is used only
     * to send it.
     */
    public static void sendPauseBroadcast(Context dummyContext) {
        Intent pauseIntent = new Intent("com.android.music.musicservicecommand");
        pauseIntent.putExtra("command", "pause");
        dummyContext.sendBroadcast(pauseIntent);
    }

    public static boolean isM3u8(URI uri) {
        if (uri == null) {
            return false;
        }
        String uriPath = uri.getPath();
        if (uriPath == null) {
            return false;
        }
        // Both the full string and the path are tested, so "/a.m3u8?x=1" matches through the path
        // and a query ending in ".m3u8" matches through the whole string. URIs with no path, such
        // as opaque ones, were already rejected.
        return uri.toString().toLowerCase(Locale.US).endsWith(".m3u8")
                || uriPath.toLowerCase(Locale.US).endsWith(".m3u8");
    }

    public static boolean isMp4(URI uri) {
        if (uri == null) {
            return false;
        }
        String uriPath = uri.getPath();
        if (uriPath == null) {
            return false;
        }
        return uri.toString().toLowerCase(Locale.US).endsWith(".mp4")
                || uriPath.toLowerCase(Locale.US).endsWith(".mp4");
    }

    /**
     * A relative URI has no scheme and yields false; "FILE" matches because case is ignored.
     */
    public static boolean isFileUri(URI uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return scheme != null && scheme.equalsIgnoreCase("file");
    }

    /**
     * Every line gains a trailing "\n", even the last. An IOException stops reading and returns
     * what was gathered so far. Both the reader and the given stream are closed.
     */
    public static String readText(InputStream input) {
        BufferedReader br = new BufferedReader(new InputStreamReader(input));
        String line;
        StringBuilder sb = new StringBuilder();
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(br);
            closeQuietly(input);
        }
        return sb.toString();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects "name,millis;name,millis", e.g. "intro,0;main,5000" gives two entries. Any item
     * without exactly one comma leaves a null slot, so the array length always equals the item
     * count. Null or empty input returns null.
     */
    public static NamedTimestamp[] parseSegments(String segmentInfo) {
        NamedTimestamp[] segmentItems = null;
        if (!TextUtils.isEmpty(segmentInfo)) {
            String[] items = segmentInfo.trim().split(";");
            segmentItems = new NamedTimestamp[items.length];
            for (int i = 0; i < items.length; i++) {
                String[] pair = items[i].split(",");
                if (pair.length == 2) {
                    // Long.parseLong throws NumberFormatException on a non-numeric second part.
                    segmentItems[i] = new NamedTimestamp(pair[0], Long.parseLong(pair[1]));
                }
            }
        }
        return segmentItems;
    }

    /**
     * Returns the body only for HTTP 200; other codes, empty URLs and failures give null. Connect
     * and read each time out after 3000 ms.
     */
    public static String httpGet(String m3u8Url) {
        String result = null;
        DebugLog.logDebug("NeuPlayer", "Request URL:" + m3u8Url);

        if (!TextUtils.isEmpty(m3u8Url)) {
            URL m3u8URL;
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                m3u8URL = new URL(m3u8Url);
                conn = (HttpURLConnection) m3u8URL.openConnection();
                conn.setReadTimeout(3000);
                conn.setConnectTimeout(3000);
                conn.setRequestMethod("GET");
                conn.connect();
                int code = conn.getResponseCode();

                if (code == HttpURLConnection.HTTP_OK) {
                    DebugLog.logDebug("NeuPlayer", "HTTP Request success");
                    is = conn.getInputStream();
                    if (is != null) {
                        // Lines are joined without separators.
                        result = readTextConcat(is);
                    }
                } else {
                    DebugLog.logDebug("NeuPlayer", "HTTP Request failed, Response Code is:" + code);
                }
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed before the connection is released.
                if (is != null) {
                    closeQuietly(is);
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * Unlike readText, line breaks are dropped. Closing the reader also closes the wrapped stream.
     */
    private static String readTextConcat(InputStream input) {
        BufferedReader br = new BufferedReader(new InputStreamReader(input));
        String line;
        StringBuilder sb = new StringBuilder();
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(br);
        }
        return sb.toString();
    }

}
