/*
 * Activity for choosing an image from a tree of image items, where category items hold children,
 * shown page by page in a grid pager; it can also take a photo with the camera or pick one from
 * the system photo picker. onCreate loads the tree, finds the preselected item with a depth-first
 * search and opens the grid on that item's folder and page. Choosing a category descends into it.
 * Choosing a picture opens FullScreenView, and its result picks the image. Camera, gallery and
 * full-screen results all end in sendResult, which may archive the image, returns path, name and
 * id, and finishes. Deleting the watched images XML cancels the picker.
 */
package com.melravel.handicalendar.sortable.imagepicker;

import android.content.Intent;
import android.os.Bundle;
import android.os.FileObserver;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.shared.io.HandiFileObserver;
import com.melravel.handicalendar.shared.io.ObserverActivity;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.ImageUtil;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.views.FullScreenView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.camera.CameraUtil;
import com.melravel.handicalendar.shared.views.pager.HandiPagerView;
import com.melravel.handicalendar.shared.views.pager.grid.GridItemClickListener;
import com.melravel.handicalendar.shared.views.pager.grid.GridPage;
import com.melravel.handicalendar.shared.views.pager.grid.GridPagerAdapter;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.util.DeviceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.io.FilenameUtils;

public class ImagePickerView extends RootView implements ObserverActivity, GridItemClickListener, HandiPagerView.PageChangeListener {

    /**
     * Keys for intent extras: the caption title, toolbar mode and preselected path are read in
     * onCreate, and the path, id and name results are written by sendResult.
     */
    public static final String CAPTION_TITLE             = "handiCaptionTitle";
    public static final String TOOLBAR_MODE              = "handiToolbarMode";
    public static final String IMAGE_PATH_RESULT         = "handiImagePathResult";
    public static final String IMAGE_ID_RESULT           = "handiImageIdResult";
    public static final String IMAGE_PRE_SELECTED        = "handiPreSelectedImage";
    public static final String IMAGE_NAME_RESULT         = "handiImageNameResult";

    /**
     * Toolbar modes only choose the root-level back button icon: OK_BACK and NEXT_BACK give the
     * back icon, and every other value gives the cancel icon.
     */
    public static final int TOOLBAR_OK_CANCEL = 1;
    public static final int TOOLBAR_OK_BACK   = 2;
    public static final int TOOLBAR_NEXT_CANCEL   = 3;
    public static final int TOOLBAR_NEXT_BACK   = 4;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a full-screen viewer
     * result.
     */
    private static final int CAMERA_REQUEST_CODE = 100;
    private static final int FULL_SCREEN_REQUEST_CODE = 101;
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String STATE_TIMESTAMP_WHEN_CAMERA_LAUNCHED = "timestampWhenCameraLaunched";
    private static final String STATE_FALLBACK_PATH_FOR_LAST_IMAGE = "fallbackPathForLastImage";

    /**
     * Assigned only from mPreSelected in onCreate; the OK button (id 4) hands it to onImageChosen.
     */
    private ImageItem        mSelectedItem;
    private HandiPagerView   mHandiPager;
    private Caption          mCaption;
    /**
     * Icon for button 0 at the root folder; setBackBtn swaps in the category-up icon inside
     * subfolders.
     */
    private int              mBackButton;
    private ImageGridAdapter mGridAdapter;
    /**
     * Snapshot of the current folder's images sent to the full-screen viewer; the index in its
     * result is looked up in this list.
     */
    private List<ImageItem> mFullscreenImages;

    private HandiFileObserver mImagesXmlObserver;
    private HandiPreferences  mSettings;

    /**
     * Highlighted item; setPages shows OK only while the current page contains it.
     */
    private ImageItem mPreSelected;

