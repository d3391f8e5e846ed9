/*
 * Serves as a short-lived entry activity that turns the incoming intent into a launch of
 * MainActivity and then finishes. A deep link request is taken from the intent's parcelable extra
 * or, failing that, built from a data URI whose scheme matches the configured deeplinkScheme. A
 * request starts MainActivity with a menu id and the request's extras. With no request,
 * MainActivity is started directly, or behind SplashActivity when the launch manager reports a
 * launch is due.
 */
package com.garlavo.app.template.ui.activity.impl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.garlavo.app.core.application.deeplink.DeepLinkRequest;
import com.garlavo.app.template.application.launch.LaunchManager;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.activity.CommonActivity;

public class LaunchDispatcherActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchDeepLink();
        // Called unconditionally after dispatching, so this activity does not stay on the back
        // stack.
        finish();
    }

    private void dispatchDeepLink() {
        DeepLinkRequest request = parseDeepLink();
        if (request != null) {
            routeToMain(request);
        } else {
            launchMainOrSplash();
        }

    }

    private DeepLinkRequest parseDeepLink() {
        DeepLinkRequest deepLinkRequest = getIntent().getParcelableExtra("com.garlavo.core.intent.extra.DEEPLINKREQUEST");
        // An explicit request in the extra takes priority; the URI is parsed only when none is
        // present.
        if (deepLinkRequest == null) {
            Uri uri = getIntent().getData();
            if (uri != null && TextUtils.equals(uri.getScheme(), ConfigManager.ConfigAccess.getDefaultString("deeplinkScheme"))) {
                DeepLinkRequest.Destination destination = null;
                Bundle bundle = new Bundle();
                // A null authority becomes the empty string because switching on a null String
                // throws; unknown authorities leave destination null and yield no request.
                switch (uri.getAuthority() == null ? "" : uri.getAuthority()) {
                    case "game":
                        destination = DeepLinkRequest.Destination.GAME;
                        // A missing gameId query parameter stores null as the content id; the
                        // request is still created.
                        bundle.putString("com.garlavo.core.intent.extra.DEEPLINKREQUEST_CONTENT_ID", uri.getQueryParameter("gameId"));
                        break;
                    case "program":
                        destination = DeepLinkRequest.Destination.PROGRAM;
                        bundle.putString("com.garlavo.core.intent.extra.DEEPLINKREQUEST_CONTENT_ID", uri.getQueryParameter("programId"));
                        break;
                    case "news":
                        destination = DeepLinkRequest.Destination.NEWS;
                        bundle.putString("com.garlavo.core.intent.extra.DEEPLINKREQUEST_CONTENT_ID", uri.getQueryParameter("newsId"));
                        break;
                    case "category":
                        // Category links reuse the PROGRAM destination but carry a category id
                        // instead of a content id, so they open the same menu as program links.
                        destination = DeepLinkRequest.Destination.PROGRAM;
                        bundle.putString("com.garlavo.core.intent.extra.DEEPLINKREQUEST_CATEGORY_ID", uri.getQueryParameter("categoryId"));
                        break;
                    case "mvpdcallback":
                        String path = uri.getPath();
                        // For path "/abc" the stored value is "abc"; an empty or missing path
                        // leaves destination null and produces no request.
                        if (!TextUtils.isEmpty(path)) {
                            destination = DeepLinkRequest.Destination.MVPDCALLBACK;
                            // drop the leading '/' of the path
                            bundle.putString("com.garlavo.core.intent.extra.EXTRA_DEEPLINKREQUEST_MVPDCALLBACK", path.substring(1));
                        }
                        break;
                }

                if (destination != null) {
                    deepLinkRequest = new DeepLinkRequest(destination, bundle);
                }
            }
        }
        return deepLinkRequest;
    }

    private void routeToMain(DeepLinkRequest request) {
        Intent mainIntent = new Intent(this, MainActivity.class);
        String menuId = null;
        // Destinations map to menu ids: GAME to kSchedule, NEWS to kNews, PROGRAM (including
        // category links) to kHighlights and MVPDCALLBACK to kMvpdCallback; any other destination
        // leaves the id unset and no menu extra is added.
        switch (request.getDestination()) {
            case GAME:
                menuId = "kSchedule";
                break;
            case NEWS:
                menuId = "kNews";
                break;
            case PROGRAM:
                menuId = "kHighlights";
                break;
            case MVPDCALLBACK:
                menuId = "kMvpdCallback";
                break;
        }
        if (!TextUtils.isEmpty(menuId)) {
            mainIntent.putExtra("com.garlavo.core.intent.extra.EXTRA_DEEPLINKREQUEST_MENU_ID", menuId);
        }
        // The request's extras are copied flat onto the main intent, so MainActivity receives them
        // beside the menu id.
        if (request.getExtras() != null) {
            mainIntent.putExtras(request.getExtras());
        }
        startActivity(mainIntent);
    }

    private void launchMainOrSplash() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        LaunchManager launchManager = LaunchManager.getInstance();
        if (launchManager.isLaunchDue()) {
            Intent splashIntent = new Intent(this, SplashActivity.class);
            // Here the main intent is passed as an extra to the splash activity instead of being
            // started directly.
            splashIntent.putExtra("com.garlavo.core.intent.extra.PENDING_INTENT", mainIntent);
            startActivity(splashIntent);
        } else {
            startActivity(mainIntent);
        }
    }

}
