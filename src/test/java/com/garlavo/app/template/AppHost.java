package com.garlavo.app.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.app.template.ui.activity.impl.LaunchDispatcherActivity;
import com.garlavo.app.template.ui.activity.impl.MainActivity;
import com.garlavo.app.template.ui.activity.impl.VideoPlayerActivity;
import com.garlavo.engine.application.config2.ConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import backend.BackendServer;

/**
 * Does the host's part for the app under Robolectric: runs the backend stand-in, points the built-in feed setting
 * at it, starts the launcher activity and each activity the app starts, and lets the main looper run.
 */
public final class AppHost {

    public final BackendServer backend;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /**
     * Static because click() is static; the tap spacing then also holds across hosts and tests.
     */
    private static long lastRowTap;

    private AppHost(BackendServer backend) {
        this.backend = backend;
    }

    /** Starts the backend stand-in on the given port (0: a free one) and points the app's feed setting at it. */
    public static AppHost start(int port) throws IOException {
        BackendServer backend = BackendServer.fromCheckout();
        backend.start(port);
        // Set before any activity starts, so the launch fetches config.json from this server.
        ConfigManager.ConfigAccess.putOverride("dynamic_configuration_feed", backend.getHost() + "/config.json");
        // Robolectric keeps the app's statics from test to test; a start is a new process, whose tracking manager
        // has not registered its trackers yet
        com.garlavo.android.tracking.core.TrackingManager.getInstance().setEnabled(false);
        // the user grants what the app asks for at the splash
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        return new AppHost(backend);
    }

