/*
 * Shows four weather settings rows (location method, country, province, temperature unit) in a
 * list and loads their saved values from the "Weather" group of ApParamDao. The user changes each
 * row through a dialog, and the update button writes every value back. initActivity builds the
 * rows in a fixed order, positions 0 to 3, and every handler reads a row by that position. The
 * pending choices live in the selectedMethod, selectedCountry, selectedProvince and selectedUnit
 * fields, and enableUpdateButton checks them after each change. Automatic mode needs location
 * permission and disables the country and province rows; provinces are fetched by a background
 * task before their chooser opens.
 */
package com.bralevex.calendardc.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.RootActivity;
import com.bralevex.calendardc.adapter.CountryAdapter;
import com.bralevex.calendardc.adapter.ProvinceAdapter;
import com.bralevex.calendardc.adapter.SimpleListItemAdapter;
import com.bralevex.calendardc.adapter.WeatherListAdapter;
import com.bralevex.calendardc.bean.Country;
import com.bralevex.calendardc.bean.ParamItem;
import com.bralevex.calendardc.bean.WeatherLocation;
import com.bralevex.calendardc.db.ApParamDao;
import com.bralevex.calendardc.resource.AppResource;
import com.bralevex.calendardc.services.WeatherService;
import com.bralevex.calendardc.ui.DialogButtonStyle;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.util.WidgetUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherSettingActivity extends RootActivity {
    /**
     * Group key under which initActivity reads every setting and btnUpdate_OnClick writes it.
     */
    private static final String GROUP_NAME = "Weather";
    private ListView lvParamList = null;
    private Button btnUpdate;
    private RelativeLayout layoutLocation;
    /**
     * Written by GetProvinceTask on its background thread and read in onPostExecute on the main
     * thread; replaced on each fetch.
     */
    private ArrayList<WeatherLocation> provinces = null;
    /**
     * Index 0 is Celsius and index 1 is Fahrenheit; openUnitChooser and initActivity map these
     * indexes to the codes "C" and "F".
     */
    private List<String> unitItems;
    /**
     * Holds "C" or "F" once known; stays empty when nothing is stored and the locale is not
     * Vietnamese.
     */
    private String selectedUnit = "";
    /**
     * Holds "auto", "manual" or empty; empty keeps the update button disabled.
     */
    private String selectedMethod = "";
    private Country selectedCountry;
    private WeatherLocation selectedProvince;
    /**
     * Filled from the asset file on the first country chooser and reused by later choosers in the
     * same activity instance.
     */
    private ArrayList<Country> countries;
    private WeatherListAdapter weatherAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.weather_setting_activity);
            layoutLocation = findViewById(R.id.layoutLocation);
            lvParamList = findViewById(R.id.lvParamList);
            btnUpdate = findViewById(R.id.btnUpdate);
            // Runs after the views are looked up, because it sets the adapter on lvParamList and
            // then reads rows back from it.
            initActivity();

            btnUpdate.setOnClickListener((v) -> btnUpdate_OnClick());
            lvParamList.setOnItemClickListener(this::lvParamList_onItemClick);
            // A tap on the location layout only hides it; nothing else is done with that tap.
            layoutLocation.setOnClickListener(v -> {
                layoutLocation.setVisibility(View.GONE);
            });
            // Records "OpenSettingTutorial" as "1" each time the screen is created.
            AppProperties.init(this);
            AppProperties.setValue("OpenSettingTutorial", "1");
            AppProperties.commit();
        } catch (Exception ignored) {
        }
    }

    private void initActivity() {
        try {
            unitItems = new ArrayList<>();
            unitItems.add(getString(R.string.weather_celsius));
            unitItems.add(getString(R.string.weather_fahrenheit));

            // The underscore naming policy must match the one in btnUpdate_OnClick, or stored
            // country and province JSON would not map back onto their fields.
            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();

            ApParamDao dao = new ApParamDao(this);
            String sProvince = dao.getParam(GROUP_NAME, "province");
            String sCountry = dao.getParam(GROUP_NAME, "country");

            ArrayList<ParamItem> itemList = new ArrayList<>();
            ParamItem methodItem = new ParamItem();
            methodItem.setTitle(getString(R.string.weather_location_method));
            selectedMethod = dao.getParam(GROUP_NAME, "location_method");
            // With no stored method, holding location permission opens the screen in automatic
            // mode. A stored method stays.
            if (selectedMethod.isEmpty() && AppUtil.hasLocationPermission(this)) {
                selectedMethod = "auto";
            }
            // The hint shows only when there is no method and no stored province; a stored
            // province with an empty method falls through to the manual label.
            if (selectedMethod.isEmpty() && sProvince.isEmpty()) {
                methodItem.setValue(getString(R.string.weather_location_method_hint));
            } else if ("auto".equals(selectedMethod)) {
                methodItem.setValue(getString(R.string.weather_automatically));
            } else {
                methodItem.setValue(getString(R.string.weather_manual));
            }
            methodItem.setHasCheckBox(false);
            itemList.add(methodItem);

            ParamItem countryItem = new ParamItem();
            countryItem.setTitle(getString(R.string.weather_country));

            if (sCountry.isEmpty()) {
                countryItem.setValue("");
            } else {
                // When the stored JSON cannot be parsed, the row is blank and selectedCountry
                // keeps its prior value, null on a fresh screen.
                try {
                    selectedCountry = gson.fromJson(sCountry, Country.class);
                    countryItem.setValue(selectedCountry.name);
                } catch (Exception ex) {
                    countryItem.setValue("");
                }
            }
            countryItem.setHasCheckBox(false);
            itemList.add(countryItem);

            ParamItem provinceItem = new ParamItem();
            provinceItem.setTitle(getString(R.string.weather_province));
            if (sProvince.isEmpty()) {
                provinceItem.setValue("");
            } else {
                try {
                    selectedProvince = gson.fromJson(sProvince, WeatherLocation.class);
                    provinceItem.setValue(selectedProvince.getName());
                } catch (Exception ex) {
                    provinceItem.setValue("");
                }
            }
            provinceItem.setHasCheckBox(false);
            itemList.add(provinceItem);

            ParamItem unitItem = new ParamItem();
            unitItem.setTitle(getString(R.string.weather_unit));

            String sUnit = dao.getParam(GROUP_NAME, "unit");
            Locale locale = getResources().getConfiguration().locale;

            // With no stored unit, a Vietnamese locale preselects Celsius as "C"; other locales
            // show the hint and leave selectedUnit empty.
            if (sUnit.isEmpty()) {
                unitItem.setValue(getString(R.string.weather_unit_hint));
                String lang = locale.getLanguage();
                if ("vi".equals(lang)) {
                    unitItem.setValue(getString(R.string.weather_current_unit, unitItems.get(0)));
                    selectedUnit = "C";
                } else
                    unitItem.setValue(getString(R.string.weather_unit_hint));
            } else {
                selectedUnit = sUnit;
                // Any stored code other than "C" is labelled as Fahrenheit.
                if (sUnit.equals("C"))
                    unitItem.setValue(getString(R.string.weather_current_unit, unitItems.get(0)));
                else
                    unitItem.setValue(getString(R.string.weather_current_unit, unitItems.get(1)));
            }

            unitItem.setHasCheckBox(false);
            itemList.add(unitItem);

            weatherAdapter = new WeatherListAdapter(this, itemList);
            lvParamList.setAdapter(weatherAdapter);
            // Must follow setAdapter, since onChooseAutomatic fetches rows 1 and 2 through the
            // list.
            onChooseAutomatic("auto".equals(selectedMethod));
        } catch (Exception ignored) {
        }
    }

    private void btnUpdate_OnClick() {
        // Uses the same naming policy as initActivity so the JSON saved here parses there.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
        try {
            ApParamDao dao = new ApParamDao(this);
            // A null selection is passed to Gson and stored as its text for null; on reload that
            // parses to null, the name lookup throws, and the catch leaves the row blank.
            dao.updateParam(GROUP_NAME, "country", gson.toJson(selectedCountry));
            dao.updateParam(GROUP_NAME, "province", gson.toJson(selectedProvince));
            dao.updateParam(GROUP_NAME, "unit", selectedUnit);
            // Stores the time 20 minutes before now, so pressing at 14:30 saves 14:10 of that day
            // in dd/MM/yyyy HH:mm form.
            dao.updateParam(GROUP_NAME, "LastTime", StringUtil.format(DateUtil.addMinute(new Date(), -20), "dd/MM/yyyy HH:mm"));
            dao.updateParam(GROUP_NAME, "location_method", selectedMethod);

            // The lock screen time widget is refreshed only when the "widgetdc" group holds a
            // non-empty "widget_0" value.
            if (!dao.getParam("widgetdc", "widget_0").isEmpty())
                WidgetUtils.updateLockScreenTime(this);

            onBackPressed();
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtil.showAlertDialog(this, "CalendarDC", R.string.weather_update_error);
        }
    }

    private void lvParamList_onItemClick(AdapterView<?> parent, View v, int position, long id) {
        try {
            ParamItem item = (ParamItem) lvParamList.getItemAtPosition(position);
            // Disabled rows ignore taps, which is how country and province are locked while
            // automatic mode is on.
            if (!item.isEnable())
                return;
            // Positions match the order in which initActivity added the rows.
            if (position == 0) {
                openMethodChooser();
            } else if (position == 1) {
                openCountryChooser();
            } else if (position == 2) {
                openProvinceChooser();
            } else if (position == 3) {
                openUnitChooser();
            }
        } catch (Exception ignored) {
        }
    }

    private void openProvinceChooser() {
        // Provinces are fetched per country, so a country must be chosen first.
        if (selectedCountry == null) {
            AppUtil.showAlertDialog(this, "CalendarDC", R.string.weather_country_null);
            return;
        }
        // The network fetch runs in the task's background; the province dialog opens only in
        // onPostExecute.
        new GetProvinceTask().execute(selectedCountry);
    }

    private void openMethodChooser() {
        try {
            List<String> methodNameArray = new ArrayList<>();
            methodNameArray.add(getString(R.string.weather_automatically));
            methodNameArray.add(getString(R.string.weather_manual));
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_title_layout, null);
            TextView tvTitle = view.findViewById(R.id.title);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            // Any non-empty method other than "manual" preselects Automatic (0); an empty method
            // preselects Manual (1).
            int selectedMethodIndex = !selectedMethod.isEmpty() && !selectedMethod.equals("manual") ? 0 : 1;
            SimpleListItemAdapter simpleListItemAdapter;
            simpleListItemAdapter = new SimpleListItemAdapter(this, methodNameArray, selectedMethodIndex);

            alertBuilder.setSingleChoiceItems(simpleListItemAdapter, selectedMethodIndex, (dialog, which) -> {
                try {
                    ParamItem item = (ParamItem) lvParamList.getItemAtPosition(0);
                    String method;
                    if (which == 0) {
                        method = "auto";
                        // Without permission the dialog closes and selectedMethod is left as it
                        // was; onRequestPermissionsResult or onResume switches to automatic once
                        // permission arrives.
                        if (!AppUtil.hasLocationPermission(WeatherSettingActivity.this)) {
                            dialog.dismiss();
                            // shouldShowRequestPermissionRationale is false both before the first
                            // request and after a permanent denial, so in those cases the user is
                            // sent to the settings dialog instead of the system prompt.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(WeatherSettingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                // Request code 1001 is the one onRequestPermissionsResult checks.
                                ActivityCompat.requestPermissions(WeatherSettingActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
                            } else {
                                showGoToSettingsDialog();
                            }
                            return;
                        }

                        selectedMethod = "auto";
                        item.setValue(getString(R.string.weather_automatically));
                        onChooseAutomatic(true);
                    } else {
                        method = "manual";
                        item.setValue(getString(R.string.weather_manual));
                        onChooseAutomatic(false);
                    }
                    weatherAdapter.notifyDataSetChanged();
                    // Set after both branches, so selectedMethod holds "auto" or "manual" before
                    // enableUpdateButton reads it.
                    selectedMethod = method;
                    dialog.dismiss();
                    enableUpdateButton();
                } catch (Exception ignored) {
                }
            });
            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.getWindow();
            alertDialog.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a return from the system settings page with permission granted: an empty method
        // becomes automatic, but a stored "manual" is left alone.
        if (selectedMethod.isEmpty() && AppUtil.hasLocationPermission(this)) {
            selectedMethod = "auto";
            ParamItem item = (ParamItem) lvParamList.getItemAtPosition(0);
            item.setValue(getString(R.string.weather_automatically));
            onChooseAutomatic(true);
            weatherAdapter.notifyDataSetChanged();
            enableUpdateButton();
        }
    }

    private void showGoToSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.weather_location_beoff);
        builder.setCancelable(true);
        builder.setPositiveButton(getText(R.string.setting).toString().toUpperCase(), (DialogInterface dialogInterface, int id) -> {
            // Opens this app's own details page in system settings, where the user can grant
            // location access.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        });
        builder.setMessage(R.string.weather_location_denied);
        builder.setNegativeButton(R.string.cancel, (DialogInterface dialogInterface, int id) -> dialogInterface.cancel());

        AlertDialog alert = builder.create();
        // DialogButtonStyle is attached before show so it runs when the buttons exist.
        alert.setOnShowListener(new DialogButtonStyle(alert));
        alert.show();
    }

    /**
     * Country and province rows are enabled only in manual mode; their values are kept, just not
     * editable.
     */
    private void onChooseAutomatic(boolean isAutomatic) {
        ((ParamItem) lvParamList.getItemAtPosition(1)).setEnable(!isAutomatic);
        ((ParamItem) lvParamList.getItemAtPosition(2)).setEnable(!isAutomatic);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // Only the first result is checked, which is fine location given the order of the
            // request array.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    selectedMethod = "auto";
                    ParamItem item = (ParamItem) lvParamList.getItemAtPosition(0);
                    item.setValue(getString(R.string.weather_automatically));
                    onChooseAutomatic(true);
                    weatherAdapter.notifyDataSetChanged();
                    enableUpdateButton();
                } catch (Exception ignored) {
                }
            } else {
                // On denial the method is left unchanged and a toast explains that automatic
                // location failed.
                Toast.makeText(this, R.string.weather_location_automatic_fail, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void enableUpdateButton() {
        // Disabled when no method is chosen, or in manual mode while country or province is
        // missing; for example, manual with a country but no province stays grey, while automatic
        // with neither is enabled.
        if (selectedUnit == null || selectedMethod.isEmpty()
                || ("manual".equals(selectedMethod) && (selectedCountry == null || selectedProvince == null))) {
            btnUpdate.setEnabled(false);
            int color = ContextCompat.getColor(this, R.color.light_gray);
            btnUpdate.setTextColor(color);
            btnUpdate.setBackgroundResource(R.drawable.round_button_lightgray);
        } else {
            btnUpdate.setEnabled(true);
            btnUpdate.setTextColor(Color.WHITE);
            btnUpdate.setBackgroundResource(R.drawable.round_button_red);
        }
    }

    private void openCountryChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_filter_list, null);
        builder.setView(view);
        EditText editText = view.findViewById(R.id.editTextFilter);
        ListView listView = view.findViewById(R.id.listViewValues);
        // The asset is read and parsed only once per activity instance.
        if (countries == null) {
            countries = new ArrayList<>();
            String[] data = AppResource.readTextFile(getAssets(), "text/countries.txt");
            for (String sItem : data) {
                // Parsing stops at the first empty line; lines after it are not read.
                if (sItem.isEmpty()) break;
                Country item = new Country();
                item.woeid = getValue(sItem, "woeid");
                item.name = getValue(sItem, "name");
                item.code = getValue(sItem, "code");
                countries.add(item);
            }
            // Sorted by name so the chooser lists countries alphabetically.
            Collections.sort(countries, new Comparator<Country>() {
                public int compare(Country obj1, Country obj2) {
                    return obj1.getName().compareTo(obj2.getName());
                }
            });
        }
        // The adapter receives a shallow copy, so it works on its own list object rather than on
        // the cached list.
        ArrayList<Country> cloneList = (ArrayList<Country>) countries.clone();
        CountryAdapter adapter = new CountryAdapter(this, cloneList);
        listView.setAdapter(adapter);

        editText.addTextChangedListener(new TextWatcher() {
            private final Handler handler = new Handler(Looper.getMainLooper());
            private Runnable pendingFilter;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounces typing: each change cancels the pending filter and schedules a new one
                // 250 ms later, so typing "fra" quickly runs one filter.
                if (pendingFilter != null) {
                    handler.removeCallbacks(pendingFilter);
                }
                // The Editable is read when the runnable runs, so the filter uses the text current
                // at that moment.
                pendingFilter = () -> adapter.getFilter().filter(s.toString());
                handler.postDelayed(pendingFilter, 250);
            }
        });

        builder.setTitle(getString(R.string.weather_country));
        AlertDialog dialog = builder.create();

        listView.setOnItemClickListener((parent, view12, position, id) -> {
            Country item = adapter.getItem(position);
            if (item == null)
                return;

            ParamItem paramItem = (ParamItem) lvParamList.getItemAtPosition(1);
            paramItem.setValue(item.name);

            weatherAdapter.notifyDataSetChanged();

            // Countries are compared by name; picking a different one clears the province and its
            // row, while re-picking the same one keeps them.
            if (selectedCountry == null || !item.name.equals(selectedCountry.name)) {
                selectedCountry = item;
                selectedProvince = null;

                ParamItem paramProvinceItem = (ParamItem) lvParamList.getItemAtPosition(2);
                paramProvinceItem.setValue("");
                enableUpdateButton();
            }
            dialog.dismiss();
        });
        dialog.getWindow();
        dialog.show();
    }

    // Returns the text between <key> and </key> in the input line
    private String getValue(String input, String key) {
        String startKey = "<" + key + ">";
        String endKey = "</" + key + ">";
        // For "<name>France</name>" and key "name", startIndex is 0 + 6 = 6 and endIndex is 12,
        // giving "France".
        int startIndex = input.indexOf(startKey) + startKey.length();

        if (startIndex >= 0) {
            int endIndex = input.indexOf(endKey, startIndex);
            if (endIndex > 0)
                return input.substring(startIndex, endIndex);
            return input.substring(startIndex + 1);
        }
        return "";
    }

    /**
     * Fetches the chosen country's provinces into the shared provinces field, then shows a
     * filterable chooser on the main thread.
     */
    class GetProvinceTask extends AsyncTask<Country, Void, Integer> {
        @Override
        protected Integer doInBackground(Country... countries) {
            // Runs on a background thread; a null result from the service leads to the error
            // dialog in onPostExecute.
            provinces = WeatherService.getProvinces(countries[0]);
            return 1;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            if (resultCode == null)
                return;

            // The task can outlive the activity, so no dialog is built once it is finishing or
            // destroyed.
            if (isFinishing() || isDestroyed()) return;
            if (provinces == null) {
                AppUtil.showAlertDialog(WeatherSettingActivity.this, "CalendarDC", R.string.weather_provinces_error);
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(WeatherSettingActivity.this, R.style.CustomAlertDialogTheme);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_filter_list, null);
            builder.setView(view);
            EditText editText = view.findViewById(R.id.editTextFilter);
            ListView listView = view.findViewById(R.id.listViewValues);

            // The adapter uses the shared provinces list itself, not a copy.
            ArrayList<WeatherLocation> provinceList = provinces;
            ProvinceAdapter adapter = new ProvinceAdapter(WeatherSettingActivity.this, provinceList);
            listView.setAdapter(adapter);

            editText.addTextChangedListener(new TextWatcher() {
                private final Handler handler = new Handler(Looper.getMainLooper());
                private Runnable pendingFilter;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (pendingFilter != null) {
                        handler.removeCallbacks(pendingFilter);
                    }
                    // Same 250 ms debounce as the country chooser.
                    pendingFilter = () -> adapter.getFilter().filter(s.toString());
                    handler.postDelayed(pendingFilter, 250);
                }
            });

            builder.setTitle(getString(R.string.weather_province));
            AlertDialog dialog = builder.create();

            listView.setOnItemClickListener((parent, view1, position, id) -> {
                // The item comes from the adapter, so it matches the filtered view being shown.
                selectedProvince = adapter.getItem(position);
                ParamItem item = (ParamItem) lvParamList.getItemAtPosition(2);
                item.setValue(selectedProvince.getName());
                weatherAdapter.notifyDataSetChanged();
                // Choosing a province can complete the manual-mode requirements and enable the
                // button.
                enableUpdateButton();
                dialog.dismiss();
            });
            dialog.getWindow();
            dialog.show();
        }
    }

    private void openUnitChooser() {
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialogTheme);
            alertBuilder.setTitle(R.string.weather_unit_hint_short);
            new ApParamDao(this);
            // "F" preselects index 1; any other code, including empty, preselects Celsius at index
            // 0.
            int selectedUnitIndex = selectedUnit.equals("F") ? 1 : 0;
            SimpleListItemAdapter simpleListItemAdapter;
            simpleListItemAdapter = new SimpleListItemAdapter(this, unitItems, selectedUnitIndex);
            alertBuilder.setSingleChoiceItems(simpleListItemAdapter, selectedUnitIndex, (dialog, which) -> {
                // Maps the tapped index back to the stored code: 1 becomes "F", anything else "C".
                String selectedUnitCode = which == 1 ? "F" : "C";
                try {
                    ParamItem item = (ParamItem) lvParamList.getItemAtPosition(3);
                    item.setValue(getString(R.string.weather_current_unit, unitItems.get(which)));
                    weatherAdapter.notifyDataSetChanged();
                    selectedUnit = selectedUnitCode;
                    enableUpdateButton();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            });
            AlertDialog dialog = alertBuilder.create();
            dialog.getWindow();
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Leaves without saving; choices are written only by btnUpdate_OnClick.
     */
    public void btnCancel_click(View ignored) {
        onBackPressed();
    }
}
