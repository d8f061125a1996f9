/*
 * Upper toolbar handler for the info menu settings screen, with buttons at positions 0, 2, 3 and 4
 * using the new, delete, up and down drawables. refresh shows the up and down buttons whenever a
 * row is selected, and shows delete only when that row wraps an external app; both selection
 * callbacks simply call refresh. Handlers 1, 3, 4 and 5 call onNew, onDelete, moveItemUp and
 * moveItemDown on an InfoMenuSettingsView cast, while 2 and 6 do nothing. This handler therefore
 * belongs only on that screen.
 */
package com.melravel.handicalendar.info;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.settings.InfoMenuSettingsView;
import com.melravel.handicalendar.shared.data.ToolbarButton;
import com.melravel.handicalendar.shared.other.ListToolbarEventHandler;

import java.util.ArrayList;
import java.util.List;

public class InfSettingsUpperToolbarHandler extends ListToolbarEventHandler {

    public InfSettingsUpperToolbarHandler() {

        List<ToolbarButton> toolbarButtons = new ArrayList<ToolbarButton>();
        toolbarButtons.add(new ToolbarButton(0, R.drawable.tb_btn_edit_new));
        toolbarButtons.add(new ToolbarButton(2, R.drawable.btn_delete_pressed));
        toolbarButtons.add(new ToolbarButton(3, R.drawable.tb_btn_edit_up));
        toolbarButtons.add(new ToolbarButton(4, R.drawable.tb_btn_edit_down));
        setToolbarButtons(toolbarButtons);
    }

    @Override
    protected void updatePageButtons(int itemCount) {
    }

    @Override
    public void onItemSelected() {
        refresh();
    }

    @Override
    public void onItemUnselected() {
        refresh();
    }

    @Override
    public void refresh() {
        boolean hasSelectedItem = getHandiList().hasSelectedItem();
        // The cast is reached only when a selection exists, so the list's items must be
        // HandiInfoListItem instances.
        boolean isExternal = hasSelectedItem ? ((HandiInfoListItem) getHandiList().getSelectedItem()).isExternalApp()
                : false;
        // Built-in info types keep the delete button hidden; only external app entries can be
        // deleted from here.
        getToolbar().setButtonVisibility(2, hasSelectedItem && isExternal);
        getToolbar().setButtonVisibility(3, hasSelectedItem);
        getToolbar().setButtonVisibility(4, hasSelectedItem);
        getToolbar().setButtonVisibility(1, hasSelectedItem);
    }

    @Override
    protected boolean isValidButtonToChange(ToolbarButton toolbarButton) {
        // Returns false for every button.
        return false;
    }

    @Override
    protected void onTbBtn1() {
        ((InfoMenuSettingsView) getActivity()).onNew();
    }

    @Override
    protected void onTbBtn2() {
    }

    @Override
    protected void onTbBtn3() {
        ((InfoMenuSettingsView) getActivity()).onDelete();
    }

    @Override
    protected void onTbBtn4() {
        ((InfoMenuSettingsView) getActivity()).moveItemUp();
    }

    @Override
    protected void onTbBtn5() {
        ((InfoMenuSettingsView) getActivity()).moveItemDown();
    }

    @Override
    protected void onTbBtn6() {
    }

}
