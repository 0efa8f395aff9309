/*
 * Lets the user create, edit or delete a single note and reports the outcome to the calling
 * activity through the result intent. onCreate uses the "note_id" extra to load the note from
 * NoteDao, or hides the delete button when the id is -1. The save, delete and cancel handlers then
 * set either RESULT_OK with "note_action", "note_id" and "note" extras, or RESULT_CANCELED, before
 * leaving. The loaded note and its original text are kept in fields, so save can choose between
 * insert and update and decide whether to refresh the position. The copy and paste buttons work on
 * the system clipboard.
 */
package com.bralevex.calendardc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.RootActivity;
import com.bralevex.calendardc.bean.Note;
import com.bralevex.calendardc.db.NoteDao;
import com.bralevex.calendardc.ui.DialogButtonStyle;
import com.bralevex.calendardc.util.AppUtil;

import java.util.Date;

public class NoteEditorActivity extends RootActivity {
    // Property members.
    private EditText edContent;
    private ImageView btnCopy;
    private ImageView btnDelete;
    private ImageView btnPaste;
    /**
     * Null until a stored note is loaded; for a new note it stays null until the first save builds
     * one.
     */
    private Note note = null;
    /**
     * Tint shared by the copy, delete and paste icons.
     */
    private static final int ACTIVE_COLOR = Color.parseColor("#ff6b6b");
    /**
     * The text as loaded from the database; save compares the edited text with it to decide
     * whether the note's position is refreshed.
     */
    private String oldContent = "";

    /**
     * Initial activity.
     *
     * @param savedInstanceState specifies the saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.note_editor_activity);

            edContent = (EditText) findViewById(R.id.edContent);
            btnCopy = (ImageView) findViewById(R.id.btnCopy);
            btnPaste = (ImageView) findViewById(R.id.btnPaste);
            btnDelete = (ImageView) findViewById(R.id.btnDelete);

            // Receive intent into activity by the following methods : getIntent().
            Intent intentParent = getIntent();
            // Get the note id passed by the caller (-1 for a new note).
            long longId = (Long) intentParent.getSerializableExtra("note_id");
            // -1 marks a new note, so there is nothing to load and nothing to delete.
            if (longId != -1) {
                // Get data from SQL.
                NoteDao noteDao = new NoteDao(this.getApplicationContext());
                noteDao.open();
                this.note = noteDao.search(longId);
                noteDao.close();
                // If the search returns no note, the editor stays empty and note stays null, so a
                // later save inserts a fresh note.
                if (this.note != null) {
                    this.oldContent = this.note.getContent();
                    this.edContent.setText(this.note.getContent());
                }
            }
            else {
                btnDelete.setVisibility(View.GONE);
            }

            btnCopy.setColorFilter(ACTIVE_COLOR);
            btnDelete.setColorFilter(ACTIVE_COLOR);
            btnPaste.setColorFilter(ACTIVE_COLOR);

            ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Hides paste only when the clipboard holds empty text; if reading fails (no clip or
            // no text), the exception is swallowed and the button stays visible.
            try {
                String clipData = clipBoard.getPrimaryClip().getItemAt(0).getText().toString();
                if (clipData.isEmpty()) {
                    btnPaste.setVisibility(View.GONE);
                }
            }
            catch (Exception ex) { }
        }
        catch (Exception ex) {
            Toast.makeText(this, getString(R.string.error00014), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static, so the two-second guard is shared by every editor instance in the process.
     */
    private static long mLastClickTime = 0;
    public void btnSave_click(View view) {
        // Debounce: a click at 10,000 ms after one at 8,500 ms gives 1,500 < 2,000 and is ignored,
        // so a double tap cannot save twice.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2 * 1000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        // Insert or update data in SQL.
        NoteDao noteDao = new NoteDao(this.getApplicationContext());
        try {
            Intent intent = new Intent();
            if (this.note == null) {
                // Defaults for a note not yet stored: a position from the current time, a pale
                // yellow background, black text and a uuid from AppUtil.getUUID.
                this.note = new Note();
                this.note.setPosition(this.getPosition());
                this.note.setBackColor(Color.argb(255, 255, 255, 192)); //PaleYellow
                this.note.setForeColor(Color.BLACK);
                this.note.setUuid(AppUtil.getUUID(this));
            }
            // Every save, whether insert or update, marks the note as not yet synchronised.
            this.note.setSync("0");
            this.note.setContent(edContent.getText().toString().trim());
            noteDao.open();

            // An id of -1 means the note has not been stored yet; the other branch updates an
            // existing row.
            if (this.note.getId() == -1) {
                /* Filter all whitespace characters like "\r\n\t". */
                if (this.note.getContent().trim().isEmpty())
                {
                    // Saving an empty new note is treated as cancel; the finally block still
                    // closes the DAO opened above.
                    btnCancel_click(null);
                    return;
                }
                noteDao.insert(this.note);
                intent.putExtra("note_action", "create");
            }
            else {
                /* Filter all whitespace characters like "\r\n\t". */
                if (this.note.getContent().trim().isEmpty())
                {
                    // Clearing an existing note's text becomes a delete request, which asks for
                    // confirmation instead of storing an empty note.
                    btnDelete_click(null);
                    return;
                }
                if (!this.oldContent.equals(this.note.getContent())) {
                    // Only a real change of text moves the note's position to now; a save without
                    // changes keeps its place.
                    this.note.setPosition(this.getPosition());
                }
                noteDao.updateContent(this.note);
                intent.putExtra("note_action", "update");
            }
            intent.putExtra("note_id", this.note.getId());
            intent.putExtra("note", this.note);
            hideKeyInput();
            setResult(Activity.RESULT_OK, intent);
            // Leaving through onBackPressed after setResult lets the caller receive the result
            // intent.
            onBackPressed();
        }
        catch (Exception ex) {
            AppUtil.showAlertDialog(NoteEditorActivity.this, "CalendarDC", getString(R.string.error00015) + ":" + ex.getMessage());
        }
        finally {
            noteDao.close();
        }
    }

