/*
 * Shows the voice-note list with one extra dummy entry and turns a choice into a launch of
 * NewVoiceInfoView for the result. The nested adapter wraps the sortable item set in a
 * DummyLocalSortableItemSet holding that entry and gives it its own icon. Choosing the dummy
 * records a new note, but only once RECORD_AUDIO is granted; otherwise the permission is requested
 * and nothing is launched. Choosing a real note passes its sound path instead. When the launched
 * view returns OK with the customizeInfoItemResult extra, that Intent goes back to this activity's
 * caller and the activity finishes.
 */
package com.melravel.handicalendar.sortable.voicenote.listviews;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.dummy.DummyLocalSortable;
import com.melravel.handicalendar.sortable.localsortable.dummy.DummyLocalSortableItemSet;
import com.melravel.handicalendar.sortable.voicenote.AbsVoiceNotesListView;
import com.melravel.handicalendar.sortable.voicenote.NewVoiceInfoView;
import com.melravel.handicalendar.sortable.voicenote.data.VoiceNotesAdapter;
import com.melravel.handicalendar.sortable.voicenote.dataitem.VoiceNoteLocalSortable;

public class VoiceNotesInfoList extends AbsVoiceNotesListView {
    /**
     * Both launch paths use this code, so a new recording and one built from an existing note come
     * back through the same onActivityResult branch.
     */
    private static final int NEW_INFO_ITEM_RESULT = 1001;
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 24376;

    @Override
    protected VoiceNotesAdapter setupAdapter() {
        return new VoiceNotesAndDummyAdapter(this);
    }

    @Override
    protected void onNextOk(LocalSortable item) {
        if (item instanceof DummyLocalSortable) {
            if (needsPermission(Manifest.permission.RECORD_AUDIO)) {
                requestPermission(Manifest.permission.RECORD_AUDIO, REQUEST_RECORD_AUDIO_PERMISSION);
            } else {
                startActivityForResult(new Intent(this, NewVoiceInfoView.class), NEW_INFO_ITEM_RESULT);
            }
        } else {
            recordWithDataItem((VoiceNoteLocalSortable) item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result without the customizeInfoItemResult extra, or any other request code,
        // leaves the activity open and sets no result.
        if(requestCode == NEW_INFO_ITEM_RESULT && resultCode == RESULT_OK
                && data.hasExtra("customizeInfoItemResult")){
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void displayToolbarButton2() {
        // With the dummy selected, toolbar button index 1 is hidden instead of being set up by the
        // base class.
        if(mAdapter.hasSelectedItem() && mAdapter.getSelectedItem() instanceof DummyLocalSortable){
            // We are displaying correct info and should only remove the button
            mToolbar.setButtonVisibility(1, false);
        }else{
            super.displayToolbarButton2();
        }
    }

    /**
     * The existing note is passed to NewVoiceInfoView only by its absolute sound path, under the
     * key voiceNoteDataItemAudioPath.
     */
    private void recordWithDataItem(VoiceNoteLocalSortable item) {
        Intent newInfoViewIntent = new Intent(this, NewVoiceInfoView.class);
        newInfoViewIntent.putExtra("voiceNoteDataItemAudioPath", item.getAbsoluteSoundPath());
        startActivityForResult(newInfoViewIntent, NEW_INFO_ITEM_RESULT);
    }

    private void requestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{permission},
                requestCode);
    }

    private boolean needsPermission(String permission){
        return ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
    }

    private static class VoiceNotesAndDummyAdapter extends VoiceNotesAdapter {

        public VoiceNotesAndDummyAdapter(Context context) {
            super(context);
            // The manager's current item set is wrapped, so the dummy entry sits alongside the
            // loaded notes rather than replacing them.
            DummyLocalSortableItemSet dummySet = new DummyLocalSortableItemSet(getSortableManager().getSortableItemSet());
            dummySet.add(
                    new DummyLocalSortable(context.getString(R.string.new_handi_voice_note), R.drawable.new_voicenote_info)
            );
            getSortableManager().setSortableItemSet(dummySet);
        }

        @Override
        public View getDataItemView(View v, LocalSortable item) {
            View view = super.getDataItemView(v, item);
            if(item instanceof DummyLocalSortable){
                // The item layout must contain R.id.icon. For the dummy, the base view's icon is
                // replaced with the dummy's own drawable.
                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                icon.setImageResource(((DummyLocalSortable) item).getIconResource());
            }
            return view;
        }
    }

}
