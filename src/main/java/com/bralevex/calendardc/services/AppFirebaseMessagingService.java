/*
 * Handles push messages and token refreshes. A message with data fields is mapped onto a DateEvent
 * and passed to the alarm receiver's notification builder. A message with a notification part is
 * shown as a local notification, and one message can take both paths. A new token is posted with
 * the Wi-Fi MAC and account email to a server whose address is decrypted at run time. The MAC and
 * token are saved to app properties only when the server's result is "1".
 */
package com.bralevex.calendardc.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bralevex.calendardc.AlarmEventReceiver;
import com.bralevex.calendardc.GlobalApp;
import com.bralevex.calendardc.MainActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DESedeEncrypter;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.ImageUtil;
import com.bralevex.calendardc.util.NumberUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "AppFirebaseMessagingSrv";
    private static String CHANNEL_ID = "calendardc_notification_chanel";
    /**
     * Picked once per service instance in 0..9999, so every notification from one instance reuses
     * one id and replaces the previous one.
     */
    private final int ONGOING_NOTIFICATION_ID = (int)(Math.random() * (10000));

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Map<String,String> dataMap=remoteMessage.getData();
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            EventManager.savePublicLog("Message data payload: " + remoteMessage.getData());

            String strTitle, strContent, strTime,strEventId, strCategoryUuid;

            strTitle = dataMap.get("title");
            strContent = dataMap.get("message");
            strTime = dataMap.get("time");
            strEventId = dataMap.get("event_id");
            strCategoryUuid = dataMap.get("category_uuid");

            // Title, message, time and category come straight from the data map and are null when
            // a key is absent.
            final DateEvent ev = new DateEvent();
            ev.strTime = strTime;
            ev.category_uuid = strCategoryUuid;
            ev.strContent = strContent;
            // A missing or non-numeric "event_id" keeps the default -1.
            ev.intEventId = NumberUtil.parseInt(strEventId, -1);

            // The date passed is DateUtil.today(); strTime travels only inside the event.
            AlarmEventReceiver.generateCompatNotification(this, DateUtil.today(), ev, strTitle, strContent);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            EventManager.savePublicLog("Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage);
        }

        // scheduleJob only logs the synchronising flag, and it runs for every message, with or
        // without a payload.
        scheduleJob();
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // FCM registration token to your app server.
        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
        Log.i("scheduleJob", "Start sync with server:" + GlobalApp.gblnIsSynchronizing);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Persist token to the app server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        String strwifiMAC = AppUtil.getWifiMAC(getApplicationContext());
        // Without a MAC nothing is posted or saved, so the new token goes unregistered.
        if (strwifiMAC == null)
            return;

        // The arguments are positional: SyncDeviceTask reads index 0 as the MAC, 1 as the token
        // and 2 as the email.
        new SyncDeviceTask().execute(strwifiMAC, token, new AccountInfor(this).getAccount().getEmail());
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param message FCM message body received.
     */
    private void sendNotification(RemoteMessage message) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A tap opens MainActivity with CLEAR_TOP, which removes activities above an existing
        // instance. FLAG_ONE_SHOT lets the pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getPackageName();

        String strTitle = message.getNotification().getTitle();

        NotificationCompat.Builder notificationBuilder;

        // A missing body or one shorter than 40 characters gets the plain one-line layout. Longer
        // bodies add a 64x64 large icon and BigTextStyle so the full text can be expanded.
        if (message.getNotification().getBody() == null || message.getNotification().getBody().length() < 40) {
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setColor(ContextCompat.getColor(this, R.color.header_activity))
                    .setSmallIcon(R.drawable.bell_red_48)
                    .setContentTitle(StringUtil.nvl(message.getNotification().getTitle(), getString(R.string.event)))
                    .setContentText(message.getNotification().getBody())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

        } else {
            Bitmap bm = ImageUtil.getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.avatar), 64, 64);
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setColor(ContextCompat.getColor(this, R.color.header_activity))
                    .setSmallIcon(R.drawable.bell_red_48)
                    .setContentTitle(StringUtil.nvl(message.getNotification().getTitle(), getString(R.string.event)))
                    .setContentText(message.getNotification().getBody())
                    .setAutoCancel(true)
                    .setLargeIcon(bm)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getNotification().getBody()))
                    .setContentIntent(pendingIntent);
        }


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 a notification needs a channel, so the channel is created before
            // notify. For an already existing id the system keeps the channel's importance.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "CalendarDC",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(message.getNotification().getBody());
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(CHANNEL_ID);
        }
        // Priority takes effect before Android 8.0; on newer versions the channel importance
        // governs.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        notificationManager.notify(ONGOING_NOTIFICATION_ID, notificationBuilder.build());
    }

    //---Random number

    public static int getRandomNumber() {
        // Returns a value in 0..99999 from a new Random built on each call.
        Random numRandom = new Random();
        return numRandom.nextInt(100000);
    }
    @Override
    public void onDeletedMessages() {
        Log.d(TAG, "Deleted messages.");
    }

    /**
     * Runs the registration POST off the main thread and saves the outcome on it. mac and token
     * are kept in fields so onPostExecute stores the same pair that was sent.
     */
    private class SyncDeviceTask extends AsyncTask<String, String, String> {
        private String mac, token;
        @Override
        protected String doInBackground(String... arg) {
            try {
                mac = arg[0];
                token = arg[1];

                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("device_id", mac);
                postData.put("token", token);
                postData.put("user_email", arg[2]);
                postData.put("app_type", "android");

                // The endpoint address is kept encrypted and decrypted on each call. The reply
                // must be JSON with a "result" string.
                String response = AppUtil.postContent(DESedeEncrypter.getInstance()
                        .decrypt("Dk1EAAfOjfzejBEtFPlshOSI9pFicGwXsxL2d+4YJBQ1zictppNdCt9tLJ4Vu9tjNsZ4gH5z9vAv\nqQU3vzwKILzkCdFjaGJG"),
                        postData);
                JSONObject jObj = new JSONObject(response);
                String result = jObj.getString("result");
                // Any other result, a missing key, malformed JSON or a network error leads to
                // null, so nothing is stored.
                if (result.equals("1")) {
                    return "1";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) return;

            // The properties must be initialised and opened before setValue; commit writes both
            // values together.
            AppProperties.init(AppFirebaseMessagingService.this);
            AppProperties.open();
            AppProperties.setValue("device_id", mac);
            AppProperties.setValue("device_token", token);
            AppProperties.commit();
        }
    }
}
