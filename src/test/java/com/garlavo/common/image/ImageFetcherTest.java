/*
 * Tests the image loading pipeline against a local JDK HTTP server. The server counts every
 * request in hits, serves a 4x3 PNG for paths ending in .png and answers 404 for anything else.
 * One test covers how the request queue treats tickets and how ImageRequest instances are pooled.
 * The other loads a URL into two ImageViews and checks the network hit, the disk cache file and
 * reuse of the bitmap from memory. setUp installs a default ImageConfig, and tearDown clears it
 * and stops the server.
 */
package com.garlavo.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageFetcherTest {

    private HttpServer server;
    private String base;
    /**
     * Atomic because the handler runs on the server's threads while the assertions run on the test
     * thread.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private Context context;
    private ImageConfig config;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A 4x3 image, so the decoded width of 4 can be told apart from its height.
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] body = png.toByteArray();

        // Port 0 lets the OS choose a free port, so base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                hits.incrementAndGet();
                if (!ex.getRequestURI().getPath().endsWith(".png")) {
                    // A length of -1 sends the 404 with no body.
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                ex.getResponseHeaders().add("Content-Type", "image/png");
                ex.sendResponseHeaders(200, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        // The disk cache directory set here is the one discCache.getFile is checked against later.
        ImageConfig.Builder builder = new ImageConfig.Builder(context, true);
        builder.setDiscCacheDir("images-test");
        config = builder.build();
        ImageFetcher.setDefault(config);
    }

    @After
    public void tearDown() {
        // Clearing the default keeps this test's config and server address out of any later test.
        ImageFetcher.setDefault(null);
        server.stop(0);
    }

    /**
     * Idling the main looper delivers results that the fetcher threads post back. After 10 seconds
     * it returns null instead of failing, and the caller's instanceof assertion fails in its
     * place.
     */
    private static Drawable waitForDrawable(ImageView view) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (view.getDrawable() != null) {
                return view.getDrawable();
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void queueDropsARequestWhoseTicketNeverStartedAndKeepsThePool() throws Exception {
        // The pool hands instances back in last-in, first-out order. Recycling first and then
        // second leaves second on top.
        ImageRequest first = ImageRequest.obtain();
        ImageRequest second = ImageRequest.obtain();
        // This ticket was never finished, while ready has no ticket at all.
        ImageRequest dropped = ImageRequest.forTicket(new LoadTicket());
        ImageRequest ready = ImageRequest.forTicket(null);
        dropped.startTime = 1;
        ready.startTime = 2;
        first.recycle();
        second.recycle();

        RequestQueue queue = new RequestQueue();
        queue.enqueue(dropped);
        queue.enqueue(ready);
        // take skips the unfinished-ticket request and recycles it, so the pool now yields
        // dropped, then second, then first.
        assertSame(ready, queue.take());
        // the dropped request went back to the pool on top of the two recycled before it
        assertSame(dropped, ImageRequest.obtain());
        assertSame(second, ImageRequest.obtain());
        assertSame(first, ImageRequest.obtain());
    }

    @Test
    public void loadsImageIntoViewThroughMemoryAndDiskCaches() throws Exception {
        String url = base + "/logo.png";
        ImageFetcher fetcher = ImageFetcher.getInstance();

        // Requests of a finished ticket are taken by the fetcher threads at once.
        ImageView first = new ImageView(context);
        fetcher.load(ImageRequest.forView(new LoadTicket().finish(), url, first));
        Drawable drawable = waitForDrawable(first);
        assertTrue(drawable instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        assertEquals(4, bitmap.getWidth());
        // Exactly one request reached the server, and the image was written to the disk cache.
        assertEquals(1, hits.get());
        assertTrue(config.discCache.getFile(url).exists());

        // A second view of the same URL is served from memory at once, without the network.
        ImageView second = new ImageView(context);
        fetcher.load(ImageRequest.forView(new LoadTicket().finish(), url, second));
        // No wait this time: the drawable is set during load itself, holding the same Bitmap
        // instance as the first view.
        assertSame(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap());
        assertEquals(1, hits.get());
    }
}
