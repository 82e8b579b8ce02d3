/*
 * Finds the input bar and its edit field in the root view once. hide builds on hideInput, and
 * onDanmakuSent empties the field before calling hideInput, which closes the soft keyboard through
 * the field's window token.
 */
package com.galmeto.meshow.room.UI.hori.mgr;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseManager;

/**
 * The text input of the horizontal room.
 */
public class HoriInputManager extends BaseManager {
    private final Context context;
    private View inputLayout;
    private EditText inputText;

    public HoriInputManager(Context context, View rootView) {
        super(context);
        this.context = context;
        if (rootView != null) {
            inputLayout = rootView.findViewById(R.id.input_layout);
            inputText = (EditText) rootView.findViewById(R.id.edt_input);
        }
    }

    /**
     * Closes the keyboard and hides the input bar.
     */
    public void hide() {
        hideInput();
        if (inputLayout != null) {
            inputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the keyboard; the input bar stays.
     */
    public void hideInput() {
        if (inputText != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A missing service only skips the keyboard step; focus is still cleared.
            if (imm != null) {
                imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
            }
            // Clearing focus keeps the field from holding the cursor after the keyboard closes.
            inputText.clearFocus();
        }
    }

    public void onDanmakuSent() {
        if (inputText != null) {
            // The sent text is removed so it is not left in the field for the next message.
            inputText.setText("");
        }
        hideInput();
    }
}
