/*
 * Renders ParamItem rows, recycling views through a ViewHolder stored as the row's tag. Each row
 * shows the title and, when present, the value. The checkbox is shown or hidden but is given no
 * checked state or click handling here.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.ParamItem;

import java.util.ArrayList;

public class WeatherListAdapter extends ArrayAdapter<ParamItem> {
    private final Context context;
    private final ArrayList<ParamItem> paramList;
    private final LayoutInflater inflater;

    // ViewHolder pattern for optimal ListView performance
    private static class ViewHolder {
        final TextView tvTitle;
        final TextView tvValue;
        final CheckBox chkAction;

        ViewHolder(View convertView) {
            this.tvTitle = convertView.findViewById(R.id.tvTitle);
            this.tvValue = convertView.findViewById(R.id.tvValue);
            this.chkAction = convertView.findViewById(R.id.chkAction);
        }
    }

    public WeatherListAdapter(Context context, ArrayList<ParamItem> paramList) {
        super(context, R.layout.event_row_item, paramList);
        this.context = context;
        this.paramList = paramList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // Inflating against the parent without attaching applies the layout's own parameters.
            // The new holder is stored in the tag so later reuse can fetch it.
            convertView = inflater.inflate(R.layout.param_select_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ParamItem item = getItem(position);
        // A null item returns the row untouched, so a recycled row would still show its previous
        // content.
        if (item == null) {
            return convertView;
        }

        // Set title
        viewHolder.tvTitle.setText(item.getTitle());

        // Set value with null-safe check
        String value = item.getValue();
        if (value != null && !value.isEmpty()) {
            // VISIBLE must be set again because a recycled row may have been hidden by an earlier
            // empty value.
            viewHolder.tvValue.setVisibility(View.VISIBLE);
            viewHolder.tvValue.setText(value);
        } else {
            viewHolder.tvValue.setVisibility(View.GONE);
        }

        // Set checkbox visibility
        viewHolder.chkAction.setVisibility(item.isHasCheckBox() ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }
}
