/*
 * Binds ContactRowBean items to selectable contact rows. Each call inflates a new row and fills in
 * the name, a multi-line info text, a photo or a default drawable, and a checkbox that mirrors the
 * bean's check flag. The checkbox click handler writes the toggled state back into the bean held
 * in the shared list, so the selection is stored in the data and not only in the view. The row
 * position is stored as the checkbox's view id, and the handler uses it to find its bean.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.ContactRowBean;

import java.util.ArrayList;

public class ContactListAdapter extends ArrayAdapter<ContactRowBean> {
	private final Context context;
	private final ArrayList<ContactRowBean> list;
	private boolean mblnIsActionShow = false;
	
	
	public ContactListAdapter(Context context,
			ArrayList<ContactRowBean> list) {
		super(context, R.layout.event_row_item, list);
		this.context = context;
		this.list = list;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.contact_row, parent, false);
		TextView tvItem = (TextView) rowView.findViewById(R.id.tvPersonName);
		TextView tvContacrInfo = (TextView) rowView.findViewById(R.id.tvPersonInfor);
		CheckBox chkPersonCheck = (CheckBox) rowView.findViewById(R.id.chkPersonCheck);
		ImageView imgPerson = (ImageView) rowView.findViewById(R.id.imgPerson);
		
		ContactRowBean bean = list.get(position);
		
		tvItem.setText(bean.getPerson().getName());
		StringBuffer strBufInfo = new StringBuffer();
		// Mobile, email and birthday are each added only when non-null and non-empty, and a
		// newline goes in front only if text already precedes it. For example, no mobile, email E
		// and birthday B gives "E\nB".
		if(bean.getPerson().getMobile()!=null && !bean.getPerson().getMobile().equals(""))
			strBufInfo.append(bean.getPerson().getMobile());
		if(bean.getPerson().getEmail()!=null && !bean.getPerson().getEmail().equals("")){
			if(strBufInfo.length()>0)
				strBufInfo.append("\n");
			strBufInfo.append(bean.getPerson().getEmail());
		}
		if(bean.getPerson().getBirthday()!=null && !bean.getPerson().getBirthday().equals("")){
			if(strBufInfo.length()>0)
				strBufInfo.append("\n");
			strBufInfo.append(bean.getPerson().getBirthday());
		}
		
		tvContacrInfo.setText(strBufInfo.toString());
		// A contact without a bitmap falls back to the bundled contact drawable.
		if(bean.getPerson().getImage()!=null){
			imgPerson.setImageBitmap(bean.getPerson().getImage());
		}else{
			imgPerson.setImageResource(R.drawable.contact);
		}
		chkPersonCheck.setChecked(bean.isCheck());
		// The position replaces the checkbox's id so the click handler below can map the clicked
		// box back to list.get(position).
		chkPersonCheck.setId(position);
		chkPersonCheck.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				int id = checkBox.getId();
				ContactRowBean obj = list.get(id);
				// The toggle is based on the bean's stored flag, not on the box's own state, so
				// both end up holding the bean's new value.
				if(obj.isCheck()){
					checkBox.setChecked(false);
					obj.setCheck(false);
				}else{
					checkBox.setChecked(true);
					obj.setCheck(true);
				}
			}
		});
		return rowView;
	}

	public boolean isActionShow(){
		return mblnIsActionShow;
	}
}
