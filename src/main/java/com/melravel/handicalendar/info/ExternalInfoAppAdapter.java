/*
 * Builds a list of launcher activities from other installed apps that the user can add as info
 * items. The constructor asks the package manager for every ACTION_MAIN/CATEGORY_LAUNCHER
 * activity. It drops those whose package starts with "com.melravel" or whose flattened component
 * is already in the external info types preference. Each remaining activity becomes an
 * ExternalAppListItem with its label, icon bitmap and flattened component string. The list is
 * built only in the constructor, so a new adapter is needed to see apps installed or removed
 * later, and getBaseView renders it into recycled single-row views.
 */
package com.melravel.handicalendar.info;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.shared.data.BackgroundSelectedBaseAdapter;
import com.melravel.handicalendar.shared.data.ListItemImageData;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.ImageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExternalInfoAppAdapter extends BackgroundSelectedBaseAdapter {
    private final PackageManager mPackageManager;
    private final Context mContext;
    /**
     * Flattened component strings read from the external info types preference; any installed
     * activity matching one of them is left out of the list.
     */
    private final List<String> mAlreadyApps;
    private List<ExternalAppListItem> mItems;

    public ExternalInfoAppAdapter(Context context, List<String> alreadyAddedApps) {
        super(context);
        mContext = context;
        mPackageManager = context.getPackageManager();
        // mAlreadyApps must be filled before loadApps runs, because filterAndAddToList checks it
        // for every activity.
        mAlreadyApps = getAlreadyAddedApps();
        loadApps();
    }

    private void loadApps() {
        // Starts from a fresh list, and a null query result leaves it empty, so getCount then
        // returns 0.
        mItems = new ArrayList<ExternalAppListItem>();
        List<ResolveInfo> installedApps = getInstalledApplications();
        if (installedApps != null) {
            for (int i = 0; i < installedApps.size(); i++) {
                filterAndAddToList(installedApps.get(i));
            }
        }
    }

    private void filterAndAddToList(ResolveInfo resolveInfo) {
        String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
        String className = resolveInfo.activityInfo.name;
        ComponentName componentName = new ComponentName(packageName, className);
        // The "package/class" string from flattenToString is both the key matched against the
        // preference and the value stored on the item, so both use the same format.
        String flatInfoPackage = componentName.flattenToString();
        // Only packages outside the "com.melravel" prefix are offered.
        if (isNotHandiPackage(packageName) && isNotAlreadyAdded(flatInfoPackage)) {
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setComponent(componentName);
            String title = resolveInfo.loadLabel(mPackageManager).toString();
            // The drawable is converted to a bitmap because the item's image data is built with
            // ListItemImageData.fromBitmap.
            Bitmap icon = ImageUtil.drawableToBitmap(resolveInfo.loadIcon(mPackageManager));
            ExternalAppListItem externalItem = new ExternalAppListItem(title,
                    ListItemImageData.fromBitmap(icon), flatInfoPackage);
            mItems.add(externalItem); 
        }
    }

    private boolean isNotAlreadyAdded(String flatComponent) {
        return !mAlreadyApps.contains(flatComponent);
    }

    private static boolean isNotHandiPackage(String packageName) {
        return !packageName.startsWith("com.melravel");
    }

    /**
     * Returns one entry per launcher activity, so an app with two launcher icons contributes two
     * rows.
     */
    private List<ResolveInfo> getInstalledApplications() {
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        return mContext.getPackageManager().queryIntentActivities(main, 0);
    }

    @Override
    public int getCount() {
        if (mItems != null) {
            return mItems.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public View getBaseView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no view to recycle, and the ViewHolder kept in the
        // tag saves repeated findViewById calls on reused rows.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.one_row_base_item, null);
        }

        // Forces a recycled row visible, whatever state it was left in.
        convertView.setVisibility(View.VISIBLE);

        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = getViewHolder(convertView);
            convertView.setTag(holder);
        }

        ExternalAppListItem position_item = mItems.get(position);
        if (position_item != null) {
            // Rows without image data hide the icon view, so a recycled row does not keep showing
            // the previous item's icon.
            if (position_item.getImage() != null) {
                position_item.getImage().setImageToImageView(holder.image);
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }
            holder.titleView.setText(position_item.getTitle());
        }
        return convertView;
    }

    private static ViewHolder getViewHolder(View rowView) {
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) rowView.findViewById(R.id.title);
        holder.image = (ImageView) rowView.findViewById(R.id.icon);
        return holder;
    }

    /**
     * Splits the saved string on ";". For "a/b;c/d;" this gives ["a/b", "c/d"], because
     * String.split drops trailing empty strings. Arrays.asList returns a fixed-size list backed by
     * the array.
     */
    private static List<String> getAlreadyAddedApps() {
        HandiPreferences pref = new HandiPreferences(RootProject.getContext());
        String externalTypes = pref.getString(R.string.setting_external_info_types, "");
        return Arrays.asList(externalTypes.split(";"));
    }

    private static class ViewHolder {
        public TextView titleView;
        public ImageView image;
    }

}
