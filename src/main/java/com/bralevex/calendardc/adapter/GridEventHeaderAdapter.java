/*
 * Turns a list of VietDate values into header cells, one per position, each showing the solar day,
 * the solar month and the lunar day. A fresh view is inflated on every getView call, so
 * convertView is never reused, and the context must be an Activity to supply the inflater.
 */
package com.bralevex.calendardc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.VietDate;

import java.util.Calendar;
import java.util.List;

public class GridEventHeaderAdapter extends ArrayAdapter<VietDate> {
    private Context context;
    private int layoutId = R.layout.header_col_event_table;
    public List<VietDate> dateList;

    public GridEventHeaderAdapter(Context context, List<VietDate> dateList) {
        super(context, R.layout.header_col_event_table, dateList);
        this.context = context;
        this.dateList = dateList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View rowView = inflater.inflate(layoutId, parent, false);

        TextView tvSolarDate = (TextView) rowView.findViewById(R.id.tvSolarDate);
        TextView tvSolarMonth = (TextView) rowView.findViewById(R.id.tvSolarMonth);
        TextView tvLunarDate = (TextView) rowView.findViewById(R.id.tvLunarDate);

        Calendar calendar = Calendar.getInstance();
        VietDate vietDate = dateList.get(position);
        // The solar fields come from a new Calendar on each call; Calendar.MONTH counts from 0,
        // hence the + 1, so a January date shows "1".
        calendar.setTime(vietDate.getSolarDate());
        tvSolarDate.setText(calendar.get(Calendar.DATE) + "");
        tvSolarMonth.setText((calendar.get(Calendar.MONTH) + 1) + "");
        tvLunarDate.setText(vietDate.getLunarDate().iDate + "");

        return rowView;
    }
}
