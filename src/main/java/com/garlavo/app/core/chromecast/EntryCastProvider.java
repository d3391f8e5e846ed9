/*
 * Describes one game or program to a cast receiver by reading every value the cast base class asks
 * for once, in the constructor. The getters only return those captured values or fixed strings, so
 * later changes to the entry or the config are not seen by an existing provider. The Context is
 * used only during construction and is not kept.
 */
package com.garlavo.app.core.chromecast;

import android.content.Context;

import com.garlavo.android.chromecast.session.DefaultCastProvider;
import com.garlavo.android.chromecast.util.CastUtils;
import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.bean.UIGame;
import com.garlavo.engine.application.config2.ConfigManager;

/**
 * What the cast device is to play for a game or program the player opens: the entry, its stream
 * (the publish point the PPT request returned), the app's session and this device.
 */
public class EntryCastProvider extends DefaultCastProvider {
    private static final long serialVersionUID = 1L;

    private final String applicationId;
    private final String contentId;
    private final String name;
    private final String description;
    private final String image;
    private final boolean game;
    private final String publishPoint;
    private final String jsessionId;
    private final String packageName;
    private final String deviceId;

    public EntryCastProvider(Context context, UIEntry entry, String publishPoint, String jsessionId) {
        // Read once from the "appId" key of the "nl.service.chromecast" config section.
        applicationId = ConfigManager.ConfigAccess.getParam("nl.service.chromecast", "appId");
        contentId = entry.getId();
        // Games show their away-home name; every other entry shows its title.
        name = entry instanceof UIGame ? ((UIGame) entry).getAwayHomeName() : entry.getTitle();
        description = entry.getSubTitle();
        image = entry.getPrimaryImage();
        // Decided by the entry's type code, not by its class as the name on the line above is.
        game = entry.getType() == UIEntry.TYPE_GAME;
        this.publishPoint = publishPoint;
        this.jsessionId = jsessionId;
        packageName = context.getPackageName();
        // Only the package name and device id are kept from the context.
        deviceId = CastUtils.getDeviceId(context);
    }

    @Override
    public String getApplicationId() {
        return applicationId;
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getCustomImage() {
        return image;
    }

    @Override
    public boolean isGame() {
        return game;
    }

    @Override
    public String getPublishPoint() {
        return publishPoint;
    }

    @Override
    public String getJsessionId() {
        return jsessionId;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getDeviceType() {
        return "android";
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getContentType() {
        // The MIME type of an HLS (M3U) playlist, sent for every entry whatever isGame returns.
        return "application/x-mpegurl";
    }
}