    public void btnDelete_click(View view) {
        // Confirmation dialog; only the positive button touches the database.
        AlertDialog.Builder showDialog = new AlertDialog.Builder(this, 5);
        showDialog.setTitle("CalendarDC");
        showDialog.setCancelable(true);
        showDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                NoteDao noteDao = new NoteDao(NoteEditorActivity.this);
                try {
                    noteDao.open();
                    // Removes the note held in the field and hands it back with action "delete" so
                    // the caller can drop it.
                    noteDao.delete(NoteEditorActivity.this.note);
                    Intent intent = new Intent();
                    intent.putExtra("note_action", "delete");
                    intent.putExtra("note_id", NoteEditorActivity.this.note.getId());
                    intent.putExtra("note", NoteEditorActivity.this.note);
                    NoteEditorActivity.this.setResult(Activity.RESULT_OK, intent);
                    hideKeyInput();
                    NoteEditorActivity.this.onBackPressed();
                }
                catch (Exception ex) {
                    AppUtil.showAlertDialog(NoteEditorActivity.this, "CalendarDC", NoteEditorActivity.this.getString(R.string.error00014) + "(" + ex.getMessage() + ")");
                }
                finally {
                    noteDao.close();
                }
            }
        });
        showDialog.setMessage(getString(R.string.main_delete_note));
        showDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = showDialog.create();
        // DialogButtonStyle is applied once the dialog is shown.
        dialog.setOnShowListener(new DialogButtonStyle(dialog));
        dialog.show();
    }

    public void btnCopy_click(View view) {
        try {
            String content = edContent.getText().toString();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the full editor text, not just the selection.
            ClipData clip = ClipData.newPlainText("User Input", content);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex) { }
    }

    public void btnPaste_click(View view) {
        ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            // A missing clip or item throws here, and the paste is silently skipped.
            CharSequence clipData = clipBoard.getPrimaryClip().getItemAt(0).getText();
            String content = edContent.getText().toString();
            // Replaces the selection with the clip text: "abcdef" with selection 2..4 and clip
            // "XY" becomes "ab" + "XY" + "ef" = "abXYef". With no selection, start equals end and
            // the text is inserted at the cursor.
            String lftContent = content.substring(0, edContent.getSelectionStart());
            String rgtContent = content.substring(edContent.getSelectionEnd());
            lftContent += clipData.toString();
            content = lftContent + rgtContent;
            edContent.setText(content);
        }
        catch (Exception ex) { }
    }

    /**
     * Seconds since the epoch, used as the note's position: 1,700,000,000,500 ms gives
     * 1,700,000,000.
     */
    private static long getPosition() {
        Date date = new Date();
        return date.getTime() / 1000;
    }

    public void btnCancel_click(View view) {
        hideKeyInput();
        Intent intent = new Intent();
        // An empty intent with RESULT_CANCELED tells the caller that nothing changed.
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
        onBackPressed();
    }

    private void hideKeyInput() {
        // Sets the window's soft input state and also hides the keyboard at once, using the
        // editor's window token.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(edContent.getWindowToken(), 0);
    }
}
