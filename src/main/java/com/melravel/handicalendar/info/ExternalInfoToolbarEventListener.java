/*
 * Toolbar handler for the external app chooser, with buttons at positions 0, 2 and 4 using the
 * cancel, speech and OK drawables. refresh sets the visibility of positions 2 and 4 from the base
 * class's isSpeakButtonVisible and isLastButtonVisible. onTbBtn5 casts its activity to
 * ExternalInfoAppListView and calls retResult, so the handler must only be attached to that
 * activity.
 */
package com.melravel.handicalendar.info;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.ToolbarButton;
import com.melravel.handicalendar.shared.other.ListToolbar5BtnStandard;
import com.melravel.handicalendar.shared.util.TextSpeaker;

import java.util.ArrayList;
import java.util.List;

public class ExternalInfoToolbarEventListener extends ListToolbar5BtnStandard {
    public ExternalInfoToolbarEventListener() {

        List<ToolbarButton> toolbarButtons = new ArrayList<ToolbarButton>();
        toolbarButtons.add(new ToolbarButton(0, R.drawable.btn_cancel_pressed));
        toolbarButtons.add(new ToolbarButton(2, R.drawable.btn_tts_active));
        toolbarButtons.add(new ToolbarButton(4, R.drawable.btn_ok_pressed));
        setToolbarButtons(toolbarButtons);
    }

    @Override
    public void refresh() {
        // Only positions 2 and 4 are updated here; position 0 is not touched by refresh.
        getToolbar().setButtonVisibility(2, isSpeakButtonVisible());
        getToolbar().setButtonVisibility(4, isLastButtonVisible());
    }

    @Override
    protected void speakSelectedItem() {
        // Speaks the selected row's title. A selected item is required, since the result is used
        // without a null check.
        ExternalAppListItem selectedItem = (ExternalAppListItem) getHandiList().getSelectedItem();
        TextSpeaker.getInstance().speakText(selectedItem.getTitle());
    }

    @Override
    protected void onTbBtn5() {
        ((ExternalInfoAppListView) getActivity()).retResult();
    }
}
