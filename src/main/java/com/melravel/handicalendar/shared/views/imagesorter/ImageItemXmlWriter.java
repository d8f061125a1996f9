/*
 * Writes an ImageItem tree to an XML file. save opens the file, lets HandiXmlWriter start the
 * document, walks the root's children depth first with traverse, and then finalizes the document.
 * The root itself is not written. Each element carries name, file and index attributes, where
 * index is the position among its siblings. IOException, IllegalStateException and
 * IllegalArgumentException are logged and not rethrown, so the caller cannot tell a failed save
 * from a good one. The stream is closed in finally on every path.
 */
package com.melravel.handicalendar.shared.views.imagesorter;

import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.shared.io.HandiXmlWriter;
import com.melravel.handicalendar.shared.util.HandiUtil;
import com.melravel.handicalendar.sortable.imagepicker.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ImageItemXmlWriter extends HandiXmlWriter {
	private static final String CATEGORY = "Category";
	private static final String ICON = "Icon";

	public void save(ImageItem images, String fileName) {
		File f = new File(fileName);
		FileOutputStream fos = null;

        try {
            // A missing file is created, and the stream then overwrites any earlier content.
            if (!f.exists())
                f.createNewFile();

            fos = new FileOutputStream(f);
            initializeXmlFile(fos);

            List<ImageItem> firstLevel = images.getChildren();
            if (firstLevel != null) {
                // Indexes count from 0 within each sibling list.
                int i = 0;
                for (ImageItem child : firstLevel) {
                    traverse(child, i++);
                }
            }
            finalizeXmlFile(fos);

        } catch (IOException e) {
            Logg.exception(e, "ImagesXmlFileCreator: IOException occurred while creating xml file");
        } catch (IllegalStateException e) {
            Logg.exception(e, "ImagesXmlFileCreator:  IllegalStateExceptionoccurred while creating xml file");
        } catch (IllegalArgumentException e) {
            Logg.exception(e, "ImagesXmlFileCreator:  IllegalArgumentExceptionoccurred while creating xml file");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logg.exception(e, "ImagesXmlFileCreator: IOException occurred while closing xml file");
                }
            }
        }
	}

    private void traverse(ImageItem item, int index) throws IOException {
        // CATEGORY becomes a Category with its children, and PICTURE becomes an Icon. Items of any
        // other kind are skipped together with their descendants.
        if (item.getKind() == ImageItem.CATEGORY) {

            // The TreeMap keeps the tags in sorted order: file, index, name.
            SortedMap<String, String> xmlAttributesMap = new TreeMap<>();
            xmlAttributesMap.put(ImagesAttribute.Name.getTag(), item.getName());

            // A category icon path outside the user path is written whole. A path inside it, or a
            // null path, goes through stripPath and is written as its bare file name or as an
            // empty string.
            if ((item.getKind() == ImageItem.CATEGORY) && (item.getIconPath() != null) && !item.getIconPath().startsWith(
                    HandiUtil.getUserPath())) {
                xmlAttributesMap.put(ImagesAttribute.File.getTag(), item.getIconPath());
            }
            else {
                xmlAttributesMap.put(ImagesAttribute.File.getTag(), stripPath(item));
            }

            xmlAttributesMap.put(ImagesAttribute.Index.getTag(), String.valueOf(index));

            writeCategoryStart(CATEGORY, xmlAttributesMap);

            // Children are written between the start and end tags, so the element nesting follows
            // the tree.
            if (item.getChildrenCount() > 0) {
                int i = 0;
                for (ImageItem child : item.getChildren()) {
                    traverse(child, i++);
                }
            }
            writeCategoryEnd(CATEGORY);

        } else if (item.getKind() == ImageItem.PICTURE) {

            SortedMap<String, String> xmlAttributesMap = new TreeMap<>();
            xmlAttributesMap.put(ImagesAttribute.Name.getTag(), item.getName());
            xmlAttributesMap.put(ImagesAttribute.File.getTag(), stripPath(item));
            xmlAttributesMap.put(ImagesAttribute.Index.getTag(), String.valueOf(index));

            writeTag(ICON, xmlAttributesMap);
        }
    }

	private static String stripPath(ImageItem img) {
		if (img.getIconPath() != null) {
			String filename = img.getIconPath();
			// The text after the last '/' is kept. With no '/', lastIndexOf gives -1, so +1 starts
			// at 0 and the whole string is kept.
			filename = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
			return filename;
		}
		// A null icon path gives an empty file attribute.
		return "";
	}
	private enum ImagesAttribute {
		// image attributes
		Name("name"), File("file"), Index("index"), Unknown("");

		private String mTag;

		private ImagesAttribute(String tag) {
			mTag = tag;
		}

		public String getTag() {
			return mTag;
		}
	}
}
