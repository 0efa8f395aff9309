/*
 * Shows which guests joined one of the user's events. onCreate fills the header from the launching
 * intent, looks up the local event through EventManager and then starts LoadingTask. On a
 * background thread, the task posts the owner's email and the event's server id to the
 * joined-users endpoint. It turns each entry of the reply's "list" array into a ContactRowBean. On
 * the main thread, onPostExecute hands those rows to AcceptedEventAdapter, shows a toast when the
 * result is null, or shows the no-response text when the list is empty.
 */
package com.bralevex.calendardc;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevex.calendardc.adapter.AcceptedEventAdapter;
import com.bralevex.calendardc.bean.Contact;
import com.bralevex.calendardc.bean.ContactRowBean;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Guests who accepted an event the user invited them to. EventViewActivity passes the owner's
 * "user_email", the event's "content", its "time" description (markup) and "local_event_id"; the
 * guests who joined come from the server by the event's server id. An event never synchronized
 * (server id -1) has none.
 */
public class AcceptedEventActivity extends RootActivity implements View.OnClickListener {
    private static final String TAG = "AcceptedEventActivity";
    /**
     * LoadingTask posts the form fields "email" and "event_id" to this endpoint.
     */
    private static final String URL_ACCEPTED_LIST = "https://calendar-host.example/api/get_joined_users.php";

    private Button btnClose;
    private ListView lvList;
    private TextView tvNoResponse;
    private String email;
    private DateEvent event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accepted_event_activity);

        btnClose = findViewById(R.id.btnClose);
        lvList = findViewById(R.id.lvList);
        tvNoResponse = findViewById(R.id.tvNoResponse);
        TextView tvContent = findViewById(R.id.tvContent);
        TextView tvTime = findViewById(R.id.tvTime);

        btnClose.setOnClickListener(this);
        tvContent.setText(getIntent().getStringExtra("content"));
        tvTime.setText(Html.fromHtml(getIntent().getStringExtra("time"), Html.FROM_HTML_MODE_LEGACY));
        email = getIntent().getStringExtra("user_email");
        // Integer.parseInt throws here, before the task starts, when "local_event_id" is missing
        // or not numeric. A null event is handled later, in doInBackground.
        event = EventManager.getEvent(Integer.parseInt(getIntent().getStringExtra("local_event_id")));

        // The task reads email and event, so both must be set before execute runs.
        new LoadingTask().execute(URL_ACCEPTED_LIST);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnClose)) {
            onBackPressed();
        }
    }

    class LoadingTask extends AsyncTask<String, Void, ArrayList<ContactRowBean>> {
        @Override
        protected ArrayList<ContactRowBean> doInBackground(String... urls) {
            ArrayList<ContactRowBean> list = new ArrayList<>();
            // This returns an empty list rather than null, so onPostExecute shows the no-response
            // text instead of the error toast.
            if (event == null || event.intEventId == -1) return list;
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("event_id", String.valueOf(event.intEventId));
                // Invalid JSON or a reply without a "list" array throws a JSONException, and the
                // catch below turns that into a null result.
                JSONArray users = new JSONObject(AppUtil.postContent(urls[0], params)).getJSONArray("list");
                for (int i = 0; i < users.length(); i++) {
                    JSONObject user = users.getJSONObject(i);
                    Contact person = new Contact();
                    person.setEmail(user.optString("email"));
                    // optString falls back to the email only when the entry has no "name" key. A
                    // missing "email" key gives an empty string.
                    person.setName(user.optString("name", person.getEmail()));
                    person.setMobile(user.optString("mobile"));
                    // The adapter shows this field beside the guest: the time the guest joined.
                    person.setBirthday(user.optString("time"));
                    ContactRowBean row = new ContactRowBean();
                    row.setPerson(person);
                    list.add(row);
                }
            } catch (Exception e) {
                Log.i(TAG, e.toString());
                // A null result tells onPostExecute that the request or the parsing failed.
                return null;
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactRowBean> list) {
            if (list == null) {
                Toast.makeText(AcceptedEventActivity.this, R.string.can_not_get_data, Toast.LENGTH_LONG).show();
                return;
            }
            lvList.setAdapter(new AcceptedEventAdapter(AcceptedEventActivity.this, list));
            tvNoResponse.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
