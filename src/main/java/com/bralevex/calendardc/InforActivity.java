/*
 * Shows the about screen. It fills the installed version name from the package manager into the
 * app_version string, and shows the app_version_full text when the account is registered. The
 * cancel button just goes back.
 */
package com.bralevex.calendardc;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralevex.calendardc.business.AccountInfor;

public class InforActivity extends RootActivity {
    private TextView txtVersion = null;
    int onStartCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infor_activity);
        TextView tvAppVersion = (TextView) findViewById(R.id.tvAppVersion);
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            tvAppVersion.setText(getString(R.string.app_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (AccountInfor.checkRegistered(this)) {
            txtVersion.setText(R.string.app_version_full);
        }
    }

    public void btnCancel_click(View v) {
        onBackPressed();
    }

}
