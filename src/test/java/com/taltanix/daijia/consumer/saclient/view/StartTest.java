/*
 * Launches the app from its manifest launch intent and checks when the seven broadcast receivers
 * exist. It expects the custom Application class, AgreementActivity as the launcher, and the new
 * screen on top of AppManager after setup. Receivers must exist for every action while the screen
 * is started and for none after pause and stop, and after destroy the screen must no longer be
 * current.
 */
package com.taltanix.daijia.consumer.saclient.view;

import android.app.Activity;
import android.content.Intent;

import com.taltanix.daijia.consumer.saclient.adapter.AppManager;
import com.taltanix.daijia.consumer.saclient.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the launch intent of the manifest, built through setup().
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The seven actions BroadcastTest covers; both loops check each of them.
     */
    private static final String[] ACTIONS = {BaseActivity.NEW_NOTICE_ARRIVED, BaseActivity.NEW_ACTIVITY_ARRIVED,
            BaseActivity.ORDER_ACCEPT, BaseActivity.ORDER_ARRIVE, BaseActivity.ORDER_CONFIRM,
            BaseActivity.ORDER_CANCEL, BaseActivity.ORDER_FINISHED};

    @Test
    public void launcherStartsAndRegistersReceiversWhileStarted() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Application);
        // Resolved from the manifest instead of naming a class, so a change of launcher screen
        // shows up here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the launch intent gives the activity the same intent the launcher would send.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, launch).setup();
        Activity activity = controller.get();
        assertEquals(AgreementActivity.class, activity.getClass());
        assertSame(activity, AppManager.getAppManager().currentActivity());
        ShadowApplication shadowApp = shadowOf(app);
        for (String action : ACTIONS) {
            assertTrue(action, shadowApp.hasReceiverForIntent(new Intent(action)));
        }

        // Stopping alone must unregister every receiver, before destroy runs.
        controller.pause().stop();
        for (String action : ACTIONS) {
            assertFalse(action, shadowApp.hasReceiverForIntent(new Intent(action)));
        }
        controller.destroy();
        // After destroy the activity must no longer be current in AppManager.
        assertNotSame(activity, AppManager.getAppManager().currentActivity());
    }
}
