/*
 * Drives the account-creation screen, opened with a product id, against the test backend. A
 * too-short password keeps Next disabled, a taken e-mail keeps the screen open with a message, and
 * a new e-mail finishes it with a result for a new user. The backend is started for each test and
 * stopped after it, and AsyncTasks run inline so that one looper idle covers a request and its
 * answer.
 */
package com.ixravel.rocketvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.customviews.CustomPasswordInputEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.device();
        server = BackendServer.start();
        // Tasks run on the calling thread instead of a background executor, so their results are
        // posted before idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void shortPasswordKeepsNextDisabledAndTakenEmailIsShown() {
        // Only the e-mail has to match: the test sends it with a different password and still gets
        // the taken answer.
        server.addAccount("taken@example.com", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateAccountActivity.class)
                .putExtra("productId", "rocketvpn.subs.month");
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        EditText email = (EditText) activity.findViewById(R.id.email);
        CustomPasswordInputEditText password = (CustomPasswordInputEditText) activity.findViewById(R.id.passwordEx);
        View next = activity.findViewById(R.id.next);

        email.setText("taken@example.com");
        // Three characters keep Next disabled and seven enable it; the exact minimum lies between
        // them.
        password.setText("abc");
        assertFalse(next.isEnabled());

        password.setText("other12");
        assertTrue(next.isEnabled());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The server answers -199 for the known e-mail: the fragment shows it is taken and stays.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email_message).getVisibility());
        assertFalse(activity.isFinishing());

        // A new e-mail goes back to the store as a new user.
        email.setText("new@example.com");
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("new@example.com", shadowOf(activity).getResultIntent().getStringExtra("email"));
        // The default passed is true, so this asserts that the extra is present and false.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("isExistingUser", true));
    }
}
