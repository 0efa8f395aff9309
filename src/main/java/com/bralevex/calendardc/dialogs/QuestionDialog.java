/*
 * Wraps a light-themed AlertDialog whose positive button calls the abstract accept and whose
 * Cancel button calls cancel, which does nothing unless a subclass overrides it. The shorter
 * constructors resolve string resources, a fixed title or the confirm label, then delegate to the
 * four-argument constructor, which builds the dialog once. show only displays that dialog.
 */
package com.bralevex.calendardc.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.ui.DialogButtonStyle;

public abstract class QuestionDialog {
	private final AlertDialog dialog;

	public QuestionDialog(Context context, String title, String message, String positiveText)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(title);
		// Back press or an outside tap closes the dialog without calling accept or cancel, since
		// only the buttons are wired to them.
		builder.setCancelable(true);
		builder.setPositiveButton(positiveText, (dialog, which) -> accept());
		builder.setMessage(message);
		builder.setNegativeButton(R.string.cancel, (dialog, which) -> cancel());
		dialog = builder.create();
		dialog.setOnShowListener(new DialogButtonStyle(dialog));
	}

	public QuestionDialog(Context context, String title, String message) {
		this(context, title, message, context.getString(R.string.confirm));
	}

	public QuestionDialog(Context context, String message) {
		this(context, "CalendarDC", message, context.getString(R.string.confirm));
	}

	public QuestionDialog(Context context, int message) {
		this(context, "CalendarDC", context.getString(message), context.getString(R.string.confirm));
	}

	public QuestionDialog(Context context, int title, int message) {
		this(context, context.getString(title), context.getString(message), context.getString(R.string.confirm));
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	public void cancel()
	{

	}
	public abstract void accept();
}
