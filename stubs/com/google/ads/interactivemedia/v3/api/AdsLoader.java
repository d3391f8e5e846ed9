/*
 * Stand-in for the IMA SDK's AdsLoader (the served IMA SDK has another API): fetches the request's
 * VAST ad tag off the main thread, takes the first MediaFile of its ad and answers on the main thread
 * with an AdsManager that plays that media through the request's VideoAdPlayer; a request without an
 * ad tag, a tag that cannot be read or a response without an ad media file is answered with an error
 * event. VAST wrappers are not followed.
 */
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private static final int TIMEOUT_MS = 10000;

    private final Context context;
    /**
     * Stored but never read, so ImaSdkSettings choices such as the language change nothing in this
     * stub, unlike the IMA SDK, where they take effect.
     */
    private final ImaSdkSettings settings;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();

    AdsLoader(Context context, ImaSdkSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    public void requestAds(final AdsRequest request) {
        final String adTagUrl = request.getAdTagUrl();
        if (adTagUrl == null || adTagUrl.trim().isEmpty()) {
            postError("The request has no ad tag");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mediaUrl;
                try {
                    mediaUrl = fetchMediaUrl(adTagUrl.trim());
                } catch (Exception e) {
                    postError("Ad tag could not be read: " + e);
                    return;
                }
                if (mediaUrl == null) {
                    postError("No ad in the response of " + adTagUrl);
                    return;
                }
                final AdsManager adsManager = new AdsManager(request.getAdDisplayContainer().getPlayer(), mediaUrl);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(adsManager);
                        for (AdsLoadedListener listener : loadedListeners) {
                            listener.onAdsManagerLoaded(event);
                        }
                    }
                });
            }
        }, "AdsLoader").start();
    }

    private static String fetchMediaUrl(String adTagUrl) throws Exception {
        URLConnection connection = new URL(adTagUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        Document document;
        try (InputStream in = connection.getInputStream()) {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        // The first MediaFile that has text is taken whatever its type or bitrate, whereas the IMA
        // SDK chooses among them by the mime types and bitrate set in AdsRenderingSettings.
        NodeList mediaFiles = document.getElementsByTagName("MediaFile");
        for (int i = 0; i < mediaFiles.getLength(); i++) {
            String url = mediaFiles.item(i).getTextContent().trim();
            if (!url.isEmpty()) {
                return url;
            }
        }
        return null;
    }

    private void postError(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdErrorEvent event = new AdErrorEvent(message);
                for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                    listener.onAdError(event);
                }
            }
        });
    }
}
