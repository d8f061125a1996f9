/*
 * Lets the user pick a stored note, or an added "new note" entry, and opens InfoNoteView for the
 * choice. If the launching intent already carries INFO_EXTRA, the editor opens at once during
 * creation. Every editor launch copies this activity's incoming extras and uses the same request
 * code. An OK result from the editor is handed back to this activity's caller and the list closes,
 * so the editor's result becomes the list's result.
 */
package com.melravel.handicalendar.sortable.notes.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.dummy.DummyLocalSortable;
import com.melravel.handicalendar.sortable.localsortable.dummy.DummyLocalSortableItemSet;
import com.melravel.handicalendar.sortable.localsortable.gui.AbsLocalSortableItemList;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemList;
import com.melravel.handicalendar.sortable.notes.InfoNoteView;
import com.melravel.handicalendar.sortable.notes.data.NoteItemAdapter;

public class NotesInfoListView extends LocalSortableItemList {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before init, so the editor is requested during setup; the list is still built
        // underneath, ready if the editor is cancelled.
        fetchIncludedInfo();
        init(new NoteAndDummyAdapter(this), R.string.notes, R.drawable.notes, false);
    };

    @Override
    public void onStart() {
        // Sets the first ListType constant on every start, before the superclass start logic runs.
        confSetListType(AbsLocalSortableItemList.ListType.values()[0]);
        super.onStart();
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is forwarded; a cancelled editor leaves the user on the list.
        if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onNextOk(LocalSortable item) {
        Intent intent = getEditIntent();
        // The dummy entry has no stored id, so it is flagged as a new note instead of passing an
        // id.
        if (item instanceof DummyLocalSortable) {
            intent.putExtra("se.melravel.notes.NOTE_IS_NEW", true);
        } else {
            intent.putExtra("selected_data_item_id", item.getId());
        }
        startActivityForResult(intent, REQUEST_CODE_NEXT_OK_ACTION);
    }

    private void fetchIncludedInfo() {
        if (getIntent().hasExtra(NoteHandiInfoClient.INFO_EXTRA)) {
            editExistingInfo();
        }
    }

    private void editExistingInfo() {
        Intent editIntent = getEditIntent();
        editIntent.putExtras(getIntent());
        startActivityForResult(editIntent, REQUEST_CODE_NEXT_OK_ACTION);
    }

    private Intent getEditIntent() {
        Intent intent = new Intent(this, InfoNoteView.class);
        intent.putExtras(getIntent());
        return intent;
    }

    /**
     * Note adapter whose item set is wrapped in a DummyLocalSortableItemSet, adding one "new note"
     * entry alongside the stored notes.
     */
    private static class NoteAndDummyAdapter extends NoteItemAdapter {
        public NoteAndDummyAdapter(Context context) {
            super(context);
            DummyLocalSortableItemSet dummySet = new DummyLocalSortableItemSet(
                    getSortableManager().getSortableItemSet());
            dummySet.add(new DummyLocalSortable(context.getString(R.string.new_handi_note),
                    R.drawable.new_note));
            getSortableManager().setSortableItemSet(dummySet);
        }

        @Override
        public View getDataItemView(View convertView, LocalSortable ls) {
            View itemView = super.getDataItemView(convertView, ls);
            if (ls instanceof DummyLocalSortable) {
                // Only the dummy entry gets its own drawable on the background icon; stored notes
                // keep what the base adapter produced.
                ImageView bgIcon = (ImageView) itemView.findViewById(R.id.icon_background);
                bgIcon.setImageResource(((DummyLocalSortable) ls).getIconResource());
                
            }
            return itemView;
        }
    }
}
