package com.garlavo.app.template;

import android.app.Activity;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The start command (README): starts the backend stand-in on port 8089 and the app as a user does, optionally
 * with a deep link (-Ddeeplink=URI), prints the activity and the text on screen and saves target/screen.png.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = AppHost.start(Integer.getInteger("backend.port", BackendServer.DEFAULT_PORT));
        try {
            String link = System.getProperty("deeplink");
            // An unset or empty -Ddeeplink launches with no link, as a start from the launcher.
            Activity shown = host.launch(link == null || link.isEmpty() ? null : Uri.parse(link));
            System.out.println("Activity shown: " + (shown == null ? "none" : shown.getClass().getName()));
            System.out.println("Screen text:\n" + host.screenText(shown));
            if (shown != null) {
                File png = new File("target/screen.png");
                host.savePng(shown, png);
                System.out.println("Screenshot: " + png.getAbsolutePath());
                if (shown instanceof com.garlavo.app.template.ui.activity.impl.MainActivity) {
                    System.out.println("Menu:\n" + host.openMenu(shown));
                }
            }
        } finally {
            host.stop();
        }
    }
}
