package com.bralevex.calendardc.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevex.calendardc.R;

/**
 * Shows toasts using the app's custom_toast layout instead of the platform style.
 */
public class Toasty {
    //Make Toast with message and length
    public static void show(Activity activity, String msg, int length){

        LayoutInflater inflater = activity.getLayoutInflater();

        //Create View from custom toast layout
        View toastLayout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) activity.findViewById(R.id.custom_toast_container));

        //set text message
        TextView text = (TextView) toastLayout.findViewById(R.id.toast_text);
        text.setText(msg);

        //Make toast and set its view to the custom layout
        Toast toast = new Toast(activity.getApplicationContext());
        // length goes straight to Toast.setDuration, so callers pass Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(length);

        int offsetX = 0;
        // Offsets are raw pixels, so the toast sits 150 px below the top edge whatever the screen
        // density.
        int offsetY = 150;
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, offsetX, offsetY);

        toast.setView(toastLayout);

        //Show the toast
        toast.show();
    }

    //Make Toast with RESOURCE message and length
    public static void show(Activity activity, int resid, int length){
        // toString drops any styling the resource text carries.
        String msg = activity.getText(resid).toString();
        show(activity, msg, length);
    }
}
