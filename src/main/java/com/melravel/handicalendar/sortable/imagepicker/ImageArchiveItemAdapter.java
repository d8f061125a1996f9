/*
 * Grid adapter for the image archive. It builds one cell per sortable, loading an archive item's
 * icon from its absolute path into the background view and putting the name in the title.
 */
package com.melravel.handicalendar.sortable.imagepicker;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.gui.AbsLocalSortableItemList;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemAdapter;

public class ImageArchiveItemAdapter extends LocalSortableItemAdapter {

    public ImageArchiveItemAdapter(Context aContext) {
        super(aContext, ImageArchiveDao.getDao());
        confSetListType(AbsLocalSortableItemList.ListType.Grid);
    }

    @Override
    public View getDataItemView(View aCurrentView, LocalSortable aSortableItem) {
        View view = aCurrentView;
        // A recycled cell is reused, and its title is overwritten on each call.
        if (view == null) {
            view = View.inflate(this.getContext(), R.layout.data_item_layout_grid, null);
        }

        ImageView backgroundView = (ImageView) view.findViewById(R.id.icon_background);

        // Any other LocalSortable gets no image load here, so a recycled cell keeps its previous
        // image.
        if (aSortableItem instanceof ImageArchiveItem) {
            getImageLoader().loadImage(backgroundView, ((ImageArchiveItem) aSortableItem).getAbsoluteIconPath());
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(aSortableItem.getName());

        return view;
    }

}
