/*
 * Adapter for the info menu, built from the clients HandiInfoProvider reports and the
 * ";"-separated list of visible ids saved in preferences. A client's index in that saved list
 * becomes its sort order. In normal mode only listed clients are shown, sorted, with a
 * NoInfoListItem first. In edit mode every client gets a checkbox, and unlisted ones appear
 * unchecked at the end. After the settings screen reorders, adds or deletes items, saveToSettings
 * writes the visible ids in current list order plus all external ids, so the edited order becomes
 * the next sort order.
 */
package com.melravel.handicalendar.info;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.BackgroundSelectedBaseAdapter;
import com.melravel.handicalendar.shared.info.HandiInfoClient;
import com.melravel.handicalendar.shared.info.HandiInfoProvider;
import com.melravel.handicalendar.shared.info.HandiStartAppInfoClient;
import com.melravel.handicalendar.shared.info.HandiStartExternalAppInfoClient;
import com.melravel.handicalendar.shared.util.HandiPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InfoAdapter extends BackgroundSelectedBaseAdapter {

    public static final String HANDI_PACKAGE = "com.melravel";

    private final List<HandiInfoListItem> mItems = new ArrayList<HandiInfoListItem>();
    private final boolean mInEditMode;
    private String[] mAllowedInfoTypes;
    private HandiPreferences mSettings;
    private final Context mContext;
    /**
     * Copy of mAllowedInfoTypes from before the latest loadInfoSettings call; infoItemsHasChanged
     * compares against it.
     */
    private String[] mPreviousAllowedInfoTypes;

    public InfoAdapter(Context context, boolean inEditMode) {
        super(context);
        mContext = context;
        mInEditMode = inEditMode;
        loadInfoSettings();
        refreshInfoItems();
    }

    /**
     * Reloads the preferences and compares them with the previous load, order included, so "a;b"
     * against "b;a" counts as a change. Each call moves the baseline, so a second call with no
     * save in between returns false. refreshInfoItems does not reload settings itself, so calling
     * this first is how newly saved settings reach the list.
     */
    public boolean infoItemsHasChanged() {
        loadInfoSettings();
        if (mAllowedInfoTypes.length != mPreviousAllowedInfoTypes.length) {
            return true;
        }
        for (int i = 0; i < mAllowedInfoTypes.length; i++) {
            if (!mAllowedInfoTypes[i].equals(mPreviousAllowedInfoTypes[i])) {
                return true;
            }
        }
        return false;
    }

    public void refreshInfoItems() {
        // Rebuilds the items from the provider each time, so unsaved edits in mItems are lost.
        mItems.clear();
        queryHandiInfoTypes();
    }

    @Override
    public View getBaseView(final int currentPosition, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (mInEditMode) {
                convertView = inflater.inflate(R.layout.check_list_item_layout, null);
            } else {
                convertView = inflater.inflate(R.layout.one_row_base_item, null);
            }
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = getViewHolder(convertView);
            convertView.setTag(holder);
        }

        HandiInfoListItem pos_item = mItems.get(currentPosition);
        if (pos_item != null) {
            if (pos_item.getIcon() != null) {
                holder.image.setImageDrawable(pos_item.getIcon());
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }
            holder.titleView.setText(pos_item.getTitle());

            if (mInEditMode) {
                // The old listener is removed before setChecked, so binding a recycled row does
                // not fire the listener from its previous position and change that item's
                // visibility.
                holder.box.setOnCheckedChangeListener(null);
                holder.box.setChecked(pos_item.isVisible());
                holder.box.setTag(Integer.valueOf(currentPosition));
                // The listener captures the position this row was bound for, and the next bind
                // replaces it.
                holder.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mItems.get(currentPosition).setVisible(isChecked);
                    }
                });
            }
        }
        convertView.requestLayout();
        return convertView;
    }

    /**
     * Returns the item's new index so the caller can keep it selected; moving the first item up
     * wraps it to the end.
     */
    public int moveItemUp(int position) {
        return moveItem(position, -1);
    }

    public int moveItemDown(int position) {
        return moveItem(position, 1);
    }

    /**
     * Visible ids are written in list order, so an item moved down gets a later sort order on the
     * next load. External ids are written whether or not they are checked, so hidden external apps
     * are still recorded. Both strings end in ";", which String.split ignores when reading.
     */
    public void saveToSettings() {
        StringBuilder visibleInfoTypes = new StringBuilder();
        StringBuilder externalInfoTypes = new StringBuilder();
        for (HandiInfoListItem item : mItems) {
            if (item.isVisible()) {
                visibleInfoTypes.append(item.getId()).append(";");
            }
            if (item.isExternalApp()) {
                externalInfoTypes.append(item.getId()).append(";");
            }
        }
        SharedPreferences.Editor editor = mSettings.getEditor();
        editor.putString(mContext.getString(R.string.setting_visible_info_types),
                visibleInfoTypes.toString());
        editor.putString(mContext.getString(R.string.setting_external_info_types),
                externalInfoTypes.toString());
        // commit completes the write before registerStartAppClients is called.
        editor.commit();
        HandiStartAppInfoClient.registerStartAppClients();
    }

    /**
     * A string that ComponentName.unflattenFromString rejects, such as one without a "/", is
     * ignored without notice. The new item is visible with the unsorted order, so it stays last
     * until moved.
     */
    public void addExternalItemLast(String flatComponent) {
        if (isValidComponentName(flatComponent)) {
            mItems.add(new HandiInfoListItem(getExternalClient(flatComponent)));
            updateObservers();
        }
    }

    public void deleteItem(HandiInfoListItem item) {
        if (mItems.contains(item)) {
            mItems.remove(item);
        }
        // Observers are notified even when the item was not in the list.
        updateObservers();
    }

    public List<String> getListOfAddedExternalAppIds() {
        List<String> addedApps = new ArrayList<String>();
        for (HandiInfoListItem item : mItems) {
            if (item.isExternalApp()) {
                addedApps.add(item.getId());
            }
        }
        return addedApps;
    }

    /**
     * Ids are matched ignoring case. An unknown identifier also returns 0, the first position, so
     * callers cannot tell a miss from a match on the first row.
     */
    public int getPositionForThisAppIdentifier(String identifier) {
        for (HandiInfoListItem item : mItems) {
            if (item.getId().equalsIgnoreCase(identifier)) {
                return mItems.indexOf(item);
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    private void loadInfoSettings() {
        // Must run before the reload so the old array is kept as the comparison baseline; after
        // the constructor's single load the baseline is null.
        mPreviousAllowedInfoTypes = mAllowedInfoTypes;
        mSettings = new HandiPreferences(mContext);
        String visibleTypes = mSettings.getString(R.string.setting_visible_info_types, "");
        // For example, a saved value of "a;b;" splits into ["a", "b"].
        mAllowedInfoTypes = visibleTypes.split(";");
    }

    private void sortList() {
        // Collections.sort is stable, so items that share INFO_NOT_SORTED keep the order the
        // provider gave them.
        Collections.sort(mItems);
    }

    private void queryHandiInfoTypes() {
        for (HandiInfoClient client : HandiInfoProvider.getHandiInfoItemClients()) {
            // Unknown clients and clients with an empty title are skipped, so they never appear,
            // even in edit mode.
            if (!(client instanceof UnknownHandiInfoClient)
                    && !TextUtils.isEmpty(client.getTitle())) {
                add(client);
            }
        }
        sortList();
        // Added after sorting, so the placeholder stays at index 0 regardless of its
        // INFO_NOT_SORTED order.
        addNoInfoItem();
    }

    private ViewHolder getViewHolder(View rowView) {
        ViewHolder holder = new ViewHolder();
        if (mInEditMode) {
            holder.titleView = (CheckedTextView) rowView.findViewById(R.id.checked_text);
            holder.box = (CheckBox) rowView.findViewById(R.id.check_box);
            holder.image = (ImageView) rowView.findViewById(R.id.checked_image);
        } else {
            holder.titleView = (TextView) rowView.findViewById(R.id.title);
            holder.image = (ImageView) rowView.findViewById(R.id.icon);
        }
        return holder;
    }

    private void add(HandiInfoClient client) {
        final HandiInfoListItem item = new HandiInfoListItem(client);
        int index = getSortOrdetForThisType(client.getId());
        // Example: with "a;b;" saved, a client with id b gets order 1 and is visible, while id c
        // gets INFO_NOT_SORTED. Normal mode drops c; edit mode keeps it, unchecked.
        boolean visible = (index != HandiInfoListItem.INFO_NOT_SORTED);
        if (!mInEditMode
                && !visible) {
            return;
        }
        item.setVisible(visible);
        item.setSortOrder(index);
        mItems.add(item);
    }

    private void addNoInfoItem() {
        if (!mInEditMode) {
            mItems.add(0, new HandiInfoListItem.NoInfoListItem());
        }
    }

    private static class ViewHolder {
        public TextView titleView;
        public ImageView image;
        public CheckBox box;
    }

    private int getSortOrdetForThisType(String type) {
        for (int i = 0; i < mAllowedInfoTypes.length; i++) {
            String infoType = mAllowedInfoTypes[i];
            if (infoType.equals(type)) {
                return i;
            }
        }
        return HandiInfoListItem.INFO_NOT_SORTED;
    }

    /**
     * Wraps at both ends: with 4 items, moving position 0 up gives 3 and moving position 3 down
     * gives 0. Removing before inserting at newPosition still lands correctly, since with 4 items,
     * moving 2 down removes it and re-adds it at index 3, the new end.
     */
    private int moveItem(int position, int direction) {
        int newPosition = position + direction;
        if (newPosition < 0) {
            newPosition = mItems.size() - 1;
        } else if (newPosition >= mItems.size()) {
            newPosition = 0;
        }
        HandiInfoListItem item = (HandiInfoListItem) getItem(position);
        mItems.remove(item);
        mItems.add(newPosition, item);
        updateObservers();
        return newPosition;
    }

    @Override
    protected void setBackgroundForView(View rowView, int position) {
        // In edit mode the selection background goes on the inner checked_layout rather than on
        // the whole row.
        if (mInEditMode) {
            super.setBackgroundForView(rowView.findViewById(R.id.checked_layout), position);
        } else {
            super.setBackgroundForView(rowView, position);
        }
    }

    private static HandiInfoClient getExternalClient(String flatComponent) {
        return new HandiStartExternalAppInfoClient(
                ComponentName.unflattenFromString(flatComponent));
    }

    private static boolean isValidComponentName(String flatComponent) {
        return ComponentName.unflattenFromString(flatComponent) != null;
    }

}
