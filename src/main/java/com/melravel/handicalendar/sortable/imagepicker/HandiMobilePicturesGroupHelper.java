/*
 * Copies outside images into the image archive folder and files them under a "mobile pictures"
 * group, creating that group when none is found. The constructor makes sure the folder exists and
 * then either finds the group by its icon file name or builds a new, unsaved one.
 * createAndAddDataItem re-encodes an image as JPEG into the folder and queues a new item. save
 * writes the queued items, and the group when needed, in one saveAll call and then syncs. The
 * intended order is to construct, add one or more items, and then call save once.
 */
package com.melravel.handicalendar.sortable.imagepicker;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.image.ImageHandler;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.shared.util.HandiUtil;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.LocalSortableGroup;
import com.melravel.handicalendar.util.FileUtil;
import com.melravel.handicalendar.whale2.sync.WhaleSynchronizer;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class HandiMobilePicturesGroupHelper {

    /**
     * The group is recognised by this icon file name, not by its name or id. The same name is the
     * asset copied in as the group's icon.
     */
    private static final String MOBILE_PICTURES_IMAGE = "folder_bg_mobile_devices.jpg";

    /**
     * Items queued by createAndAddDataItem and written by save.
     */
    private List<LocalSortable> mNewDataItems;
    private String mImageArchiveDir;
    private LocalSortableGroup mMobilePicturesGroup;

    public HandiMobilePicturesGroupHelper() {
        mNewDataItems = new ArrayList<LocalSortable>();
        mImageArchiveDir = HandiUtil.getImageArchiveFolder();
        File dir = new File(mImageArchiveDir);
        if(!dir.exists()){
            dir.mkdirs();
        }

        mMobilePicturesGroup = getMobilePicturesGroup();
        if (mMobilePicturesGroup == null) {
            mMobilePicturesGroup = createMobilePicturesGroup();
        }

    }

    public void save() {
        // The group joins the batch only when at least one item is queued and it reports
        // needsToBeSaved. With an empty queue, saveAll still runs on the empty list and the sync
        // still fires.
        if (mNewDataItems.size() > 0 && mMobilePicturesGroup.needsToBeSaved()) {
            mNewDataItems.add(mMobilePicturesGroup);
        }
        ImageArchiveDao.saveAll(mNewDataItems);
        WhaleSynchronizer.sync("storage");
    }

    public ImageArchiveItem createAndAddDataItem(String aImageFilePath, String aImageName){
        // The input may be relative or a URI. It is made absolute for reading, and the copy's path
        // is made relative again for storage.
        String imageFilePath = PathHandler.relativeOrUriToAbsolute(aImageFilePath);

        aImageFilePath = copyImageToImageArchiveDir(imageFilePath);
        if (aImageFilePath != null) {
            aImageFilePath = PathHandler.absoluteToRelativeOrUri(aImageFilePath);
            ImageArchiveItem dataItem = new ImageArchiveItem();
            dataItem.setRelativeIconPath(aImageFilePath);
            dataItem.setName(aImageName);
            // New items default to the mobile-pictures group, and a caller can change the group
            // before save.
            dataItem.setGroupId(mMobilePicturesGroup.getId());
            mNewDataItems.add(dataItem);
            return dataItem;
        }
        return null;
    }

    public boolean shouldImageBeMovedToImageArchive(String aFilePath) {
        if(TextUtils.isEmpty(aFilePath)) {
            return false;
        }
        // Both sides are lowercased with the default locale, so a path that differs from the
        // archive folder only in letter case still counts as inside it and is not copied.
        final String absoluteFilePath = PathHandler.relativeOrUriToAbsolute(aFilePath).toLowerCase(Locale.getDefault());

        boolean imagePathIndicatesProtected = absoluteFilePath.startsWith(mImageArchiveDir.toLowerCase(Locale.getDefault()));

        return !imagePathIndicatesProtected;
    }

    private String copyImageToImageArchiveDir(String aImageFilePath) {
        // Read image to memory
        Bitmap bitmap = ImageHandler.getBitmap(aImageFilePath, RootProject.getContext().getResources().getDisplayMetrics().widthPixels,
                RootProject.getContext().getResources().getDisplayMetrics().heightPixels);
        try {
            // The copy keeps the source's base name and extension, although its content is written
            // as JPEG.
            String newImageFilePath = getUniqueName(aImageFilePath);
            FileOutputStream out = new FileOutputStream(newImageFilePath);
            try {
                // Re-encodes at JPEG quality 80, so the stored copy is the decoded bitmap, not the
                // original file bytes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                // The stream is closed even when compress throws.
                out.close();
            }
            // Success
            return newImageFilePath;
        }
        catch (IOException e) {
            // An IOException from opening or closing the file is logged and yields null, so
            // createAndAddDataItem adds no item.
            Logg.exception(e, "Failed to decode image");
        }
        return null;
    }

    private LocalSortableGroup createMobilePicturesGroup() {
        LocalSortableGroup group = new LocalSortableGroup();
        group.setType(ImageArchiveItem.IMAGE_ARCHIVE_TYPE_NAME);

        File iconFile = new File(mImageArchiveDir, MOBILE_PICTURES_IMAGE);
        // The bundled icon asset is copied only when the file is missing, so later runs reuse it.
        if (!iconFile.exists()) {
            FileUtil.copyAssetToDirectory(MOBILE_PICTURES_IMAGE, mImageArchiveDir);
        }

        iconFile = new File(mImageArchiveDir, MOBILE_PICTURES_IMAGE);
        String iconPath = iconFile.getAbsolutePath();
        // The group is not persisted here. It is saved through save() once an item has been added
        // and it needs saving.
        group.setAbsoluteIconPath(iconPath);
        group.setName(RootProject.getContext().getString(R.string.mobile_pictures));
        return group;
    }

    private LocalSortableGroup getMobilePicturesGroup() {
        List<LocalSortableGroup> imageGroups = ImageArchiveDao.getAllGroups();
        for (LocalSortableGroup group : imageGroups) {
            // Groups without an icon path are skipped, and the first group whose icon file has the
            // marker name wins.
            if (!TextUtils.isEmpty(group.getAbsoluteIconPath())) {
                File iconFile = new File(group.getAbsoluteIconPath());
                if (iconFile.getName().equals(MOBILE_PICTURES_IMAGE)) {
                    return group;
                }
            }
        }
        return null;
    }


    /**
     * Probes the archive folder until it finds a free name. If "cat.jpg" exists, it tries
     * "cat2.jpg", then "cat3.jpg", and so on, because the index is incremented before its first
     * use. A source with no extension gives "cat.", since the dot is always appended.
     */
    private String getUniqueName(String aImageFilePath){
        String fileExtension = FilenameUtils.getExtension(new File(aImageFilePath).getName());
        String filename = FilenameUtils.removeExtension(new File(aImageFilePath).getName());

        int index = 1;

        File file = new File(mImageArchiveDir, filename+"."+fileExtension);
        while (file.exists()) {
            file = new File(mImageArchiveDir, filename+ ++index+"."+fileExtension);
        }

        return file.getAbsolutePath();
    }
}
