/*
 * Runs a screen for rearranging the standard image tree. It parses the standard images XML with
 * ImageParser and wraps the tree in ImageDragDropAdapter and DragGridPagerAdapter on a
 * DragViewPager. Two toolbars drive paging, folder navigation and item edits. Steps that need
 * input or a yes/no answer start another activity, and the request code decides how
 * onActivityResult continues. mSelectedPos, mSelectedFolderImage, mMoveIntoFolder and
 * mMovePastFolder carry state from the launch to the result. The tree is written to
 * ImageParser.IMAGE_XML_PATH only through the OK button; cancel finishes without saving.
 */
package com.melravel.handicalendar.shared.views.imagesorter;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.dragdrop.DragViewPager;
import com.melravel.handicalendar.shared.views.dragdrop.grid.DragGridPagerAdapter;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.widgets.PageMarkerWidget;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.sortable.imagepicker.ArrangeImageArchiveItemView;
import com.melravel.handicalendar.sortable.imagepicker.ImageArchiveDao;
import com.melravel.handicalendar.sortable.imagepicker.ImageItem;
import com.melravel.handicalendar.sortable.imagepicker.ImageParser;
import com.melravel.handicalendar.sortable.imagepicker.ImagePickerView;

public class ImageSorterView extends RootView implements DragViewPager.DragViewListener {

    private static final int EDIT_NAME_REQUEST = 101;

    private static final int IMAGE_ON_FOLDER_REQUEST = 102;
    private static final int NAME_ON_FOLDER_REQUEST = 103;

    private static final int REMOVE_ITEM_REQUEST = 104;

    private PageMarkerWidget mPageMarker;
    private DragViewPager mDragView;
    private ImageDragDropAdapter mAdapter;
    private DragGridPagerAdapter mPageAdapter;
    private Toolbar mTopToolbar;

    /**
     * The index, within the current folder, of the item chosen in onItemSelected. Top toolbar
     * actions and their results act on this position.
     */
    private int mSelectedPos;
    /**
     * The image path returned by the picker, kept until the folder name comes back.
     */
    private String mSelectedFolderImage;

    private static final int ADD_TO_FOLDER_REQUEST = 100;

    /**
     * The target folder position and move step, kept while the move-into-folder confirmation is
     * open.
     */
    private int mMoveIntoFolder;
    private int mMovePastFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drawLayout(R.layout.image_sorter_view);

        mPageMarker = (PageMarkerWidget) findViewById(R.id.page_marker_widget);
        mDragView = (DragViewPager)findViewById(R.id.image_sorter_grid_view);
        mDragView.setListener(this);

        setupToolbars();

        ImageParser p = new ImageParser();
        ImageItem images = p.parseStandardImagesXml().getResult();

        mAdapter = new ImageDragDropAdapter(this, images);
        mPageAdapter = new DragGridPagerAdapter(mAdapter, this, mDragView, true);
        mDragView.setAdapter(mPageAdapter);

