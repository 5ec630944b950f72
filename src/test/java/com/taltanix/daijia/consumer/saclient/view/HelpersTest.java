/*
 * Tries each helper BaseActivity gives its screens on a LoginActivity built with setup, fresh for
 * every test: snackbar, loading dialog, toast, runtime permission flow, translucent status bar,
 * the "em" preferences, finishing and the crash log. Views are found by their text in the window's
 * decor view after idling the main looper, keeping only those actually shown. The permission tests
 * use request code 7 for fine location and check the "notFirstLocPer7" flag, which separates the
 * first request from a later refusal that points to the settings page.
 */
package com.taltanix.daijia.consumer.saclient.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltanix.daijia.consumer.saclient.R;
import com.taltanix.daijia.consumer.saclient.app.App;
import com.taltanix.daijia.consumer.saclient.widget.ProgressHUD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The helpers that BaseActivity gives its screens, used on a started screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * The one permission used by every check; assertRequested compares the request against it.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * JUnit makes a new instance per test method, so each test gets its own started screen.
     */
    private final BaseActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown views that carry the text, found from the screen's window. */
    private List<View> shown(String text) {
        // Idles first so any posted show or hide work has run before the search.
        idle();
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        List<View> shown = new ArrayList<View>();
        for (View view : found) {
            // findViewsWithText also returns hidden views; isShown drops those hidden by their own
            // or a parent's visibility.
            if (view.isShown()) {
                shown.add(view);
            }
        }
        return shown;
    }

    @Test
    public void snackBarShowsMessageAndClickHidesIt() {
        screen.snackBarShow("Order sent");
        assertEquals(1, shown("Order sent").size());
        // Called directly with no view, so hiding must not depend on the clicked view.
        screen.onMessageClick(null);
        assertTrue(shown("Order sent").isEmpty());
    }

    @Test
    public void loadingShowsPleaseWaitReusesTheDialogAndHides() {
        screen.showLoading(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressHUD);
        assertEquals(screen.getString(R.string.please_wait),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Hiding keeps the dialog object, and the second show must reuse it instead of building
        // another.
        screen.hideLoading(screen);
        assertFalse(dialog.isShowing());
        screen.showLoading(screen);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void showMessageToasts() {
        screen.showMessage(screen, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    private void check(BaseActivity.PermissionCallback callback) {
        // The same code 7 and location permission are used by every permission test.
        screen.myCheckPermission(LOCATION, "why", "refused", 7, screen.findViewById(android.R.id.content), callback);
    }

    @Test
    public void grantedPermissionRunsCallbackWithoutRequest() {
        shadowOf(screen.getApplication()).grantPermissions(LOCATION);
        final boolean[] accepted = {false};
        // A one-element array lets the lambda record the call, since captured locals must be
        // effectively final.
        check(() -> accepted[0] = true);
        assertTrue(accepted[0]);
        // Already granted means no request is made at all.
        assertNull(shadowOf(screen).getLastRequestedPermission());
    }

    private void assertRequested() {
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(LOCATION, request.requestedPermissions);
    }

    @Test
    public void deniedPermissionFirstRequestsThenPointsToSettings() {
        // Throws so any grant path in the denied tests fails the test.
        BaseActivity.PermissionCallback fail = () -> { throw new AssertionError("not granted"); };
        check(fail);
        assertRequested();
        // The first denial requests the permission and records that it was asked.
        assertTrue(App.me().getSharedPreferences().getBoolean("notFirstLocPer7", false));

        // The second denial, with the flag set and no rationale, shows the refusal text whose
        // ensure button opens this app's details page in system settings.
        check(fail);
        assertEquals(1, shown("refused").size());
        shown(screen.getString(R.string.ensure)).get(0).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());
    }

    @Test
    public void rationaleShowsSnackbarWhoseActionRequests() {
        // With a rationale wanted, the explanation snackbar comes first and the request waits for
        // its ensure button.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        check(() -> { throw new AssertionError("not granted"); });
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertEquals(1, shown("why").size());
        shown(screen.getString(R.string.ensure)).get(0).performClick();
        assertRequested();
    }

    @Test
    public void stateBarIsTranslucentAndContentFitsSystemWindows() {
        FrameLayout content = new FrameLayout(screen);
        // The content is set first so setStateBar has a content view to mark as fitting system
        // windows.
        screen.setContentView(content);
        screen.setStateBar();
        // Tested by mask so other window flags don't affect the result.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertTrue(content.getFitsSystemWindows());
    }

    @Test
    public void preferencesEditorWritesTheEmFile() {
        screen.getPreferencesEditor().putString("phone", "123").apply();
        assertEquals("123", screen.getMyPreferences().getString("phone", null));
        // Reading the same value straight from "em" in private mode shows which file the helpers
        // use.
        assertEquals("123", screen.getSharedPreferences("em", Context.MODE_PRIVATE).getString("phone", null));
    }

    @Test
    public void finishActivityAndBackActionFinish() {
        screen.finishActivity();
        assertTrue(screen.isFinishing());
        BaseActivity other = Robolectric.buildActivity(PostPaid.class).setup().get();
        // Null view again: backAction must finish without using it.
        other.backAction(null);
        assertTrue(other.isFinishing());
    }

    @Test
    public void crashIsWrittenOnceAndHandedOn() throws Exception {
        // The default handler is global to the process, so it is saved here and restored in
        // finally for the other tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handed = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handed.add(ex));
        try {
            // Two more screens install two more handlers on top of the last, checking that
            // stacking still writes once.
            Robolectric.buildActivity(PostPaid.class).setup();
            Robolectric.buildActivity(MyOrderActivity.class).setup();
            RuntimeException crash = new RuntimeException("boom");
            // Invokes whatever default is now installed, as the runtime would on an uncaught
            // throw.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            String log = new String(Files.readAllBytes(new File(screen.getFilesDir(), "crash.log").toPath()), "UTF-8");
            // split with limit -1 keeps trailing empty pieces, so pieces minus one counts
            // occurrences; one occurrence gives two pieces and a count of 1.
            assertEquals(1, log.split("RuntimeException: boom", -1).length - 1);
            // The lambda installed before the screens must get the exception exactly once.
            assertEquals(Collections.singletonList(crash), handed);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
