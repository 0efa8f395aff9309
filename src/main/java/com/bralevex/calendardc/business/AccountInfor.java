/*
 * Reads and writes the user's account (email, username, code, image URL) in AppProperties under
 * fixed keys. Reads call AppProperties.init(context) first, while writes put their setValue calls
 * between AppProperties.open() and a commit() in a finally block. save also fetches a profile
 * image URL over HTTP for Gmail addresses, then publishes the bean in the static AppMain.account,
 * which checkRegistered reads.
 */
package com.bralevex.calendardc.business;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.bralevex.calendardc.bean.AccountBean;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AccountInfor {

    /**
     * Used both for AccountManager lookups and for AppProperties.init.
     */
    private Context context;
    public AccountInfor(Context context) {
        this.context = context;
    }

    public AccountBean initDefaultAccount() {
        // Only the email is filled: the first Google account, with "" passed as the fallback when
        // getDefaultEmail returns null.
        AccountBean account = new AccountBean();
        account.setEmail(StringUtil.nvl(getDefaultEmail(), ""));
        return account;
    }

    public AccountBean getAccount() {
        AccountBean account = new AccountBean();

        try {
            // Any failure while loading or reading is logged, and a bean with whatever fields were
            // already set is returned.
            AppProperties.init(context);

            account.setEmail(AppProperties.getValue("email"));
            account.setUsername(AppProperties.getValue("username"));
            account.setCode(AppProperties.getValue("code"));
            account.setImageUrl(AppProperties.getValue("image_url"));
        } catch (Exception ex) {
            Log.e("get account", ex.toString());
        }

        return account;
    }

    /**
     * The phone's Google account, or null when the app sees none.
     */
    public String getDefaultEmail()
    {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        // Takes the first account in the order AccountManager returns them.
        return accounts.length > 0 ? accounts[0].name : null;
    }

    public void save(AccountBean account) throws Exception {
        try {
            // commit in the finally block runs even when a setValue throws, and that exception
            // still reaches the caller.
            AppProperties.open();

            AppProperties.setValue("email", account.getEmail());
            AppProperties.setValue("username", account.getUsername());

            AppProperties.setValue("code", account.getCode());

            //lay image path
            try {
                if (account.getEmail().toLowerCase().endsWith("@gmail.com")) {
                    HttpClient httpclient = new DefaultHttpClient();
                    InputStream instream = null;
                    try {
                        HttpPost httppost = new HttpPost("https://regapp.example/regapp/get_google_account_img_path.php");
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                        nameValuePairs.add(new BasicNameValuePair("app_account", account.getEmail()));
                        nameValuePairs.add(new BasicNameValuePair("os_name", "android"));
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity entity = response.getEntity();
                        instream = entity.getContent();
                        // The whole response body is stored as the image URL, without checking it.
                        String imageUrl = AppUtil.inputStreamAsString(instream);

                        AppProperties.setValue("image_url", imageUrl);
                    } finally {
                        // Nested finally blocks shut the connection manager down even if closing
                        // the stream throws.
                        try {
                            if (instream != null) {
                                instream.close();
                            }
                        } finally {
                            httpclient.getConnectionManager().shutdown();
                        }
                    }
                } else {
                    AppProperties.setValue("image_url", "");
                }
            } catch (Exception ex) {
                // Any lookup failure leaves image_url empty, but the email, username and code are
                // still saved and committed.
                AppProperties.setValue("image_url", "");
            }

            // Set only after the values are written, so checkRegistered sees the saved account
            // without reloading it.
            AppMain.account = account;

        } finally {
            AppProperties.commit();
        }

    }

    public void saveImageUrl(String imageUrl) {
        try {
            AppProperties.open();
            AppProperties.setValue("image_url", imageUrl);
        } finally {
            AppProperties.commit();
        }
    }

    public static boolean checkRegistered(Context context) {
        boolean registered = true;

        // Loads the stored account only when no account is held in AppMain yet.
        if (AppMain.account == null) {
            AppProperties.init(context);
            AppMain.init(context);
        }

        AccountBean account = AppMain.account;
        // Unregistered only when both the email and the code are empty: for example, email "" with
        // code "x" still counts as registered.
        if (account.getEmail().equals("") && account.getCode().equals("")) {
            registered = false;
        }
        return registered;
    }


}