        updatePager();
    };

    @Override
    protected void onStart() {
        super.onStart();
        // When an archive item is active, this screen hands over to ArrangeImageArchiveItemView
        // and closes.
        if(ImageArchiveDao.isImageArchiveDataItemActivated(this)){
            startActivity(new Intent(this, ArrangeImageArchiveItemView.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before resultCode, so a cancelled or negative answer still reaches
        // onAddToFolderRequest(false) and the item moves past the folder.
        if(requestCode == ADD_TO_FOLDER_REQUEST) {
            boolean result = resultCode == RESULT_OK && data.getBooleanExtra("messageViewResult", false);
            onAddToFolderRequest(result);
            return;
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == EDIT_NAME_REQUEST) {
                String name = data.getStringExtra("handiTextInputResult");
                if (name != null) {
                    final ImageItem item = mAdapter.getItem(mSelectedPos);
                    item.setName(name);
                }
            } else if (requestCode == IMAGE_ON_FOLDER_REQUEST) {
                // Adding a folder takes two steps: the picker supplies an image path and name,
                // then text input, pre-filled with that name, supplies the final name.
                mSelectedFolderImage = data.getStringExtra("handiImagePathResult");
                requestText(data.getStringExtra("handiImageNameResult"),
                        ImageItem.CATEGORY,
                        NAME_ON_FOLDER_REQUEST);
            } else if (requestCode == NAME_ON_FOLDER_REQUEST) {
                String name = data.getStringExtra("handiTextInputResult");
                if (name != null) {
                    ImageItem img = new ImageItem(name,
                            mSelectedFolderImage,
                            Integer.MAX_VALUE,
                            ImageItem.NO_ID,
                            mAdapter.getCurrentItem());

                    // With no picked image path, the item is rebuilt from the empty_image drawable
                    // and given the same id and parent by hand.
                    if (mSelectedFolderImage == null) {
                        img = new ImageItem(name, R.drawable.empty_image);
                        img.setId(ImageItem.NO_ID);
                        img.setParent(mAdapter.getCurrentItem());
                    }

                    // CATEGORY makes the new item a folder whichever constructor built it.
                    img.setKind(ImageItem.CATEGORY);
                    mAdapter.addChild(img);

                    // The pages are cleared and rebuilt so the grid shows the changed child list.
                    mPageAdapter.clearPages();
                    updatePager();
                }
            } else if (requestCode == REMOVE_ITEM_REQUEST) {
                // This runs only after the user confirms in MessageView with RESULT_OK.
                mAdapter.removeChild(mSelectedPos);
                mPageAdapter.clearPages();
                updatePager();
                resetTopToolbars();
            }
        }
    }

    private void updatePager() {
        mPageMarker.suspendUpdate();
        mPageMarker.setNumberOfPages(mPageAdapter.getCount());
        mPageMarker.setActiveResource(R.drawable.settings_page_active);
        mPageMarker.setInactiveResource(R.drawable.settings_page_inactive);
        mPageMarker.resumeUpdate(true);

        // The scroll buttons 1 and 3 show only when there is more than one page.
        mToolbar.setButtonVisibility(1, mPageAdapter.getCount() > 1);
        mToolbar.setButtonVisibility(3, mPageAdapter.getCount() > 1);
    }

    private void setupToolbars() {
        mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
        mToolbar.addButton(1, R.drawable.tb_btn_scroll_bwd);
        mToolbar.addButton(2, R.drawable.tb_btn_category_up, false);
        mToolbar.addButton(3, R.drawable.tb_btn_scroll_fwd);
        mToolbar.addButton(4, R.drawable.btn_ok_pressed);

        mTopToolbar = (Toolbar) findViewById(R.id.toolbar_up);
        mTopToolbar.addButton(0, R.drawable.tb_btn_edit_new);
        mTopToolbar.addButton(1, R.drawable.btn_edit_pressed, false);
        mTopToolbar.addButton(2, R.drawable.btn_delete_pressed, false);
        mTopToolbar.addButton(3, R.drawable.tb_btn_edit_left, false);
        mTopToolbar.addButton(4, R.drawable.tb_btn_edit_right, false);
        // Clicks on the top toolbar also arrive at onToolbarClick, where the sender tells the two
        // toolbars apart.
        mTopToolbar.setOnClickListener(this);
    }

    private void resetTopToolbars() {
        mTopToolbar.setButtonVisibility(1, false);
        mTopToolbar.setButtonVisibility(2, false);
        mTopToolbar.setButtonVisibility(3, false);
        mTopToolbar.setButtonVisibility(4, false);
    }

    @Override
    public void onToolbarClick(Toolbar sender, int button) {
        if (sender == mToolbar) {
            if (button == 0) {
                setResult(RESULT_CANCELED);
                finish();
            } else if (button == 1) {
                mDragView.gotoPrevPage();
            } else if (button == 2) {
                gotoParent();
            } else if (button == 3) {
                mDragView.gotoNextPage();
            } else if (button == 4) {
                // getRootFolder climbs from the folder being shown, so the whole tree is saved
                // even while a subfolder is open.
                saveToFile(mAdapter.getRootFolder());
                finish();
            }
        } else {
            if (button == 0) {
                addItem();
            } else if (button == 1) {
                ImageItem img = mAdapter.getItem(mSelectedPos);
                requestText(img.getName(), img.getKind(), EDIT_NAME_REQUEST);
            } else if (button == 2) {
                deleteItem();
            } else if (button == 3) {
                moveItemLeft();
            } else if (button == 4) {
                moveItemRight();
            }
        }
    }

    private void gotoParent() {
        mAdapter.gotoParent();

        mPageAdapter.clearPages();
        mDragView.setCurrentPage(0);
        // The up button hides again once the top folder is reached.
        mToolbar.setButtonVisibility(2, mAdapter.isInFolder());
        resetTopToolbars();
        updatePager();
    }

    private void addItem() {
        Intent intent = new Intent(this, ImagePickerView.class);
        intent.putExtra("handiCaptionTitle", getString(R.string.image_sorter_select_image));
        startActivityForResult(intent, IMAGE_ON_FOLDER_REQUEST);
    }

    private void requestText(String preFilled, int itemKind, int requestCode) {
        Intent intent = new Intent(this, TextInputView.class);

        intent.putExtra("handiTextInputPreFilledText", preFilled);

        if (itemKind == ImageItem.CATEGORY) {
            intent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", getString(R.string.image_sorter_enter_name));
        }else {
            intent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE",
                    getString(R.string.image_archive_item_change_name));
        }

        startActivityForResult(intent, requestCode);
    }

    private void deleteItem() {
        final ImageItem img = mAdapter.getItem(mSelectedPos);

        String msg;
        if (img.getKind() == ImageItem.CATEGORY) {
            msg = String.format(getString(R.string.image_sorter_remove_category), img.getName());
        } else {
            msg = String.format(getString(R.string.image_sorter_remove_image), img.getName());
        }

        final Intent intent = new Intent(this, MessageView.class);
        MessageView.MessageViewData msgViewData =  new MessageView.MessageViewData(msg, img.getIconPath(),
                MessageView.TOOLBAR_YES_NO);
        intent.putExtra("messageViewData", msgViewData);
        startActivityForResult(intent, REMOVE_ITEM_REQUEST);
    }

    private void moveItemLeft() {
        int to = mSelectedPos - 1;

        // On the first position inside a folder, moving left takes the item out to the parent
        // folder. At the top level it wraps to the end: with 6 items, position 0 goes to 5.
        if(to < 0) {
            if(mAdapter.isInFolder()) {
                mAdapter.moveToParentFolder(mSelectedPos);

                mPageAdapter.clearPages();
                updatePager();
                resetTopToolbars();

                return;
            } else {
                to = mAdapter.getCount() - 1;//wrap around
            }
        }

        moveSelectedTo(to, -1);
    }

    private void moveItemRight() {
        int to = mSelectedPos + 1;

        // With 6 items, position 5 wraps to 0.
        if(to >= mAdapter.getCount())
            to = 0;//wrap around

        moveSelectedTo(to, 1);
    }

    private void moveSelectedTo(int to, int step) {
        // The adapter's shouldDropInFolder always returns true, so isFolder(to) decides. Stepping
        // onto a folder asks for confirmation first; any other step moves directly.
        if(mAdapter.shouldDropInFolder(mSelectedPos) && mAdapter.isFolder(to) ) {
            final ImageItem item = mAdapter.getItem(mSelectedPos);
            final ImageItem toItem = mAdapter.getItem(to);

            String msg;
            if (item.getKind() == ImageItem.CATEGORY) {
                msg = String.format(getString(R.string.image_sorter_move_category_to_category), item.getName(), toItem.getName());
            } else {
                msg = String.format(getString(R.string.image_sorter_move_image_to_category), item.getName(), toItem.getName());
            }

            final Intent intent = new Intent(this, MessageView.class);
            MessageView.MessageViewData msgViewData =  new MessageView.MessageViewData(msg, item.getIconPath(),
                    MessageView.TOOLBAR_YES_NO);
            intent.putExtra("messageViewData", msgViewData);
            startActivityForResult(intent, ADD_TO_FOLDER_REQUEST);

            // Saved for onAddToFolderRequest, which runs when the confirmation result comes back.
            mMoveIntoFolder = to;
            mMovePastFolder = step;
        } else {
            mDragView.moveSelected(step);
        }
    }

    private void onAddToFolderRequest(boolean result){
        if(result) {//move to folder
            // The adapter moves the item into the folder and removes it from the current list, so
            // the view is refreshed and the selection dropped.
            mAdapter.dropInFolder(mSelectedPos, mMoveIntoFolder);

            mDragView.updateView();
            mDragView.unselectAll();
            updatePager();
            resetTopToolbars();
        } else {//move past folder
            // When declined, the item is selected again and moved by the saved step, taking the
            // folder's place instead of going into it.
            mDragView.selectItem(mSelectedPos);
            mDragView.moveSelected(mMovePastFolder);
        }
    }

	@Override
	public void onPageChange(int page, int totalPageNbr) {
		mPageMarker.setPagerIndex(page);
		resetTopToolbars();
	}

	@Override
	public void onItemSelected(int position){
		mSelectedPos = position;

        mTopToolbar.setButtonVisibility(0, true);
        mTopToolbar.setButtonVisibility(1, true);
        mTopToolbar.setButtonVisibility(2, true);

        boolean hasLeftCategory = false;
		// At position 0 inside a folder, the left button shows the folder-up icon, which matches
		// moveItemLeft moving the item to the parent.
		if(position == 0 && mAdapter.isInFolder()){
            mTopToolbar.changeIcon(3, R.drawable.tb_btn_category_up);
            hasLeftCategory = true;
		}else{
            mTopToolbar.changeIcon(3, R.drawable.tb_btn_edit_left);
		}

		if(mAdapter.getCount() > 1){
            mTopToolbar.setButtonVisibility(3, true);
            mTopToolbar.setButtonVisibility(4, true);
		}else{
            // With a single item, left shows only when it can move the item to the parent, and
            // right stays hidden.
            mTopToolbar.setButtonVisibility(3, hasLeftCategory);
            mTopToolbar.setButtonVisibility(4, false);
		}
	}

	@Override
	public void onItemSecondClick(int position) {
		// A second click opens a folder; on a picture it does nothing.
		if(mAdapter.isFolder(position)){
			mAdapter.gotoFolder(position);

			updatePager();

			mPageAdapter.clearPages();
			mDragView.setCurrentPage(0);
            mToolbar.setButtonVisibility(2, true);
			resetTopToolbars();
		}
	}

	@Override
	public void onItemDroppedInFolder(int position) {
		updatePager();
		mDragView.unselectAll();
		resetTopToolbars();
	}

    /**
     * The tree is saved to the same path the standard images XML is parsed from.
     */
    private static void saveToFile(ImageItem imgs) {
        ImageItemXmlWriter writer = new ImageItemXmlWriter();
        writer.save(imgs, ImageParser.IMAGE_XML_PATH);
    }
}
