/*
 * Runs each recharge type end to end against a local RechargeServer that holds the user alice with
 * password secret. The private recharge helper launches RechargeActivity with recharge extras,
 * waits for the result dialog and returns its title and message. The tests then check that text
 * and the last form the server received. The rechargeType values stand for card recharge (1),
 * online payment (2), PIN recharge (3) and balance transfer (4).
 */
package com.elvalio.itelmobiledialer.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import rechargeserver.RechargeServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeHelperTest {
    private RechargeServer server;

    @Before
    public void startServer() throws Exception {
        server = new RechargeServer();
        server.addUser("alice", "secret");
    }

    @After
    public void stopServer() {
        server.close();
        // SIPProvider is one shared instance for the whole run, so the flag the card test clears
        // must be restored for later tests.
        SIPProvider.getInstance().isVoucherPassRequired = true;
    }

    /** Starts a recharge from RechargeActivity's intent and returns its result dialog's title and message. */
    private String recharge(int rechargeType, String userName, String password, String... args) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class)
                .putExtra("rechargeType", rechargeType)
                .putExtra("serverUrl", server.url())
                .putExtra("password", password)
                .putExtra("args", args);
        // Leaving the extra out makes the activity pass a null user name, which the sign-in test
        // relies on.
        if (userName != null) {
            intent.putExtra("userName", userName);
        }
        // A single test can run several recharges, so the dialog left by the previous one is
        // remembered and skipped.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(RechargeActivity.class, intent).setup();
        // Polls for up to 20 seconds, every 20 ms, running the main looper's queued work so that a
        // posted result can show its dialog.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so a progress dialog shown while waiting would
            // otherwise be returned as the result.
            if (dialog != null && dialog != before && !(dialog instanceof ProgressDialog)) {
                return shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage();
            }
        }
        fail("no result dialog");
        return null;
    }

    @Test
    public void cardRechargeSendsTheSerialOnlyWhenRequired() throws Exception {
        server.setPaid(true);
        assertEquals("Success / Recharge Successful", recharge(1, "alice", "secret", "1111", "S-22"));
        assertEquals("S-22", server.lastForm().get("cardSerial"));
        SIPProvider.getInstance().isVoucherPassRequired = false;
        assertEquals("Success / Recharge Successful", recharge(1, "alice", "secret", "1111", "S-22"));
        assertFalse(server.lastForm().containsKey("cardSerial"));
        assertEquals("1111", server.lastForm().get("cardNo"));
    }

    @Test
    public void onlinePaymentSucceeds() throws Exception {
        server.setPaid(true);
        // The second argument goes out as Transaction_Ref; when paid, the server answers a known
        // CustomerID with 0<br/> followed by that reference.
        assertEquals("Success / Recharge Successful", recharge(2, "alice", "secret", "10", "TX-9", "USD", "7"));
        assertEquals("TX-9", server.lastForm().get("Transaction_Ref"));
    }

    @Test
    public void pinRechargeSucceeds() throws Exception {
        server.setPaid(true);
        assertEquals("Success / Recharge Successful", recharge(3, "alice", "secret", "4444", "pw"));
        assertEquals("4444", server.lastForm().get("pinNo"));
    }

    @Test
    public void balanceTransferShowsPaidAndUnpaidAnswers() throws Exception {
        server.setPaid(true);
        assertEquals("Success / Balance transfer Successful", recharge(4, "alice", "secret", "5555", "3"));
        server.setPaid(false);
        // When unpaid, the server answers status=120, which the dialog reports as a payment
        // failure.
        assertEquals("Error / Balance transfer Failed, Payment Failure", recharge(4, "alice", "secret", "5555", "3"));
    }

    @Test
    public void failedSignInsShowTheirErrors() throws Exception {
        server.setPaid(true);
        // With no user name, no request reaches the server, which the null last form confirms.
        assertEquals("Error / Recharge Failed", recharge(1, null, "secret", "1111", "S-22"));
        assertNull(server.lastForm());
        // A wrong password fails the server's hash check (status=108); bob was never added, so he
        // gets status=109.
        assertEquals("Error / Recharge Failed, Invalid password", recharge(3, "alice", "wrong", "4444", "pw"));
        assertEquals("Error / Recharge Failed, Invalid User", recharge(3, "bob", "secret", "4444", "pw"));
    }

    @Test
    public void serverFailuresShowFailure() throws Exception {
        server.setPaid(true);
        // Requests that carry a nonce are dropped unanswered, so sign-in gets its nonce but every
        // recharge type then fails.
        server.setDropRecharges(true);
        assertEquals("Error / Recharge Failed", recharge(1, "alice", "secret", "1111", "S-22"));
        assertEquals("Error / Recharge Failed", recharge(3, "alice", "secret", "4444", "pw"));
        assertEquals("Error / Balance transfer Failed", recharge(4, "alice", "secret", "5555", "3"));
        server.setDropRecharges(false);
        // The nonce request now gets an empty 204 reply, so the PIN recharge fails before any
        // recharge is sent.
        server.setEmptyNonces(true);
        assertEquals("Error / Recharge Failed", recharge(3, "alice", "secret", "4444", "pw"));
    }
}
