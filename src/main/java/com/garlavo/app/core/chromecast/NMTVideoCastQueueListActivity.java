/*
 * Queue list screen that takes its cast manager from the ChromecastManager singleton, just like
 * the controller activity does.
 */
package com.garlavo.app.core.chromecast;

import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.ui.activity.QueueListViewActivity;
import com.garlavo.app.core.application.manager.impl.ChromecastManager;

public class NMTVideoCastQueueListActivity extends QueueListViewActivity {
    @Override
    protected NLCastManager getCastManager() {
        return ChromecastManager.getInstance().getCastManager();
    }
}
