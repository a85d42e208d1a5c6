/*
 * Logs into LoginActivity against a local BackendServer and checks where each kind of account is
 * sent. A free user is stored and sent to WebStoreActivity, a premium user is sent unstored to
 * PurchaseConfirmationActivity, and an unknown address gets a dialog. AsyncTasks run inline and
 * the main looper is drained, so the whole server round trip ends before the assertions run.
 */
package com.ixravel.rocketvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.managers.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Handle from start, used to add accounts and mark them premium in each test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.device();
        server = BackendServer.start();
        // Runs AsyncTask background work at once on the calling thread, so a login completes
        // inside the looper idle instead of on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Removes any user stored by an earlier test; the premium test relies on the anonymous
        // user still being the logged one.
        UserManager.clearUserData();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /**
     * Builds the activity and drains the main looper so its start-up posts run. It then fills in
     * both fields, clicks login, and drains again so the login result is handled before returning.
     */
    private LoginActivity logIn(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void freeUserIsStoredAndSentToTheStore() {
        server.addAccount("free@example.com", "secret1");
        LoginActivity activity = logIn("free@example.com", "secret1");

        // Reads the stored user, which must now be the free account rather than the anonymous one.
        RocketVPNUser user = UserManager.getInstance().getLoggedUser();
        assertEquals("free@example.com", user.getUsername());
        assertTrue(user.isLoggedIn());
        assertFalse(user.isPremium());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebStoreActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumUserGoesToPurchaseConfirmation() {
        server.addAccount("paid@example.com", "secret1");
        server.makePremium("paid@example.com");
        LoginActivity activity = logIn("paid@example.com", "secret1");

        // The premium user is passed to the next screen as a parcelable extra, not read back from
        // storage.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseConfirmationActivity.class.getName(), next.getComponent().getClassName());
        RocketVPNUser passed = next.getParcelableExtra(PurchaseConfirmationActivity.EXTRA_USER);
        assertTrue(passed.isPremium());
        // Not stored here: the confirmation screen stores the user on activate.
        assertTrue(UserManager.isAnonUser(UserManager.getInstance().getLoggedUser().getUsername()));
    }

    @Test
    public void unknownUserGetsTheDialog() {
        // No account was added, so the server knows nothing of this address.
        LoginActivity activity = logIn("nobody@example.com", "secret1");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.unknown_account), shadowOf(dialog).getTitle().toString());
        // The screen must stay open behind the dialog.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void badEmailKeepsLoginDisabled() {
        // The address has no at-sign, so login must stay disabled; nothing is clicked and no
        // server call is made.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText("not-an-email");
        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        assertFalse(activity.findViewById(R.id.login).isEnabled());
    }

    @Test
    public void forgotPasswordOpensTheResetPage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.forgot_password).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
        WebView web = (WebView) reset.findViewById(R.id.webview);
        // Only part of the URL is checked, so the host and the rest of the path are not pinned
        // down.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("password_reset"));
    }
}
