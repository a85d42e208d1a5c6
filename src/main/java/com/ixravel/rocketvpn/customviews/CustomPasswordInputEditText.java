/*
 * A password field built from an inflated layout that holds an EditText and an image button
 * toggling between masked and plain text. Two flags carry the mode: passwordHidden is flipped by
 * presses, and wasPasswordHidden is what the text watcher applies on every edit. Typing therefore
 * keeps the chosen mode, while the button icon follows both the mode and whether the field is
 * empty. Focus changes, text changes and button presses are passed on to optional listeners of
 * this class's own interfaces. Setting a click listener turns the field into a tap target that
 * takes no typing.
 */
package com.ixravel.rocketvpn.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ixravel.rocketvpn.R;

public class CustomPasswordInputEditText extends RelativeLayout {

    private EditText editText;
    private ImageButton passwordButton;
    private OnFocusChangeListener focusChangeListener;
    private OnPasswordBtnClickListener passwordBtnClickListener;
    private OnTextChangeListener textChangeListener;

    /**
     * Starts masked; wasPasswordHidden copies this at construction, so both flags begin true.
     */
    private boolean passwordHidden = true;
    private boolean wasPasswordHidden = passwordHidden;

    public CustomPasswordInputEditText(Context context) {
        super(context);
        init();
    }

    public CustomPasswordInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomPasswordInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches to this layout with attachToRoot true, so the two children are found below by
        // id.
        inflater.inflate(R.layout.password_input_text, this, true);

        editText = (EditText) findViewById(R.id.password_input_edittext);
        passwordButton = (ImageButton) findViewById(R.id.password_input_btn);

        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the focusability that setOnClickListener turns off; focusable in touch
                // mode is not restored here.
                editText.setFocusable(true);

                if(passwordBtnClickListener != null) {
                    // Called before the mode changes, so the listener sees the state from before
                    // the press.
                    passwordBtnClickListener.onClicked(v);
                }
                // passwordHidden is the state shown: a press masks a shown password and shows a
                // masked one. The text watcher, which a new transformation also sets off,
                // re-applies the state this press applies.
                wasPasswordHidden = !passwordHidden;
                if (!passwordHidden) {
                    // The cursor position is saved and restored around each transformation swap so
                    // the caret stays put.
                    int pos = editText.getSelectionStart();
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editText.setSelection(pos);
                    // With text "abc" shown, a press masks it, sets the show icon and flips
                    // passwordHidden to true; on an empty field the mask is applied anyway, with
                    // the disabled icon.
                    if (editText.getText().length() > 0) {
                        passwordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_show_password_enabled));
                        passwordHidden = !passwordHidden;
                    }
                    else {
                        passwordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_show_password_disabled));
                    }

                } else {
                    int pos = editText.getSelectionStart();
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    editText.setSelection(pos);
                    if (editText.getText().length() > 0) {
                        passwordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_hide_password));
                        passwordHidden = !passwordHidden;
                    }else {
                        passwordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_show_password_disabled));
                    }
                }
                // On an empty field the press leaves the state as it was.
                wasPasswordHidden = passwordHidden;

            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The outside listener hears the change before the mode is re-applied.
                if(textChangeListener != null) {
                    textChangeListener.onTextChanged(s, start, before, count);
                }

                // Any non-empty text re-applies the mode in wasPasswordHidden and its icon, so set
                // or pasted text follows the current mode; an empty field only gets the disabled
                // icon.
                if (s.length() > 0) {
                    if (wasPasswordHidden) {
                        int pos = editText.getSelectionStart();
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        editText.setSelection(pos);
                        passwordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_show_password_enabled));
                    } else {
                        int pos = editText.getSelectionStart();
                        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        editText.setSelection(pos);
                        passwordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_hide_password));
                    }
                } else {
                    passwordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_show_password_disabled));
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(focusChangeListener != null) {
                    focusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });

        // The initial mode comes from passwordHidden, masked by default, with the cursor at the
        // end of any text.
        if(!passwordHidden) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            int pos = editText.getText().length();
            editText.setSelection(pos);
        }
        else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            int pos = editText.getText().length();
            editText.setSelection(pos);
        }

    }

    /**
     * Returns the inner field's Editable, so edits made to it change the field.
     */
    public Editable getText() {
        return editText.getText();
    }

    /**
     * Setting text runs the text watcher, which applies the current mode and icon.
     */
    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Takes this class's own listener type, so it overloads View's method rather than replacing
     * it; the listener hears focus changes of the inner field.
     */
    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public void setOnTextChangeListener(OnTextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public void setOnPasswordBtnClickListener(OnPasswordBtnClickListener passwordBtnClickListener){
        this.passwordBtnClickListener = passwordBtnClickListener;
    }

    /**
     * Routes clicks to the inner field and makes it unfocusable, so a tap runs the listener
     * instead of starting text entry; the listener is not set on this layout itself.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setOnClickListener(l);
    }

    public interface OnFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    public interface OnTextChangeListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public interface OnPasswordBtnClickListener {
        void onClicked(View v);
    }
}