    /** Ends the app's activities, the newest first, so that they let go of the services they use; stops the backend. */
    public void stop() {
        // Newest first, as back presses would end them; controllers already destroyed (finished in
        // onCreate) are skipped.
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isDestroyed()) {
                started.get(i).pause().stop().destroy();
            }
        }
        // The server is stopped only after the activities have let go of it.
        backend.stop();
    }

    /** Launches LaunchDispatcherActivity as the launcher (or with a VIEW intent for a deep link). */
    public Activity launch(Uri deepLink) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchDispatcherActivity.class);
        if (deepLink != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(deepLink);
        } else {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        show(LaunchDispatcherActivity.class, intent);
        // Up to 30 s for the main screen; a dialog (such as an error) ends the wait early and
        // whatever is on top is returned.
        Activity shown = runUntil(MainActivity.class, 30000);
        // the main screen's first page loads its content in the background
        return shown instanceof MainActivity && dialog() == null ? runUntil(null, 10000) : shown;
    }

    /**
     * Lets the main looper and the app's background work run, starting every activity the app asks for, until an
     * activity of the given class is shown (null: until nothing changes for a while), a dialog shows or time is up.
     * Returns the activity on top.
     */
    public Activity runUntil(Class<? extends Activity> wanted, long timeoutMs) {
        long quietSince = System.currentTimeMillis();
        // quietSince moves with each activity start, so the timeout counts from the last start,
        // not from the call.
        while (System.currentTimeMillis() < quietSince + timeoutMs) {
            // The main looper's clock moves with the wall clock, so the app's delayed messages run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Robolectric only records the activities the app starts; this creates them.
            Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                startActivity(next);
                quietSince = System.currentTimeMillis();
                continue;
            }
            Activity top = top();
            // && binds before ||: a showing dialog ends the run whatever is wanted.
            if (wanted != null && wanted.isInstance(top) || dialog() != null) {
                break;
            }
            // With wanted null, 3 s without a new activity ends the run; a timeoutMs under 3000
            // ends it first.
            if (wanted == null && System.currentTimeMillis() - quietSince > 3000) {
                break;
            }
            sleep(20);
        }
        // One last idle so work posted during the final pass has run before the top is read.
        shadowOf(Looper.getMainLooper()).idle();
        return top();
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            // an implicit intent: the activity of this app whose filter takes it, else it leaves the app
            android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null || !RuntimeEnvironment.getApplication().getPackageName().equals(info.activityInfo.packageName)) {
                System.out.println("left the app: " + intent);
                return;
            }
            name = info.activityInfo.name;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            show(type, intent);
        } catch (ClassNotFoundException e) {
            // A component naming a class missing from the classpath is a setup error and fails the
            // test.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates the activity and shows it; one that finished in onCreate goes straight to onDestroy, as on a phone. A running singleTask
     * activity instead gets the intent through onNewIntent and comes to the top, the activities above it finishing.
     */
    private void show(Class<? extends Activity> type, Intent intent) {
        // launchMode comes from the manifest entry the intent resolves to.
        ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
        for (ActivityController<? extends Activity> running : started) {
            // A finishing instance is never reused; a new one is built below.
            if (running.get().getClass() == type && !running.get().isFinishing() && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                // Every activity above the reused one finishes, as singleTask clears the task
                // above it.
                started.subList(started.indexOf(running) + 1, started.size()).forEach(above -> above.get().finish());
                started.remove(running);
                // Moved to the end of the list so top() returns it.
                started.add(running.newIntent(intent));
                return;
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // Destroyed at once but still recorded: top() skips it and stop() won't destroy it again.
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible();
        }
        started.add(controller);
    }

    /** The activity last started that isn't finishing. */
    public Activity top() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isFinishing()) {
                return started.get(i).get();
            }
        }
        return null;
    }

    /** Opens the main screen's drawer menu as the user does and returns the screen's text. */
    public String openMenu(Activity main) {
        ((android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(android.support.v4.view.GravityCompat.START, false);
        // One second of looper time for the drawer's posted layout work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screenText(main);
    }

    /**
     * Picks a menu item as the user does: opens the drawer, scrolls the menu to the item when it is below the
     * screen, taps it and closes the drawer without its closing slide, which never ends under Robolectric.
     */
    public void openPage(Activity main, String item) {
        openMenu(main);
        View menu = main.findViewById(R.id.fragment_menu_master);
        // Rows below the screen aren't bound, so findText can't see them yet.
        if (findText(menu, item) == null) {
            android.support.v7.widget.RecyclerView list = find(menu, android.support.v7.widget.RecyclerView.class);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // Measured and laid out by hand at the current size, since no frame runs here to lay
            // out the scrolled list.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        click(findText(menu, item));
        ((android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer)).closeDrawer(
                android.support.v4.view.GravityCompat.START, false);
    }

    /** Lets the app run until the check holds (20 s at most). */
    public void await(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.call()) {
            // The screen text in the message shows what was up when time ran out.
            org.junit.Assert.assertTrue("timed out:\n" + screenText(top()), System.currentTimeMillis() < end);
            // Short runs, so the check is tested again about every 200 ms.
            runUntil(null, 200);
        }
    }

    /** Runs the main looper until the condition holds (15 s at most) while the app's and the player's threads work. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The dialog on screen, if any. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The text shown on the activity's screen (and its dialog), one view a line. */
    public String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), text);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    /** The text shown under the view, one view a line. */
    public static String text(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    /** Taps the row of the main page's game with the team and returns the player screen, once it has its surface. */
    public Activity playGame(Activity main, String team) throws Exception {
        View row = findText(main.findViewById(R.id.fragment_page), team);
        // Climbs to the RecyclerView's direct child, so click() treats it as a row and waits out
        // the tap spacing.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        click(row);
        // the access check shows its loading dialog until the player starts
        long end = System.currentTimeMillis() + 20000;
        // runUntil returns early while the loading dialog shows, so this keeps polling past it
        // until the player is on top.
        while (!(top() instanceof VideoPlayerActivity) && System.currentTimeMillis() < end) {
            runUntil(VideoPlayerActivity.class, 200);
            sleep(20);
        }
        Activity player = top();
        org.junit.Assert.assertTrue(String.valueOf(player), player instanceof VideoPlayerActivity);
        // The player gets a surface only once this has run.
        giveSurface(player.getWindow().getDecorView());
        return player;
    }

    /** Once the video view under root has put up its surface view, the display creates the surface. */
    public static void giveSurface(View root) throws Exception {
        // The surface view may appear only after the activity shows.
        waitFor(() -> find(root, SurfaceView.class) != null);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(find(root, SurfaceView.class)).getFakeSurfaceHolder();
        // Copied to an array first, as callbacks may add or remove themselves while being called.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
            // Reports a 1280×720 surface with format 0.
            callback.surfaceChanged(holder, 0, 1280, 720);
        }
    }

    /** The first view of the type under the given one (itself included), or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view under the given one whose text is the given text, or null. */
    public static View findText(View view, String text) {
        // Hidden views and their children never match; a null root (an id with no view) gives
        // null.
        if (view == null || !view.isShown()) {
            return null;
        }
        // contentEquals compares characters, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the view as the user does: the clickable view that holds it (a list's row, a button). The app takes one
     * tap on a list's rows every 600 ms, so a row's tap waits until that long after the last one.
     */
    public static void click(View view) {
        // Climbs to the nearest clickable ancestor; with none, the topmost view is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof RecyclerView) {
            // Last row tap at 1000 ms, now 1300 ms: sleeps 350 ms, so row taps land 650 ms apart,
            // 50 ms over the app's 600.
            sleep(Math.max(0, lastRowTap + 650 - System.currentTimeMillis()));
            lastRowTap = System.currentTimeMillis();
        }
        view.performClick();
        // Runs what the click posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped so the output has no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    /**
     * Draws the activity's window into a PNG file (needs Robolectric's native graphics mode), without the views that
     * exit animations, which never run under Robolectric, would still draw.
     */
    public void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Views leaving with an animation would still be drawn, since their animation never ends.
        clearDisappearing(root);
        // At least 1×1: createBitmap rejects a zero width or height, which a window never laid out
        // has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void clearDisappearing(View view) {
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clearDisappearing(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of throwing, so callers need no checked
            // exception.
            Thread.currentThread().interrupt();
        }
    }
}
