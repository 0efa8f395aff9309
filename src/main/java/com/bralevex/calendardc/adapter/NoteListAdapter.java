/*
 * Shows notes in a list with their content, creation time, a sync-mark color, an optional check
 * button and a delete button. Tapping the check button toggles the bean's checked flag and redraws
 * that button in place. The delete button shows only on the deletable note whose id equals
 * deletableNoteId. Its confirm dialog deletes the note through NoteDao, removes it from this
 * adapter's list and from the list NoteManager returns, then refreshes the rows. setCheckable and
 * setDeletableNoteId take effect as rows are next drawn.
 */
package com.bralevex.calendardc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.Note;
import com.bralevex.calendardc.bean.NoteItemBean;
import com.bralevex.calendardc.business.NoteManager;
import com.bralevex.calendardc.db.NoteDao;
import com.bralevex.calendardc.ui.DialogButtonStyle;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppUtil;

import java.util.ArrayList;
import java.util.Locale;

public class NoteListAdapter extends ArrayAdapter<NoteItemBean> implements Filterable
{
  private Context context;
  private ArrayList<NoteItemBean> noteList;
  private boolean isCheckable = false;
  private Locale lang = null;
  /**
   * Starts at -1, so no delete button shows unless a note's id is -1.
   */
  private long deletableNoteId = -1;

  public NoteListAdapter(Context context, ArrayList<NoteItemBean> noteList)
  {
    super(context, R.layout.event_row_item, noteList);
    this.context = context;
    this.noteList = noteList;
    this.lang = context.getResources().getConfiguration().locale;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Views are recycled. Each visibility, background and listener below is set in both branches
    // so a reused row drops the previous note's state.
    if (convertView == null)
    {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.note_row_item, parent, false);
    }

    TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
    TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
    Button btnCheck = (Button) convertView.findViewById(R.id.btnCheck);
    Button btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
    TextView tvSync = (TextView) convertView.findViewById(R.id.tvSync);

    NoteItemBean note = noteList.get(position);
    tvContent.setText(note.getNote().getContent());
    tvTime.setText(note.getCreatedDateString());
    // A sync value of "1" gets the synced mark color, and any other value gets the unsynced color.
    if (note.getNote().getSync().equals("1"))
    {
      tvSync.setTextColor(AppParam.SYNC_MARK);
    }
    else
    {
      tvSync.setTextColor(AppParam.UNSYNC_MARK);
    }

    if (isCheckable)
    {
      btnCheck.setVisibility(Button.VISIBLE);
    }
    else
    {
      btnCheck.setVisibility(Button.GONE);
    }

    if (note.getChecked())
    {
      btnCheck.setBackgroundResource(R.drawable.radio_checked_24);
    }
    else
    {
      btnCheck.setBackgroundResource(R.drawable.radio_unchecked_gray_24);
    }

    // Rebound on each getView so the listener acts on the note now at this position, not one from
    // an earlier use of the view.
    btnCheck.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        btnCheck_onClick(btnCheck, note);
      }
    });

    // Both conditions must hold: the bean allows deletion and its note id matches the one set
    // through setDeletableNoteId.
    if (note.getDeletable() && note.getNote().getId() == this.deletableNoteId)
    {
      btnDelete.setVisibility(Button.VISIBLE);
    }
    else
    {
      btnDelete.setVisibility(Button.GONE);
    }

    btnDelete.setOnClickListener(v -> btnDelete_onClick(btnCheck,note));

    return convertView;
  }

  /**
   * Toggles the flag on the bean and redraws only this button, without notifying the adapter.
   */
  private void btnCheck_onClick(Button button, NoteItemBean bean)
  {
    bean.setChecked(!bean.getChecked());
    if (bean.getChecked())
    {
      button.setBackgroundResource(R.drawable.radio_checked_24);
    }
    else
    {
      button.setBackgroundResource(R.drawable.radio_unchecked_gray_24);
    }
  }

  private void btnDelete_onClick(Button button, NoteItemBean note)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    builder.setTitle("CalendarDC");
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        // A new DAO is opened for each confirmed delete and closed in finally, whether the delete
        // succeeds or fails.
        NoteDao noteDao = new NoteDao(context);
        try
        {
          noteDao.open();
          // A note with publicNoteId -1 goes through the single-note delete. A synced one is
          // marked deleted by id, for the next sync to delete it on the server.
          if (note.getNote().getPublicNoteId() == -1)
          {
            noteDao.delete(note.getNote());
          }
          else
          {
            ArrayList<Long> deletedList = new ArrayList<Long>();
            deletedList.add(note.getNote().getId());
            noteDao.deleteNotes(deletedList);
          }
          // Either way the note leaves this adapter and the list NoteManager returns.
          noteList.remove(note);
          // The first note with a matching id is removed from the returned list. The break stops
          // the for-each loop right after the removal, which it must, since going on iterating an
          // ArrayList after removing from it throws ConcurrentModificationException.
          ArrayList<Note> userNotes = NoteManager.getAppNoteList(context);
          for (Note userNote : userNotes)
          {
            if (userNote.getId() == note.getNote().getId())
            {
              userNotes.remove(userNote);
              break;
            }
          }
          notifyDataSetChanged();
        }
        catch (Exception e)
        {
          // Any failure from opening, deleting or list updates shows an alert with the exception
          // message appended. In that case notifyDataSetChanged is not reached.
          AppUtil.showAlertDialog(context, "CalendarDC", NoteListAdapter.this.context.getString(R.string.main_delete_notes_error) + e.getMessage());
        }
        finally
        {
          noteDao.close();
        }
      }
    });
    builder.setMessage(this.context.getString(R.string.main_delete_selected_note));
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        dialog.cancel();
      }
    });

    AlertDialog dialog = builder.create();
    dialog.setOnShowListener(new DialogButtonStyle(dialog));
    dialog.show();
  }

  /**
   * Controls whether check buttons are visible on rows drawn after the call.
   */
  public void setCheckable(boolean flag)
  {
    this.isCheckable = flag;
  }

  /**
   * Picks the one note id whose row may show the delete button. Pass -1 to show it on none, unless
   * a note's id is -1.
   */
  public void setDeletableNoteId(long id)
  {
    this.deletableNoteId = id;
  }

  public long getDeletableNoteId()
  {
    return this.deletableNoteId;
  }
}
