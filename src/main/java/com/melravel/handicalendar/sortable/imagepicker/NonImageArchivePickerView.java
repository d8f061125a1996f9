package com.melravel.handicalendar.sortable.imagepicker;

/**
 * Image picker that never moves picked images to the image archive.
 */
public class NonImageArchivePickerView extends ImagePickerView {

    @Override
    protected ImageItem loadImages() {
        // The list is built from the gallery item alone.
        return new ImageParser().addGalleryItem().getResult();
    }

    @Override
    protected boolean shouldImageBeMovedToImageArchive(String path) {
        return false;
    }
}
