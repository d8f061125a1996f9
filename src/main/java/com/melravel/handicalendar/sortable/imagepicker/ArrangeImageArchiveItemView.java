/*
 * Activity that shows the image archive as a grid, where the user can rename items and add new
 * images. Adding a picture takes two activity round trips. First the picker returns a path, which
 * is held in mNewImagePath. Then a text prompt returns a name, and only after that is the image
 * copied into the archive and saved. Renaming reuses the same text prompt under EDIT_CODE, and
 * doAfterOnActivityResult routes all three results by request code.
 */
package com.melravel.handicalendar.sortable.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.gui.AbsLocalSortableItemList;
import com.melravel.handicalendar.sortable.localsortable.gui.ArrangeLocalSortableItemView;

public class ArrangeImageArchiveItemView extends ArrangeLocalSortableItemView {

    /**
     * Request code for the name prompt that follows a picked image. It must differ from
     * EDIT_CODE and NEW_ITEM_CODE, which doAfterOnActivityResult also dispatches on.
     */
    private static final int NEW_NAME_CODE = 9543;

    /**
     * Picker result kept between the picker round trip and the name prompt round trip. The
     * NEW_NAME_CODE branch saves only while this is non-null, and it is cleared after saving, so a
     * later name result without a new pick does nothing.
     */
    private String mNewImagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter and the item type both come from the same lazily created ImageArchiveDao
        // instance.
        init(new ImageArchiveItemAdapter(this), ImageArchiveDao.getDao().getType());

        confSetListType(AbsLocalSortableItemList.ListType.Grid);
        confSetDisplayVisibilityButton(false);
        confAddNewItemOption(R.string.image_archive_item_new_image, R.drawable.add_ia_image);
    }

    @Override
    protected Intent getEditItemIntent(LocalSortable aSelectedDataItem) {
        Intent intent = new Intent(this, TextInputView.class);
        // The current name pre-fills the prompt, so the user edits it instead of retyping it.
        intent.putExtra("handiTextInputPreFilledText", aSelectedDataItem.getName());
        intent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE",
                this.getString(R.string.image_archive_item_change_name));
        return intent;
    }

    @Override
    protected Intent getAddItemIntent() {
        Intent intent = new Intent(this, NonImageArchivePickerView.class);
        // The picker opens with an OK/Cancel toolbar, and its chosen path comes back under
        // "handiImagePathResult".
        intent.putExtra("handiToolbarMode", ImagePickerView.TOOLBAR_OK_CANCEL);
        return intent;
    }

    @Override
    protected void doAfterOnActivityResult(LocalSortable preEditItem, int requestCode, int resultCode, Intent data) {
        if(requestCode == EDIT_CODE){
            if (resultCode == Activity.RESULT_OK) {
                String name = data.getStringExtra("handiTextInputResult");
                // A missing result extra or a missing pre-edit item leaves the item unchanged and
                // unsaved.
                if (name != null && preEditItem != null) {
                    preEditItem.setName(name);
                    ImageArchiveDao.save(preEditItem);
                    selectItem(preEditItem.getId());
                }
            }
        } else if(requestCode == NEW_ITEM_CODE
                && resultCode == Activity.RESULT_OK){
            // The path is stored even when the extra is absent. The name prompt still opens, but
            // the null check on the name result then skips saving.
            mNewImagePath = data.getStringExtra("handiImagePathResult");
            askForNewImageName();
        }
        else if(requestCode == NEW_NAME_CODE
                && resultCode == Activity.RESULT_OK
                && mNewImagePath != null){
            String name = data.getStringExtra("handiTextInputResult");
            // The name is passed as received and may be null.
            saveImageItem(mNewImagePath, name);
            mNewImagePath = null;
        }
    }

    private void askForNewImageName() {
        Intent intent = new Intent(this, TextInputView.class);
        intent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE",
                this.getString(R.string.image_archive_item_new_image_name));
        startActivityForResult(intent, NEW_NAME_CODE);
    }

    private void saveImageItem(String aImagePath, String aImageName) {
        final HandiMobilePicturesGroupHelper mobilePicturesGroupHelper = new HandiMobilePicturesGroupHelper();
        // The path is made relative (or kept as a URI) before the check. The helper turns it back
        // into an absolute path to read and copy the file.
        aImagePath = PathHandler.absoluteToRelativeOrUri(aImagePath);
        // An image that already lies in the archive folder is neither copied nor added again, and
        // nothing gets selected.
        if (mobilePicturesGroupHelper.shouldImageBeMovedToImageArchive(aImagePath)) {
            final ImageArchiveItem dataItem = mobilePicturesGroupHelper.createAndAddDataItem(aImagePath, aImageName);
            if (dataItem != null) {
                // This overrides the mobile-pictures group id that createAndAddDataItem assigned.
                // The item lands in the group currently open, or in no group when none is open.
                dataItem.setGroupId(getSortableItemManager().getOpenedGroup() == null ? null :
                                    getSortableItemManager().getOpenedGroup().getId());
                // Writes the new item, plus the mobile-pictures group if it still needs saving,
                // and then triggers a sync.
                mobilePicturesGroupHelper.save();
                selectItem(dataItem.getId());
            }
        }
    }

}
