/*
 * Full-screen text editor that hands the edited text back to its caller. It starts from the
 * Content extra with the cursor at SelectionStart. Its two buttons are driven by raw touch events:
 * a press highlights the button, moving or lifting clears the highlight, and lifting runs the
 * button's action. Accept returns RESULT_OK with the text under the content extra; Close and the
 * back key hide the keyboard and leave without setting a result.
 */
package com.bralevex.calendardc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class FullScreenEditActivity extends RootActivity implements View.OnTouchListener {

    private Button btnAccept = null;
    private Button btnClose = null;
    private EditText txtContent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreenedittext_activity);

        txtContent = (EditText) findViewById(R.id.txtContent);
        btnAccept = (Button) findViewById(R.id.btnAccept);
        btnClose = (Button) findViewById(R.id.btnClose);

        btnAccept.setOnTouchListener(this);
        btnClose.setOnTouchListener(this);

        String content = (String) getIntent().getSerializableExtra("Content");
        txtContent.setText(content);

        try {
            // A missing SelectionStart extra fails when unboxed, and an index past the end of the
            // text fails in setSelection; either way the cursor stays where setText left it.
            int selectionStart = (Integer) getIntent().getSerializableExtra("SelectionStart");
            txtContent.setSelection(selectionStart);
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v.equals(btnAccept) || v.equals(btnClose))
                    return onButtonDown((Button) v);
                return true;
            // Any movement clears the highlight, yet the action still runs on ACTION_UP.
            case MotionEvent.ACTION_MOVE:
                if (v.equals(btnAccept) || v.equals(btnClose))
                    return onButtonUp((Button) v);
                return true;
            case MotionEvent.ACTION_UP:
                if (v.equals(btnAccept) || v.equals(btnClose))
                    onButtonUp((Button) v);
                // Called for every view on lift; onButtonTouch itself ignores views other than the
                // two buttons.
                onButtonTouch(v);
                return true;
            default:
                // Returning false for other actions, such as cancel, leaves them to default
                // handling.
                return false;
        }
    }

    private boolean onButtonDown(View v) {
        v.setBackgroundResource(R.color.button_selected);
        return true;
    }

    private boolean onButtonUp(View v) {
        v.setBackgroundResource(R.color.transparent);
        return true;
    }

    private void onButtonTouch(View v) {
        if (v.equals(btnAccept))
            btnAccept_click();
        else if (v.equals(btnClose))
            btnClose_click();
    }

    private void btnAccept_click() {
        hideKeyboard();
        Intent output = new Intent();
        setResult(RESULT_OK, output);
        output.putExtra("content", txtContent.getText().toString());
        finish();
    }

    private void btnClose_click() {
        hideKeyboard();
        onBackPressed();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtContent.getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key hides the keyboard here; every key still goes on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideKeyboard();
        }
        return super.onKeyDown(keyCode, event);
    }
}