    private long mTimestampWhenCameraLaunched = 0L;
    /**
     * Output file given to the camera, used when the result intent carries no path. It is kept in
     * instance state because the activity can be recreated while the camera app runs.
     */
    private String mFallbackImagePath = "";
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drawLayout(R.layout.image_picker_multi_view);
        // A null uri means the picker was dismissed, and then nothing happens and this view stays
        // open. The picked content is copied to the cache dir and returned; if copying fails it is
        // only logged.
        pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            if (uri != null) {
                String imagePath = PathHandler.copyImageToCacheDir(this, uri);
                if (imagePath != null) {
                    sendResult(new ImageItem(imagePath, Integer.MAX_VALUE, 0, null, ImageUtil.getOrientation(imagePath)));
                } else {
                    Logg.d("Failed to retrieve file path from URI: " + uri);
                }
            }
        });

        // SETTINGS_MODE means the view is opened from the settings
        final int settingMode = getIntent().hasExtra("se.melravel.shared.views.RootView.SETTINGS_MODE") ? 
                getIntent().getIntExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", Caption.SETTINGS_MODE) : Caption.USER_MODE;    

        // A present extra that can't be read as an int also yields SETTINGS_MODE, so it counts as
        // settings mode. A missing extra gives USER_MODE, which means normal mode.
        if (settingMode == Caption.SETTINGS_MODE){
            // In settings mode the normal caption is hidden and mCaption points at the settings
            // caption, so later title and page updates reach whichever caption is visible.
            findViewById(R.id.caption).setVisibility(View.GONE);
            mCaption = ((Caption) findViewById(R.id.settingsCaption));
            ((RelativeLayout) findViewById(R.id.image_picker_input_layout)).setBackgroundDrawable(getResources().getDrawable(R.color.settings_bg_color));
        } else {
            findViewById(R.id.settingsCaption).setVisibility(View.GONE);
            mCaption = ((Caption) findViewById(R.id.caption));
        }

        if (getIntent().hasExtra(CAPTION_TITLE)) {
            mCaption.setTitle(getIntent().getStringExtra(CAPTION_TITLE));
        } else {
            mCaption.setTitle(R.string.choose_picture);
        }

        if (getIntent().hasExtra(TOOLBAR_MODE)) {
            // The TOOLBAR_OK_CANCEL default only matters when the extra is present but unreadable;
            // any unknown mode falls through to the cancel icon.
            switch (getIntent().getIntExtra(TOOLBAR_MODE, TOOLBAR_OK_CANCEL)) {
                case TOOLBAR_OK_BACK:
                    mBackButton = R.drawable.btn_back_pressed;
                    break;
                case TOOLBAR_NEXT_BACK:
                    mBackButton = R.drawable.btn_back_pressed;
                    break;
                case TOOLBAR_OK_CANCEL:
                case TOOLBAR_NEXT_CANCEL:
                default:
                    mBackButton = R.drawable.btn_cancel_pressed;
                    break;
            }
        } else {
            mBackButton = R.drawable.btn_cancel_pressed;
        }

        // Toolbar buttons: 0 back, 1 previous page, 2 camera, 3 next page, 4 ok
        if (mToolbar != null) {
            mToolbar.addButton(0, mBackButton);
            mToolbar.addButton(1, R.drawable.tb_btn_scroll_bwd, false);
            if (!HandiPreferences.getBoolean(this, R.string.setting_camera_disabled, false)) {
                mToolbar.addButton(2, R.drawable.tb_btn_camera);
            }
            mToolbar.addButton(3, R.drawable.tb_btn_scroll_fwd, false);
        }

         // Uses the same DELETE_SELF event that onFileObserved reacts to. The observer is stopped
         // and unregistered in onDestroy.
         mImagesXmlObserver = new HandiFileObserver(ImageParser.IMAGE_XML_PATH, FileObserver.DELETE_SELF);
         mImagesXmlObserver.registerObserver(this);
         mImagesXmlObserver.startWatching();
         
         mSettings = new HandiPreferences(this);

        mHandiPager = (HandiPagerView) findViewById(R.id.handi_list);

        // The tree holds the standard images followed by a gallery item and a no-image item. If
        // the search finds nothing, the root's first child becomes the preselection.
        ImageItem root = loadImages();
        String imageToPreSelect = getIntent().getStringExtra(IMAGE_PRE_SELECTED);
        mPreSelected = getPreSelectedImage(root, imageToPreSelect);
        if (mPreSelected == null) {
            mPreSelected = root.getChildren().get(0);
        }
        mSelectedItem = mPreSelected;

        // The grid shows the folder that contains the preselected item, and the pager jumps to the
        // page holding it.
        mGridAdapter = new ImageGridAdapter(this, mPreSelected.getParent());
        mGridAdapter.setSelectedImage(mPreSelected);
        GridPagerAdapter adapter = new GridPagerAdapter(this, mGridAdapter, this, true, true);
        mHandiPager.setPagerAdapter(adapter);
        mHandiPager.setOnPageChangeListener(this);

        if (mPreSelected != null){
        	int pageNbr = mGridAdapter.getPageFor(mPreSelected);
			mHandiPager.setCurrentItem(pageNbr);
        }

        // Runs after the page is set, so the caption and scroll buttons match the start page.
        setPages();
        setBackBtn();
        // OK is added after setPages, so its first visibility comes from mPreSelected being set
        // rather than from the page check. setPages decides it again on later page changes.
        mToolbar.addButton(4, R.drawable.btn_ok_pressed, mPreSelected != null);
    }

    /**
     * Protected, so a subclass can supply a different image tree.
     */
    protected ImageItem loadImages() {
        return new ImageParser().parseStandardImagesXml().addGalleryItem().addNoImageItem().getResult();
    }
    
	@Override
	public void onStart() {
		super.onStart();
		// Read in onStart rather than onCreate, so a change to the swipe setting applies each time
		// the view becomes visible again.
		mHandiPager.setAllowTouchPageChange(mSettings.getBoolean(R.string.setting_pager_view_swipe_page_change, true));
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Stops and detaches the observer that onCreate started.
    	mImagesXmlObserver.stopWatching();
    	mImagesXmlObserver.unregisterObserver(this);
    }

    @Override
    public void onToolbarClick(Toolbar toolbar, int buttonId) {
        // Every click hides OK first. It only reappears through setPages, which runs after a page
        // or folder change.
        mToolbar.setButtonVisibility(4, false);
        switch (buttonId) {
            case 0:
                gotoParentImage();
                break;
            case 1:
                mHandiPager.gotoPrevPage();
                break;
            case 2:
                startCamera();
                break;
            case 3:
                mHandiPager.gotoNextPage();
                break;
            case 4:
                onImageChosen(mSelectedItem);
                break;
        }
    }

    private void startCamera() {
        File outputPhotoFile = CameraUtil.getOutputPhotoFile();
        Intent cameraIntent = CameraUtil.getCameraIntent(outputPhotoFile);
        // The path is stored before launching, so onActivityResult can fall back to it.
        mFallbackImagePath = outputPhotoFile.getAbsolutePath();
        startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
    }

    private void selectPictureFromGallery() {

        pickMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result other than OK is ignored and the picker stays open. On success the photo
        // is named with the image string, added to the gallery and returned.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String imagePath = CameraUtil.getUriFromIntent(data, mFallbackImagePath);
                if (imagePath != null) {
                    ImageItem imageItem = new ImageItem(imagePath, Integer.MAX_VALUE, 0, null, ImageUtil.getOrientation(imagePath));
                    imageItem.setName(getResources().getString(R.string.image));
                    CameraUtil.addImageToGallery(new File(imagePath));
                    sendResult(imageItem);
                } else {
                    Logg.d("ImagePickerView: Handi did not successfully receive an photo from the camera application. Device name: " + DeviceUtil.getModel());
                }
            }
        } else if (requestCode == FULL_SCREEN_REQUEST_CODE) {

            // The highlight goes back to the preselected item whether or not the viewer returned a
            // choice.
            mGridAdapter.setSelectedImage(mPreSelected);

            if (resultCode == RESULT_OK) {
                // The returned index points into mFullscreenImages. Its icon path is then matched
                // back to the adapter's own item.
                final int selectedIndex = data.getIntExtra("fullScreenViewResultSelectedIndex", 0);
                ImageItem preSelectedImage = mFullscreenImages.get(selectedIndex);
                ImageItem imageToReturn = mGridAdapter.getImageFromPath(preSelectedImage.getIconPath());
                sendResult(imageToReturn);
            }
        }
    }

    /**
     * Iterative depth-first search. Children are pushed in order, so the last child is popped
     * first: for a root with children [A, B], B and its subtree are searched before A. It returns
     * the first match, or null for a null root or no match.
     */
    private static ImageItem getPreSelectedImage(ImageItem parent, String imageToPreSelect) {
        Stack<ImageItem> stack = new Stack<>();
        if (parent != null) {
            stack.add(parent);

            while (!stack.empty()) {
                ImageItem currentItem = stack.pop();
                if (isPreSelected(imageToPreSelect, currentItem))
                    return currentItem;
                if (currentItem.getChildren() != null)
                    stack.addAll(currentItem.getChildren());
            }
        }
        return null;
    }

    // PICTURE is an image, NO_IMAGE is the "no image" item
    private static boolean isPreSelected(String imageToPreSelect, ImageItem currentItem) {
        // Paths are compared ignoring case. A NO_IMAGE item matches whether or not a path was given,
        // so whichever of it or the matching image the search reaches first wins.
        return (imageToPreSelect != null && currentItem.getKind() == ImageItem.PICTURE) ?
                imageToPreSelect.equalsIgnoreCase(currentItem.getIconPath()) : currentItem.getKind() == ImageItem.NO_IMAGE;
    }

    protected void sendResult(ImageItem item) {
        // A null item, the no-image choice, becomes a null path. It is still returned with
        // RESULT_OK, a null name and id 0.
        String imageToReturn = item == null ? null : item.getIconPath();
        String imagePathRelativeOrUri = PathHandler.absoluteToRelativeOrUri(imageToReturn);
        String imagePathRelative;

        // The archive check runs on the relative or URI form. The archive name is the base name of
        // the absolute path, so "/x/photo.jpg" gives "photo".
        if (shouldImageBeMovedToImageArchive(imagePathRelativeOrUri)){
            imagePathRelative = saveImageToImageArchive(imagePathRelativeOrUri, FilenameUtils.getBaseName(imageToReturn));
        } else {
            imagePathRelative = imagePathRelativeOrUri;
        }
        final Intent resultData = new Intent();        
        // Whether the path was archived or not, it is turned back into an absolute path for the
        // caller.
        resultData.putExtra(IMAGE_PATH_RESULT, PathHandler.relativeOrUriToAbsolute(imagePathRelative));
        resultData.putExtra(IMAGE_NAME_RESULT, item != null ? item.getName() : null);
        resultData.putExtra(IMAGE_ID_RESULT, item != null ? item.getId() : 0);
        setResult(RESULT_OK, resultData);
        finish();
    }

    @Override
    public void onFileObserved(int event, String path) {
    	// Events other than DELETE_SELF are ignored.
    	if (event == FileObserver.DELETE_SELF){
    		//Cancel if image xml changed
            setResult(RESULT_CANCELED);
            finish();
    	}
    }

    @SuppressWarnings({ "unchecked" })
	@Override
    public void onItemClick(int position, Object item, View view, boolean longClick) {
        // Clears the tapped view's selected state before acting, so the grid does not keep it
        // marked.
        view.setSelected(false);
        onImageChosen((ImageItem) item);
    }

    // CATEGORY is a folder, NO_IMAGE the "no image" item, FROM_GALLERY the gallery item
    private void onImageChosen(ImageItem item) {
        // A null item returns no image. A category opens that folder, no-image returns null, and
        // the gallery item launches the photo picker. Any other kind opens the full-screen viewer
        // on the whole folder.
        if (item != null) {
            if (item.getKind() == ImageItem.CATEGORY) {
                changeImages(item);
                setBackBtn();
            } else if (item.getKind() == ImageItem.NO_IMAGE) {
                sendResult(null);
            } else if (item.getKind() == ImageItem.FROM_GALLERY) {
                selectPictureFromGallery(); 
            } else {
                mFullscreenImages = mGridAdapter.getImagesInFolder();

                List<String> imagePaths = new ArrayList<>();
                List<String> imageNames = new ArrayList<>();
                for (ImageItem imageItem : mFullscreenImages) {
                    imagePaths.add(imageItem.getIconPath());
                    String imageName = imageItem.getName();

                    // Unnamed images get the file name cut at its first dot, so "cat.small.png"
                    // becomes "cat".
                    if (StringsUtil.isNullOrEmpty(imageName)) {
                        imageName = FilenameUtils.getName(imageItem.getIconPath());
                        if (imageName.indexOf(".") >= 0)
                            imageName = imageName.substring(0, imageName.indexOf("."));
                    }
                    imageNames.add(imageName);
                }

                // The amount of images transferred to the full screen view must be limited.
                final int maxImages = 100;

                String[] paths, names;
                // With more than 100 images only the chosen one's path and name are sent;
                // otherwise the whole folder is sent.
                if (imagePaths.size() > maxImages) {
                    paths = new String[] { imagePaths.get(mFullscreenImages.indexOf(item)) };
                    names = new String[] { imageNames.get(mFullscreenImages.indexOf(item)) };
                } else {
                    paths = imagePaths.toArray(new String[imagePaths.size()]);
                    names = imageNames.toArray(new String[imageNames.size()]);
                }

                final Intent fullScreenIntent = new Intent(this, FullScreenView.class);
                fullScreenIntent.putExtra("fullScreenViewPaths", paths);
                fullScreenIntent.putExtra("se.melravel.shared.views.FullScreenView.MEDIA_NAMES", names);
                fullScreenIntent.putExtra("fullScreenViewSelectedIndex", mFullscreenImages.indexOf(item));
                fullScreenIntent.putExtra("fullScreenViewDisplayToolbar", true);
                startActivityForResult(fullScreenIntent, FULL_SCREEN_REQUEST_CODE);
            }
        } else {
            sendResult(null);
        }
    }

    /**
     * At the root folder this cancels the picker. Otherwise it shows the parent folder and
     * refreshes the current page.
     */
    private void gotoParentImage() {
        ImageItem currImage = mGridAdapter.getCurrentImage();
        if (currImage.getParent() != null) {
            changeImages(currImage.getParent());
            GridPage page = (GridPage) mHandiPager.getCurrentPage();
            if (page != null)
                page.update();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
        setBackBtn();
    }

    private void setBackBtn() {
        // Shows the category-up icon inside a subfolder, and the mode's back or cancel icon at the
        // root.
        if (mGridAdapter.getCurrentImage().getParent() != null) {
            mToolbar.addButton(0, R.drawable.tb_btn_category_up);
        } else {
            mToolbar.addButton(0, mBackButton);
        }
    }

    private void changeImages(ImageItem item) {
        // Switching folders drops all pages and restarts at page 0 before the caption and buttons
        // are recounted.
        mGridAdapter.setImage(item);
        mHandiPager.deleteAllPages();
        mHandiPager.setCurrentItem(0);
        setPages();
    }

    private void setPages() {
        int nbrOfPages = mHandiPager.getPageCount();
        // The pager's page number is zero-based, so 1 is added for the caption.
        mCaption.setPageNumber(mHandiPager.getPageNbr() + 1);
        mCaption.setNumberOfPages(nbrOfPages);
        mToolbar.setButtonVisibility(1, nbrOfPages > 1);
        mToolbar.setButtonVisibility(3, nbrOfPages > 1);
        mToolbar.setButtonVisibility(4, currentPageContainsPreselected());
    }
    
    
    private boolean currentPageContainsPreselected(){
        if (mHandiPager != null && mPreSelected != null){
        	GridPage page = (GridPage) mHandiPager.getCurrentPage();
        	if (page != null){
        		return page.containsItem(mPreSelected);
        	}
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageChanged(int prevPage, int newPage) {
        setPages();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(STATE_TIMESTAMP_WHEN_CAMERA_LAUNCHED, mTimestampWhenCameraLaunched);
        outState.putString(STATE_FALLBACK_PATH_FOR_LAST_IMAGE, mFallbackImagePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mTimestampWhenCameraLaunched = savedInstanceState.getLong(STATE_TIMESTAMP_WHEN_CAMERA_LAUNCHED);
        mFallbackImagePath = savedInstanceState.getString(STATE_FALLBACK_PATH_FOR_LAST_IMAGE);
    }

    /**
     * Protected hook; saveImageToImageArchive makes the same check again on its own helper.
     */
    protected boolean shouldImageBeMovedToImageArchive(String imagePath){
        return new HandiMobilePicturesGroupHelper().shouldImageBeMovedToImageArchive(imagePath);
    }

    /**
     * Returns the input path unchanged unless the image qualifies and an archive item is created.
     * In that case the archive is saved and the item's relative path is returned.
     */
    private String saveImageToImageArchive(String imagePath, String imageName){
        String result = imagePath;
        HandiMobilePicturesGroupHelper handiMobilePicturesGroupHelper = new HandiMobilePicturesGroupHelper();

        if (handiMobilePicturesGroupHelper.shouldImageBeMovedToImageArchive(imagePath)){
            ImageArchiveItem imageArchiveItem = handiMobilePicturesGroupHelper.createAndAddDataItem(imagePath, imageName);
            if (imageArchiveItem != null){
                handiMobilePicturesGroupHelper.save();
                result =  imageArchiveItem.getRelativeIconPath();
            }
        }
        return result;
    }
}
