/*
 * Builder setters only record options; nothing is built until display(), and each call to
 * display() creates a new Dialog and picker.
 */
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

/**
 * Stand-in for SingleDateAndTimePickerDialog of the singledateandtimepicker library
 * (com.github.florent37), which no registry here serves. Written from the app's callers: a dialog
 * (at the bottom of the screen with bottomSheet()) holding a title, a SingleDateAndTimePicker set
 * to today and an OK button (android.R.id.button1). OK hands the picker's date to
 * Listener.onDateSelected; any closing then calls Listener.onClosed. The main colour tints the
 * band behind the selected values. The solar/lunar choice (displayCalType) is labelled with the
 * app's own strings, as this tree has no resources of the library.
 */
public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);

        void onClosed();
    }

    public interface DisplayListener {
        void onDisplayed(SingleDateAndTimePicker picker);
    }

    public static class Builder {
        private final Context context;
        private boolean bottomSheet;
        private boolean curved;
        private Integer mainColor;
        private boolean displayDaysOfMonth = true;
        private boolean displayMonth = true;
        private boolean displayYears = true;
        private boolean displayHours = true;
        private boolean displayMinutes = true;
        private boolean displayMonthNumbers;
        private boolean displayCalType;
        private String title;
        private Listener listener;
        private DisplayListener displayListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder bottomSheet() {
            this.bottomSheet = true;
            return this;
        }

        public Builder curved() {
            this.curved = true;
            return this;
        }

        public Builder mainColor(int mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        /** The stand-in has no list-of-days wheel (see SingleDateAndTimePicker.setDisplayDays). */
        public Builder displayDays(boolean displayDays) {
            return this;
        }

        public Builder displayDaysOfMonth(boolean displayDaysOfMonth) {
            this.displayDaysOfMonth = displayDaysOfMonth;
            return this;
        }

        public Builder displayMonth(boolean displayMonth) {
            this.displayMonth = displayMonth;
            return this;
        }

        public Builder displayMonthNumbers(boolean displayMonthNumbers) {
            this.displayMonthNumbers = displayMonthNumbers;
            return this;
        }

        public Builder displayYears(boolean displayYears) {
            this.displayYears = displayYears;
            return this;
        }

        public Builder displayHours(boolean displayHours) {
            this.displayHours = displayHours;
            return this;
        }

        public Builder displayMinutes(boolean displayMinutes) {
            this.displayMinutes = displayMinutes;
            return this;
        }

        /**
         * Asks for a solar/lunar choice above the wheels; lunar turns them to the picker's lunar
         * mode. The date handed back stays the solar one.
         */
        public Builder displayCalType(boolean displayCalType) {
            this.displayCalType = displayCalType;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder displayListener(DisplayListener displayListener) {
            this.displayListener = displayListener;
            return this;
        }

        public void display() {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics()));
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(padding, padding, padding, padding);

            if (title != null) {
                TextView tvTitle = new TextView(context);
                tvTitle.setId(android.R.id.title);
                tvTitle.setText(title);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tvTitle.setGravity(Gravity.CENTER);
                root.addView(tvTitle);
            }

            final SingleDateAndTimePicker picker = new SingleDateAndTimePicker(context);
            picker.setDisplayDaysOfMonth(displayDaysOfMonth);
            picker.setDisplayMonths(displayMonth);
            picker.setDisplayMonthNumbers(displayMonthNumbers);
            picker.setDisplayYears(displayYears);
            picker.setDisplayHours(displayHours);
            picker.setDisplayMinutes(displayMinutes);
            picker.setCurved(curved);
            if (mainColor != null) {
                picker.setCurtainColor(mainColor);
            }
            if (displayCalType) {
                RadioGroup calType = new RadioGroup(context);
                calType.setOrientation(LinearLayout.HORIZONTAL);
                calType.setGravity(Gravity.CENTER);
                for (int text : new int[]{R.string.lblCalSolar, R.string.lblCalLunar}) {
                    RadioButton button = new RadioButton(context);
                    button.setId(View.generateViewId());
                    button.setText(text);
                    calType.addView(button);
                }
                final View lunar = calType.getChildAt(1);
                calType.check(calType.getChildAt(0).getId());
                calType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        picker.setDisplayLunarCalendar(checkedId == lunar.getId());
                    }
                });
                root.addView(calType);
            }
            root.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            Button btnOk = new Button(context);
            btnOk.setId(android.R.id.button1);
            btnOk.setText(android.R.string.ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDateSelected(picker.getDate());
                    }
                    dialog.dismiss();
                }
            });
            root.addView(btnOk, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(root);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    if (displayListener != null) {
                        displayListener.onDisplayed(picker);
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (listener != null) {
                        listener.onClosed();
                    }
                }
            });
            if (bottomSheet) {
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
        }
    }
}
