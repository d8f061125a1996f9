/*
 * Plugs notes into the info-client contract: it supplies a fixed id, and a title and icon read
 * from the application context's resources. It builds the display view of a saved note and routes
 * create and edit requests to activities. Editing sends the existing NoteInfoData under INFO_EXTRA
 * to InfoNoteView, while creating opens the NotesInfoListView picker with empty extras. The icon
 * never depends on the data, and shouldBeCustomized always returns true.
 */
package com.melravel.handicalendar.sortable.notes.info;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.data.NoteInfoData;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.shared.info.HandiCustomizableInfoClient;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.util.LinedEditText;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.sortable.notes.InfoNoteView;

public class NoteHandiInfoClient implements HandiCustomizableInfoClient {

    private static final long serialVersionUID = 5150075585599259421L;
    /**
     * Extras key under which a note being edited travels as a Serializable; NotesInfoListView also
     * checks for this key when it is created.
     */
    public static final String INFO_EXTRA = "se.melravel.info.notes.INFO_EXTRA";

    @Override
    public String getId() {
        return "se.melravel.info.notes";
    }

    @Override
    public String getTitle() {
        return RootProject.getContext().getResources().getString(R.string.notes);
    }

    @Override
    public Drawable getIcon() {
        return RootProject.getContext().getResources().getDrawable(R.drawable.notes);
    }

    @Override
    public Drawable getIconFor(InfoData infoData) {
        return getIcon();
    }

    @Override
    public View getViewFor(InfoData infoData, ActivityInstance activity, Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the XML root's layout params are not applied; the
        // MATCH_PARENT params set on the next line take their place.
        View view = inflater.inflate(R.layout.view_notes_info_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        final LinedEditText noteArea = (LinedEditText) view.findViewById(R.id.note_area);
        // The cast requires the info data passed in to be a NoteInfoData; any other type throws
        // ClassCastException here.
        final String note = ((NoteInfoData) infoData).getNote();
        noteArea.setText(note);
        ImageButton playButton = (ImageButton) view.findViewById(R.id.speak_button);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Speaks the text captured when the view was built, not whatever is shown in
                // noteArea at the time of the click.
                TextSpeaker.getInstance().speakText(note);
            }
        });
        return view;
    }

    @Override
    public void createInfoData(HandiInfoCreateData data) {
        Bundle extras = new Bundle();
        if (data.isEditingInfoData()) {
            // Edit path: the note goes straight to the editor as a Serializable extra, skipping
            // the list.
            extras.putSerializable(INFO_EXTRA, (NoteInfoData) data.getInfoDataToEdit());
            data.startActivityWithExtras(InfoNoteView.class, extras);
        } else {
            // Create path: opens the list so the user picks a stored note or the new-note entry;
            // the extras bundle stays empty.
            data.startActivityWithExtras(NotesInfoListView.class, extras);
        }
    }

    @Override
    public boolean shouldBeCustomized() {
        return true;
    }
}
