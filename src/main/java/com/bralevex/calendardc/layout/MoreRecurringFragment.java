/*
 * Edits two recurrence options of a DateItemBean received through setArguments under
 * "moreOptions": dateMinus, picked from a spinner of 0 to 3, and recurringTimes, typed into a
 * field limited to 0..999. setArguments copies the starting values into fields that seed the views
 * in onCreateView; from then on the spinner and text listeners write straight back into
 * moreOptions. onAttach supplies the Context used for the adapter and the keyboard, so the
 * fragment needs both arguments and attachment before its view is built.
 */
package com.bralevex.calendardc.layout;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.adapter.SimpleSpinnerAdapter;
import com.bralevex.calendardc.bean.DateItemBean;

import java.util.ArrayList;
import java.util.List;

public class MoreRecurringFragment extends Fragment {
    private int recurringTimes = 0;

    private Context context;
    private Spinner spDateMinus;
    private EditText edRecurringTimes;
    private DateItemBean moreOptions;
    private int dateMinus = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        v = inflater.inflate(R.layout.more_recurring_fragment, container, false);
        spDateMinus = v.findViewById(R.id.spDateMinus);
        edRecurringTimes = v.findViewById(R.id.edRecurringTimes);

        List<String> list = new ArrayList<>();
        // Entries are the strings "0" to "3", so a spinner position equals its numeric value.
        for (int i = 0; i < 4; i++) {
            list.add(String.valueOf(i));
        }

        SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(context, R.layout.spinner_item_left, list, spDateMinus);
        spDateMinus.setAdapter(adapter);

        // A stored value outside 0..3 falls back to position 0, so setSelection never gets an
        // index beyond the four entries.
        if (dateMinus > -1 && dateMinus < 4) {
            spDateMinus.setSelection(dateMinus);
        } else {
            spDateMinus.setSelection(0);
        }

        spDateMinus.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hideKeyInput();
                spDateMinus_onItemSelected(position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Every edit is checked against the text it would produce; e.g. typing a fourth digit
        // after "999" is rejected.
        edRecurringTimes.setFilters(new InputFilter[]{new InputFilterMinMax(0, 999)});
        edRecurringTimes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // An emptied field is reset to "0"; the watcher is removed first so this setText
                // does not re-enter onTextChanged, and the cursor goes after the single digit.
                if (edRecurringTimes.getText().toString().isEmpty()) {
                    edRecurringTimes.removeTextChangedListener(this);
                    edRecurringTimes.setText("0");
                    moreOptions.recurringTimes = 0;
                    edRecurringTimes.setSelection(1);
                    edRecurringTimes.addTextChangedListener(this);
                    return;
                }
                //eliminate case of [zero] leading before a number
                if (edRecurringTimes.getText().toString().startsWith("0")) {
                    edRecurringTimes.removeTextChangedListener(this);
                    // Parsing drops leading zeros, e.g. "05" is stored as 5 and the text rewritten
                    // to "5"; plain "0" is rewritten unchanged.
                    Integer i = Integer.parseInt(edRecurringTimes.getText().toString());
                    moreOptions.recurringTimes = i;
                    String s1 = String.valueOf(i);
                    edRecurringTimes.setText(s1);
                    edRecurringTimes.setSelection(s1.length());
                    edRecurringTimes.addTextChangedListener(this);
                    //setText is causing the cursor to misbehave
                    //so we fix it back to the end
                } else {
                    // Text not starting with "0" and passed by the filter is a number in 0..999,
                    // so it is stored as is.
                    Integer i = Integer.parseInt(edRecurringTimes.getText().toString());
                    moreOptions.recurringTimes = i;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edRecurringTimes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    hideKeyInput();
                }
            }
        });

        // The watcher is already attached, so this initial setText also runs onTextChanged and
        // writes the value back into moreOptions.
        edRecurringTimes.setText(String.valueOf(recurringTimes));

        return v;
    }

    // InputFilter
    private class InputFilterMinMax implements InputFilter {
        private int minimumValue;
        private int maximumValue;

        public InputFilterMinMax(int minimumValue, int maximumValue) {
            this.minimumValue = minimumValue;
            this.maximumValue = maximumValue;
        }

        public InputFilterMinMax(String minimumValue, String maximumValue) {
            this.minimumValue = Integer.parseInt(minimumValue);
            this.maximumValue = Integer.parseInt(maximumValue);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Builds the text as it would read after the edit: the part before the change, the
                // new chars, then the rest; e.g. dest "12", cursor at the end, source "3" gives
                // 123.
                int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source + dest.subSequence(dend, dest.length()));
                if (isInRange(minimumValue, maximumValue, input))
                    return null;
            } catch (NumberFormatException nfe) {

            }
            // Returning "" replaces the incoming chars with nothing, which blocks typing; a
            // deletion has an empty source, so it still goes through even when the result fails to
            // parse, which is how the field can become empty.
            return "";
        }

        private boolean isInRange(int minimumValue, int maximumValue, int currentValue) {
            // Takes the bounds in either order and includes both ends.
            if (maximumValue > minimumValue)
                return currentValue >= minimumValue && currentValue <= maximumValue;
            else
                return currentValue >= maximumValue && currentValue <= minimumValue;
        }
    }

    private void spDateMinus_onItemSelected(int position, long id) {
        // Reads the spinner's own position; since entries are 0..3, the position is the stored
        // value.
        moreOptions.dateMinus = spDateMinus.getSelectedItemPosition();
    }

    public void hideKeyInput() {
        // Any exception is swallowed, so a failure to hide the keyboard never interrupts spinner
        // or focus handling.
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = edRecurringTimes.getWindowToken();
            imm.hideSoftInputFromWindow(windowToken, 0);
        } catch (Exception ex) {

        }
    }

    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    public void setArguments(Bundle b) {
        super.setArguments(b);
        // The Bundle must contain moreOptions, since its fields are read right away; the copies
        // seed the views when onCreateView runs.
        moreOptions = (DateItemBean) b.getSerializable("moreOptions");
        recurringTimes = moreOptions.recurringTimes;
        dateMinus = moreOptions.dateMinus;
    }
}
