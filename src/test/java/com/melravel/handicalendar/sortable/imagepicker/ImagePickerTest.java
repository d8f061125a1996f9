/*
 * Drives the image picker screen through a camera capture and a photo-picker pick, and checks that
 * both pictures land in the image archive. It then opens the archive's second picture full screen
 * and checks that a pinch zoom is undone by a toolbar button. Both test pictures are written into
 * the emulated DCIM folder, and the archive that ImageArchiveDao reads ties the three picker
 * screens together. The helpers write a blank JPEG, read an image's horizontal scale and fake a
 * two-finger gesture.
 */
package com.melravel.handicalendar.sortable.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.views.FullScreenView;
import com.melravel.handicalendar.shared.views.TouchImageView;
import com.melravel.handicalendar.shared.views.pager.HandiPagerView;
import com.melravel.handicalendar.sortable.Ui;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;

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
    public void photoAndPickedPictureEnterTheArchiveShowInThePickerAndZoomResets() throws Exception {
        Ui.loggedIn();
        // As on a device, the public folders lie in the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Both the camera photo and the gallery picture are written under this folder.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        ImagePickerView picker = Ui.start(ImagePickerView.class, new Intent());
        Ui.press(picker, R.id.toolbar, 2);
        // Pressing toolbar button 2 must have started an ACTION_IMAGE_CAPTURE intent, and its
        // EXTRA_OUTPUT is the uri the camera is told to write to.
        Uri output = Ui.peek(picker, null, MediaStore.ACTION_IMAGE_CAPTURE).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Must match the authority passed to getUriForFile further down.
        assertEquals("com.melravel.handicalendar.provider", output.getAuthority());
        // The camera app writes the photo where the FileProvider uri points.
        jpeg(new File(dcim, output.getPath().substring("/camera/".length())), 40, 30);
        shadowOf(picker).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        // The returned path lies under the app's private files/images folder, not under DCIM.
        assertTrue(shadowOf(picker).getResultIntent().getStringExtra(ImagePickerView.IMAGE_PATH_RESULT)
                .startsWith(new File(RuntimeEnvironment.getApplication().getFilesDir(), "images").getPath()));

        // The gallery tile (last) asks the photo picker, which returns a picture of a folder.
        File cat = jpeg(new File(dcim, "Trip/cat.jpg"), 30, 40);
        ImagePickerView gallery = Ui.start(ImagePickerView.class, new Intent());
        // The visible page's children are the tiles, and child 2 is the gallery tile.
        View tiles = ((HandiPagerView) gallery.findViewById(R.id.handi_list)).getCurrentPage();
        ((ViewGroup) tiles).getChildAt(2).performClick();
        // Stands for the uri the photo picker hands back for cat.jpg.
        Uri picked = FileProvider.getUriForFile(gallery, "com.melravel.handicalendar.provider", cat);
        shadowOf(gallery).receiveResult(Ui.peek(gallery, null, MediaStore.ACTION_PICK_IMAGES), Activity.RESULT_OK,
                new Intent().setData(picked));
        assertTrue(gallery.isFinishing());
        // Each archive item becomes "name|", with a "/" after group names, so a folder named X
        // reads "X/|".
        StringBuilder archive = new StringBuilder();
        for (LocalSortable item : ImageArchiveDao.getAll()) {
            archive.append(item.getName()).append(item.isGroup() ? "/" : "").append('|');
        }
        assertTrue(archive.toString(), archive.toString().contains("cat|") && archive.toString().contains(
                gallery.getString(R.string.mobile_pictures) + "/|"));

        // Both show in the archive folder; the second opens full screen.
        ImagePickerView third = Ui.start(ImagePickerView.class, new Intent());
        // getCurrentPage is fetched again for each click, so the second click reaches whatever
        // page the first one left showing.
        HandiPagerView grid = third.findViewById(R.id.handi_list);
        ((ViewGroup) grid.getCurrentPage()).getChildAt(1).performClick();
        ((ViewGroup) grid.getCurrentPage()).getChildAt(1).performClick();
        FullScreenView full = Ui.follow(third, FullScreenView.class);
        // Both archive pictures are passed, and index 1 is cat.jpg, the second one added.
        assertEquals(2, full.getIntent().getStringArrayExtra(FullScreenView.MEDIA_PATHS).length);
        assertTrue(full.getIntent().getStringArrayExtra(FullScreenView.MEDIA_PATHS)[1].endsWith("cat.jpg"));

        HandiPagerView pages = full.findViewById(R.id.imagepager);
        TouchImageView image = (TouchImageView) pages.getCurrentPage();
        // The fitted scale before any zoom, used as the baseline.
        float whole = scale(image);
        // Fingers move from 200 to 300 pixels apart, which must raise the scale.
        pinch(image, 200, 300);
        assertTrue(scale(image) > whole);
        Ui.press(full, R.id.toolbar, 3);
        // Lets pending frames run, so the reset is complete before the pager and scale are read.
        Ui.frames(full);
        assertEquals(0, pages.getCurrentItem());
        assertEquals(whole, scale(image), 0.001f);
    }

    /**
     * Creates the parent folders, then writes a width×height bitmap as a quality-90 JPEG. The file
     * is returned so a caller can keep it.
     */
    private static File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static float scale(TouchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // getValues fills nine entries, and MSCALE_X is the horizontal scale.
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers on the view move apart horizontally, from gap to wider pixels. */
    private static void pinch(View view, int gap, int wider) {
        // One property and one coordinate entry per finger, with ids 0 and 1.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            // Both fingers stay on the vertical middle; only x changes.
            at[i].y = view.getHeight() / 2f;
        }
        // Puts pointer index 1 in the action's index bits, so POINTER_DOWN and POINTER_UP refer to
        // the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        long time = SystemClock.uptimeMillis();
        for (int step = 0; step < actions.length; step++) {
            // The span is gap for steps 0 and 1, then grows over the three moves and stays at
            // wider. For 200 and 300 that gives 200, 200, 233, 266, 300, 300, 300.
            int span = gap + (wider - gap) * Math.max(0, Math.min(step - 1, 3)) / 3;
            at[0].x = view.getWidth() / 2f - span / 2f;
            at[1].x = view.getWidth() / 2f + span / 2f;
            // The first DOWN and the last UP carry only finger 0; every event in between carries
            // both.
            int count = step == 0 || step == actions.length - 1 ? 1 : 2;
            // All events share one down time and are 20 ms apart.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * step, actions[step], count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
