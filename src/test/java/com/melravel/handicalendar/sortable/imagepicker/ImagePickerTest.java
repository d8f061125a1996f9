package com.melravel.handicalendar.sortable.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.shared.views.FullScreenView;
import com.melravel.handicalendar.shared.views.pager.HandiPagerView;
import com.melravel.handicalendar.shared.views.pager.grid.GridPage;
import com.melravel.handicalendar.sortable.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    @Test
    public void photoAndPickedPictureEnterTheArchiveAndShowFullScreen() throws Exception {
        TestState.seedLoggedIn(null);
        Application app = RuntimeEnvironment.getApplication();
        // As on a device, the public folders lie in the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        System.out.println("BASE " + com.melravel.handicalendar.common.path.PathHandler.getBasePath());
        ImagePickerView picker = Ui.start(ImagePickerView.class, new Intent());
        Ui.press(picker, R.id.toolbar, 2);
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        System.out.println("CAMERA " + camera + " " + camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), out.getPath().substring("/camera/".length())))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        System.out.println("PHOTO " + picker.isFinishing() + " " + shadowOf(picker).getResultIntent().getExtras());

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Trip");
        folder.mkdirs();
        File cat = new File(folder, "cat.jpg");
        try (OutputStream o = new FileOutputStream(cat)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        ImagePickerView second = Ui.start(ImagePickerView.class, new Intent());
        HandiPagerView pager = second.findViewById(R.id.handi_list);
        GridPage page = (GridPage) pager.getCurrentPage();
        System.out.println("PAGE children " + page.getChildCount());
        page.getChildAt(page.getChildCount() - 1).performClick();
        Intent pick = shadowOf(second).getNextStartedActivityForResult().intent;
        System.out.println("PICK " + pick);
        Uri catUri = FileProvider.getUriForFile(app, "com.melravel.handicalendar.provider", cat);
        shadowOf(second).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(catUri));
        System.out.println("PICKED " + second.isFinishing() + " " + shadowOf(second).getResultIntent().getExtras());
        System.out.println("ARCHIVE " + ImageArchiveDao.getAll());
        ImagePickerView third = Ui.start(ImagePickerView.class, new Intent());
        GridPage root = (GridPage) ((HandiPagerView) third.findViewById(R.id.handi_list)).getCurrentPage();
        System.out.println("ROOT children " + root.getChildCount());
        root.getChildAt(1).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        GridPage folderPage = (GridPage) ((HandiPagerView) third.findViewById(R.id.handi_list)).getCurrentPage();
        System.out.println("FOLDER children " + folderPage.getChildCount());
        int shown = 0; for (int i = 0; i < folderPage.getChildCount(); i++) if (folderPage.getChildAt(i).getVisibility() == android.view.View.VISIBLE) shown++;
        System.out.println("FOLDER shown " + shown);
        folderPage.getChildAt(0).performClick();
        FullScreenView full = Ui.follow(third, FullScreenView.class);
        System.out.println("FULL " + java.util.Arrays.toString(full.getIntent().getStringArrayExtra("fullScreenViewPaths")) + " " + full.getIntent().getIntExtra("fullScreenViewSelectedIndex", -1));
        HandiPagerView fullPager = full.findViewById(R.id.imagepager);
        System.out.println("FULLPAGE " + fullPager.getCurrentPage() + " " + fullPager.getCurrentItem());
        com.melravel.handicalendar.shared.views.TouchImageView image = (com.melravel.handicalendar.shared.views.TouchImageView) fullPager.getCurrentPage();
        float[] v = new float[9];
        image.getImageMatrix().getValues(v); System.out.println("M0 " + java.util.Arrays.toString(v) + " d=" + image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight());
        System.out.println("MINSPAN " + android.view.ViewConfiguration.get(image.getContext()).getScaledMinimumScalingSpan()); pinch(image, 200, 300);
        image.getImageMatrix().getValues(v); System.out.println("M1 " + java.util.Arrays.toString(v));
        Ui.press(full, R.id.toolbar, 3);
        System.out.println("PAGE " + fullPager.getCurrentItem());
        image.getImageMatrix().getValues(v); System.out.println("M1b " + java.util.Arrays.toString(v));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        fullPager.computeScroll(); fullPager.computeScroll(); try { java.lang.reflect.Field st = androidx.viewpager.widget.ViewPager.class.getDeclaredField("mScrollState"); st.setAccessible(true); System.out.println("STATE " + st.get(fullPager)); } catch (Exception e) { }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        image.getImageMatrix().getValues(v); System.out.println("M2 " + java.util.Arrays.toString(v));
    }

    /** Two fingers on the view move apart, from gap to wider gap. */
    private static void pinch(android.view.View view, int gap, int wider) {
        long t = android.os.SystemClock.uptimeMillis();
        int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
        android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[2];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new android.view.MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -gap : gap) / 2f;
            coords[i].y = cy;
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        for (int step = 1; step <= 5; step++) {
            int g = gap + (wider - gap) * step / 5;
            coords[0].x = cx - g / 2f;
            coords[1].x = cx + g / 2f;
            t += 20;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_POINTER_UP | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
