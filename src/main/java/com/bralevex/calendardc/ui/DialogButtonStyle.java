package com.bralevex.calendardc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.bralevex.calendardc.R;

/**
 * Gives an AlertDialog's buttons the app's header colour once the dialog is shown (the buttons
 * do not exist before that).
 */
public class DialogButtonStyle implements DialogInterface.OnShowListener {
	private final AlertDialog dialog;

	public DialogButtonStyle(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
		int color = ContextCompat.getColor(dialog.getContext(), R.color.header_activity);
		int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
		for (int w : which) {
			Button button = dialog.getButton(w);
			if (button != null) {
				button.setTextColor(color);
			}
		}
	}
}
