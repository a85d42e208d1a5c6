/*
 * Checks the password view's show/hide button by looking up the inner EditText and the button by
 * id. A new view starts masked with PasswordTransformationMethod. With text present, each press
 * switches between plain display (HideReturnsTransformationMethod) and masked. Presses made while
 * the field is empty must leave it masked once text arrives.
 */
package com.ixravel.rocketvpn.customviews;

import static org.junit.Assert.assertTrue;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.ixravel.rocketvpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomPasswordInputEditTextTest {

    @Test
    public void buttonShowsAndHidesTypedPassword() {
        CustomPasswordInputEditText view = new CustomPasswordInputEditText(RuntimeEnvironment.getApplication());
        EditText editText = view.findViewById(R.id.password_input_edittext);
        assertTrue(editText.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Text goes in before the press, because the second test shows that presses on an empty
        // field do not switch.
        view.setText("secret");
        view.findViewById(R.id.password_input_btn).performClick();
        // One press with text shows the characters in plain form.
        assertTrue(editText.getTransformationMethod() instanceof HideReturnsTransformationMethod);

        view.findViewById(R.id.password_input_btn).performClick();
        // A second press masks them again.
        assertTrue(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void emptyFieldKeepsItsStateOnPress() {
        CustomPasswordInputEditText view = new CustomPasswordInputEditText(RuntimeEnvironment.getApplication());
        EditText editText = view.findViewById(R.id.password_input_edittext);
        // Both presses come before any text is set.
        view.findViewById(R.id.password_input_btn).performClick();
        view.findViewById(R.id.password_input_btn).performClick();
        view.setText("secret");
        // Setting text afterwards must not reveal it; the field is still masked.
        assertTrue(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
