package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bralevex.calendardc.bean.Contact;
import com.bralevex.calendardc.bean.ContactRowBean;

import java.util.ArrayList;

/**
 * Contact adapter for autocomplete. Rows show name and mobile, and getItem yields the text that
 * gets inserted.
 */
public class ListItemAdapter extends BaseAdapter implements Filterable
{
  Context context;

  ArrayList<ContactRowBean> listItems;
  ArrayList<ContactRowBean> suggestions = new ArrayList<>();
  ArrayList<ContactRowBean> filteredItems;

  LayoutInflater inflter;
  
  private Filter filter = new CustomFilter(); 

  public ListItemAdapter(ArrayList<ContactRowBean> listItems, Context context)
  {
    this.listItems = listItems;
    this.filteredItems = listItems;
    this.context = context;
    inflter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount()
  {
    return filteredItems.size();
  }
  
  @Override
  public Object getItem(int position)
  {
    Contact person = filteredItems.get(position).getPerson();
    // For example, name "An" and mobile "0901" give "<An> 0901".
    return ("<" + person.getName() + "> " + person.getMobile());
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }
  
  @Override
  public View getView(int position, View view, ViewGroup parent)
  {
    // A new two-line row is inflated on every call. The passed view is not reused.
    view = inflter.inflate(android.R.layout.simple_list_item_2, null);
    TextView text1 = (TextView) view.findViewById(android.R.id.text1);
    TextView text2 = (TextView) view.findViewById(android.R.id.text2);
    text1.setText(filteredItems.get(position).getPerson().getName());
    text2.setText(filteredItems.get(position).getPerson().getMobile());
    return view;
  }
  
  @Override
  public Filter getFilter()
  {
    return filter;
  }
  
  private class CustomFilter extends Filter
  {
    protected FilterResults performFiltering(CharSequence constraint)
    {
      // The same suggestions list is cleared and refilled on each run and a copy of it is handed
      // out as the result.
      suggestions.clear();
      Log.d("FILTERRES", listItems.size() + ", " + constraint);

      if (listItems != null && constraint != null) // Check if the Original List and Constraint aren't null.
      {
        for (int i = 0; i < listItems.size(); i++)
        {
          Contact person = listItems.get(i).getPerson();
          // A contact matches when its lowercased name contains the lowercased constraint or its
          // mobile contains the constraint as typed.
          if (person.getName().toLowerCase().contains(constraint.toString().toLowerCase()) || person.getMobile().contains(constraint)) // Compare item in original list if it contains constraints.
          {
            suggestions.add(listItems.get(i)); // If TRUE add item in Suggestions.
          }
        }
      }
      FilterResults results = new FilterResults();
      results.values = new ArrayList<>(suggestions);
      results.count = suggestions.size();

      return results;
    }

    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results)
    {
      // Shows the filtered list and notifies observers.
      filteredItems = (ArrayList<ContactRowBean>) results.values;
      if (results.count > 0)
      {
        notifyDataSetChanged();
      }
      else
      {
        notifyDataSetInvalidated();
      }
    }
  }
}
