/*
 * Builds the picker tree under a TOP_FOLDER root from every record ImageArchiveDao.getAll returns.
 * Groups become CATEGORY nodes and other records become PICTURE nodes. The chainable add methods
 * append special entries to the same root, and getResult sorts the tree by id before returning it.
 */
package com.melravel.handicalendar.sortable.imagepicker;

import android.text.TextUtils;
import android.util.Pair;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HandiUtil;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.LocalSortableGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;

public class ImageParser extends DefaultHandler {
	public static final String NO_IMAGE = "";
	public static final String IMAGE_XML_PATH = HandiUtil.getUserPath() + "Images.xml";

	/**
	 * Single root shared by every builder call. Each call appends to it and never clears it.
	 */
	private final ImageItem mImageItem;

	public ImageParser() {
		mImageItem = new ImageItem(ImageItem.TOP_FOLDER);
	}

	public ImageParser parseStandardImagesXml() {
		fetchImageArchiveImages();
		return this;
	}

	/**
	 * The gallery entry keeps the MAX_VALUE id, so after sortMe it sits after all parsed items.
	 */
	ImageParser addGalleryItem() {
		ImageItem galleryImage = new ImageItem(ImageItem.FROM_GALLERY, R.drawable.camera_folder);
		galleryImage.setParent(mImageItem);
		mImageItem.addChild(galleryImage);
		return this;
	}

	ImageParser addNoImageItem() {
		ImageItem noImage = new ImageItem(ImageItem.NO_IMAGE);
		// MIN_VALUE places this entry first after sorting.
		noImage.setId(Integer.MIN_VALUE);
		noImage.setParent(mImageItem);
		mImageItem.addChild(noImage);
		return this;
	}

	/**
	 * Sorts in place on each call and returns the same root object, not a copy.
	 */
	public ImageItem getResult() {
		mImageItem.sortMe();
		return mImageItem;
	}

	private void fetchImageArchiveImages() {
		parseDataItem(ImageArchiveDao.getAll());
	}

	/**
	 * Works in two passes because a record may name a group that appears later in the list.
	 */
	private void parseDataItem(List<LocalSortable> localSortables) {
		Map<String, ImageItem> groupsById = new HashMap<String, ImageItem>(localSortables.size());
		List<Pair<LocalSortable, ImageItem>> itemsWithParent = new ArrayList<Pair<LocalSortable, ImageItem>>();
		// The counter advances only for records that are not deleted. For example, group, deleted,
		// picture gets ids 0 and 1, so sorting by id keeps the DAO order.
		int i = 0;
		for (LocalSortable localSortable : localSortables) {
			if (!localSortable.isDeleted()) {
				ImageItem currentItem;
				if (localSortable instanceof LocalSortableGroup) {
					LocalSortableGroup group = (LocalSortableGroup) localSortable;
					// A group without an icon path shows the bundled empty-image drawable instead.
					if (StringsUtil.isNullOrEmpty(group.getAbsoluteIconPath())) {
						currentItem = new ImageItem(group.getName(), R.drawable.empty_image);
						currentItem.setId(i++);
					} else {
						currentItem = new ImageItem(group.getName(), group.getAbsoluteIconPath(), i++);
					}
					currentItem.setKind(ImageItem.CATEGORY);
					groupsById.put(group.getId(), currentItem);
				} else {
					// Every non-group record is expected to be an ImageArchiveItem. Any other type
					// throws ClassCastException.
					ImageArchiveItem imageArchiveItem = (ImageArchiveItem) localSortable;
					currentItem = new ImageItem(imageArchiveItem.getName(), imageArchiveItem.getAbsoluteIconPath(), i++);
				}
				// Grouped items are held back until all groups are registered in groupsById.
				if (!TextUtils.isEmpty(localSortable.getGroupId())) {
					itemsWithParent.add(new Pair<LocalSortable, ImageItem>(localSortable, currentItem));
				} else {
					currentItem.setParent(mImageItem);
					mImageItem.addChild(currentItem);
				}
			}
		}
		// attach items to their groups once all groups are known
		for (Pair<LocalSortable, ImageItem> itemWithParent : itemsWithParent) {
			// An item whose group is missing or was deleted gets no parent and is left out of the
			// tree.
			ImageItem parent = groupsById.get(itemWithParent.first.getGroupId());
			if (parent != null) {
				itemWithParent.second.setParent(parent);
				parent.addChild(itemWithParent.second);
			}
		}
	}
}
