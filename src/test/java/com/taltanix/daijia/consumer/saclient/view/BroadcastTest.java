/*
 * Sends each push broadcast to a started screen and checks the dialog it brings up and where its
 * buttons lead. open keeps only one screen started; receive sends the broadcast with fixed extras
 * and returns the latest dialog; press clicks a button and returns the next started intent; ensure
 * combines the two with the positive button. Each test opens screens in turn, since the target and
 * whether the receiving screen finishes depend on which screen got the broadcast.
 */
package com.taltanix.daijia.consumer.saclient.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.taltanix.daijia.consumer.saclient.adapter.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The seven push broadcasts, sent to a started screen and answered through BaseActivity's receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
    /**
     * Null until the first open; earlier screens are only paused and stopped here, never
     * destroyed.
     */
    private ActivityController<? extends BaseActivity> controller;

    /** Starts a screen and stops the one before, so only this one receives. */
    private <T extends BaseActivity> T open(Class<T> screen) {
        if (controller != null) {
            controller.pause().stop();
        }
        // setup takes the screen through create, start and resume to visible, and StartTest shows
        // receivers exist only while a screen is started.
        ActivityController<T> started = Robolectric.buildActivity(screen).setup();
        controller = started;
        return started.get();
    }

    private static AlertDialog receive(BaseActivity screen, String action) {
        // Every broadcast carries the same extras, so assertOrder can expect id 42 and type 2, and
        // the cancel test can expect "zhuanche".
        Intent intent = new Intent(action).putExtra("title", "T").putExtra("message", "M")
                .putExtra("orderId", 42L).putExtra("orderType", 2).putExtra("serviceType", "zhuanche");
        screen.sendBroadcast(intent);
        // Delivery is queued on the main looper; idling runs the receiver so the dialog exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Intent press(BaseActivity screen, AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pops the next started intent, or gives null when the click started nothing, which
        // several tests expect.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Intent ensure(BaseActivity screen, String action) {
        return press(screen, receive(screen, action), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Defaults of 0 make a missing orderId or orderType fail instead of passing quietly.
     */
    private static void assertOrder(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertEquals(42L, intent.getLongExtra("orderId", 0L));
        assertEquals(2, intent.getIntExtra("orderType", 0));
    }

    /**
     * Notices route in three steps by preference state: without agreement to AgreementActivity,
     * agreed but not logged in to LoginActivity, and with both to MessageNotifiActionActivity
     * carrying the message flag.
     */
    private void assertNoticeRoutes(String action, boolean messageExtra) {
        BaseActivity screen = open(LoginActivity.class);
        AlertDialog dialog = receive(screen, action);
        assertEquals("M", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Intent intent = press(screen, dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());

        // Written through the screen's editor so the next broadcast takes the next branch.
        screen.getPreferencesEditor().putBoolean("isAgreed", true).apply();
        intent = ensure(screen, action);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        screen.getPreferencesEditor().putBoolean("login", true).apply();
        intent = ensure(screen, action);
        assertEquals(MessageNotifiActionActivity.class.getName(), intent.getComponent().getClassName());
        // The default is the opposite of the expected value, so an absent extra fails in both
        // notice tests.
        assertEquals(messageExtra, intent.getBooleanExtra("message", !messageExtra));
    }

    @Test
    public void newNoticeRoutesByAgreementThenLogin() {
        assertNoticeRoutes(BaseActivity.NEW_NOTICE_ARRIVED, true);
    }

    @Test
    public void newActivityRoutesTheSameWithMessageFalse() {
        assertNoticeRoutes(BaseActivity.NEW_ACTIVITY_ARRIVED, false);
    }

    /**
     * Accept and arrive both open OrderDetailRunning with the order extras; another screen stays
     * open, while an OrderDetailRunning that receives it finishes so the new one takes its place.
     */
    private void assertOpensRunning(String action) {
        BaseActivity screen = open(AgreementActivity.class);
        assertOrder(OrderDetailRunning.class, ensure(screen, action));
        assertFalse(screen.isFinishing());

        screen = open(OrderDetailRunning.class);
        assertOrder(OrderDetailRunning.class, ensure(screen, action));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void orderAcceptOpensRunningOrRestartsIt() {
        assertOpensRunning(BaseActivity.ORDER_ACCEPT);
    }

    @Test
    public void orderArriveOpensRunningOrRestartsIt() {
        assertOpensRunning(BaseActivity.ORDER_ARRIVE);
    }

    @Test
    public void orderDialogDismissesTheOneBefore() {
        // A second order broadcast must close the first dialog, so only one is showing at a time.
        BaseActivity screen = open(AgreementActivity.class);
        AlertDialog first = receive(screen, BaseActivity.ORDER_ACCEPT);
        AlertDialog second = receive(screen, BaseActivity.ORDER_FINISHED);
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
    }

    @Test
    public void orderConfirmOpensPostPaidAndClosesRunning() {
        BaseActivity screen = open(AgreementActivity.class);
        AlertDialog dialog = receive(screen, BaseActivity.ORDER_CONFIRM);
        // The confirm dialog cannot be dismissed by back, so one of its buttons has to be pressed.
        assertFalse(shadowOf(dialog).isCancelable());
        assertOrder(PostPaid.class, press(screen, dialog, DialogInterface.BUTTON_POSITIVE));
        assertFalse(screen.isFinishing());

        screen = open(PostPaid.class);
        // Already on PostPaid, confirming starts nothing.
        assertNull(ensure(screen, BaseActivity.ORDER_CONFIRM));

        screen = open(OrderDetailRunning.class);
        assertOrder(PostPaid.class, ensure(screen, BaseActivity.ORDER_CONFIRM));
        assertTrue(screen.isFinishing());

        screen = open(OrderDetailRunning.class);
        // The negative button also closes a running-order screen without starting anything.
        assertNull(press(screen, receive(screen, BaseActivity.ORDER_CONFIRM), DialogInterface.BUTTON_NEGATIVE));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void orderCancelOpensOrRefreshesMyOrders() {
        BaseActivity screen = open(AgreementActivity.class);
        // Declining a cancel starts nothing; accepting opens MyOrderActivity with the service type
        // and leaves the sender open.
        assertNull(press(screen, receive(screen, BaseActivity.ORDER_CANCEL), DialogInterface.BUTTON_NEGATIVE));
        Intent intent = ensure(screen, BaseActivity.ORDER_CANCEL);
        assertEquals(MyOrderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("zhuanche", intent.getStringExtra("serviceType"));
        assertFalse(screen.isFinishing());

        screen = open(OrderDetailRunning.class);
        assertEquals(MyOrderActivity.class.getName(), ensure(screen, BaseActivity.ORDER_CANCEL).getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // On MyOrderActivity itself accepting starts nothing and recreates the screen: the old
        // instance is destroyed and a new MyOrderActivity becomes current in AppManager.
        screen = open(MyOrderActivity.class);
        assertNull(ensure(screen, BaseActivity.ORDER_CANCEL));
        assertTrue(screen.isDestroyed());
        assertTrue(AppManager.getAppManager().currentActivity() instanceof MyOrderActivity);
        assertNotSame(screen, AppManager.getAppManager().currentActivity());
    }

    @Test
    public void orderFinishedOpensReviewUnlessReviewOrPostPaid() {
        BaseActivity screen = open(AgreementActivity.class);
        assertOrder(OrderDetailReview.class, ensure(screen, BaseActivity.ORDER_FINISHED));

        screen = open(OrderDetailReview.class);
        assertNull(ensure(screen, BaseActivity.ORDER_FINISHED));

        screen = open(PostPaid.class);
        assertNull(ensure(screen, BaseActivity.ORDER_FINISHED));
    }
}
