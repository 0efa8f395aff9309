/*
 * Shows strings in black in the platform's simple_list_item_1 layout. Each row gets its own click
 * listener that passes the row's position on to the OnItemClickListener of the ListView that owns
 * the adapter.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SimpleListViewAdapter extends ArrayAdapter {
    private LayoutInflater mInflater;
    private  ListView mOwningListView;
    private Context context;
    private List<String> objects;
    
    public SimpleListViewAdapter(final Context context, final List<String> objects, final ListView owningListView){
        super(context, android.R.layout.simple_list_item_1, objects);
        
        mInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        this.mOwningListView = owningListView;
        this.context = context;
        // This is the same list handed to the base class, so the text shown in getView matches the
        // adapter's items.
        this.objects = objects;
        
        
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        final View your_custom_view = mInflater.inflate(
                android.R.layout.simple_list_item_1, null);
 
        TextView text = (TextView) your_custom_view.findViewById(android.R.id.text1);
        text.setText(objects.get(position));
        text.setTextColor(Color.BLACK);
        // The click is handled on the row view itself and forwarded to the owning ListView. That
        // ListView must already have an OnItemClickListener when a row is tapped, or the forwarded
        // call fails on null.
        your_custom_view.setOnClickListener(new View.OnClickListener(){
 
            @Override
            public void onClick(View v){
                // For an ArrayAdapter, getItemId returns the position, so the listener receives
                // the position twice.
                mOwningListView.getOnItemClickListener().onItemClick(
                        mOwningListView, v, position, getItemId(position));
            }
        });
 
        return your_custom_view;
    }
}
