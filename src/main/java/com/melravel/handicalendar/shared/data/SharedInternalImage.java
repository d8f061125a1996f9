/*
 * Copies a raw resource into this app's private internal storage and keeps the package name and
 * file name, so a holder of any Context can later open the file through that package's context and
 * decode it as a Bitmap. The constructor writes the file only when it is missing or its bytes
 * differ from the resource. Parceling carries just the two strings, so the receiving side reads
 * the stored file rather than the resource.
 */
package com.melravel.handicalendar.shared.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SharedInternalImage implements Parcelable {

	private String mStoredPackage;
	private String mFilePath;

	public SharedInternalImage(Context context, int resId, String fileName) {
		mStoredPackage = context.getPackageName();
		mFilePath = fileName;
		// The file is written during construction, before the object can be parceled; IO failures
		// are only printed, so construction still succeeds without a stored file.
		saveOrUpdateIcon(context, resId, fileName);
	}

	/**
	 * Returns null when the package is not found or the file cannot be opened, and also when
	 * BitmapFactory cannot decode the stored bytes.
	 */
	public Bitmap getBitmap(Context context) {
		Bitmap b = null;
		try {
			Context storedPackageContext = context.createPackageContext(mStoredPackage,
							Context.CONTEXT_RESTRICTED);
			FileInputStream fis = storedPackageContext.openFileInput(mFilePath);
			b = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	private static void saveOrUpdateIcon(Context context, int resId, String filePath) {
		File file = context.getFileStreamPath(filePath);
		InputStream in = null, fileIn = null;
		try {
			// A missing file is copied straight away; an existing one is compared byte for byte
			// with the resource and rewritten only if they differ.
			if (!file.exists()) {
				saveFile(resId, filePath, context);
			} else {
				in = context.getResources().openRawResource(resId);
				fileIn = context.openFileInput(filePath);
				if (!isEqual(in, fileIn)) {
					saveFile(resId, filePath, context);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the resource in 1 KB chunks; MODE_PRIVATE replaces any existing content of the file
	 * instead of appending.
	 */
	private static void saveFile(int resId, String filePath, Context context) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getResources().openRawResource(resId);
			out = context.openFileOutput(filePath, Context.MODE_PRIVATE);
			byte[] buff = new byte[1024];
			int read = 0;
			// read returns -1 at end of stream, which ends the copy.
			while ((read = in.read(buff)) > 0) {
				out.write(buff, 0, read);
			}
		} finally {
			if (out != null) {
				out.flush();
				out.close();
			}
			if (in != null)
				in.close();
		}
	}

	/**
	 * Chunk sizes must match on every pass as well as the bytes. For example, with a 1500 byte
	 * resource and a 1500 byte file, the passes read 1024/1024, then 476/476, then -1/-1, and the
	 * result is true. If the file holds only 1024 bytes, the second pass reads 476 and -1, the
	 * loop stops, and 476 != -1 gives false.
	 */
	private static boolean isEqual(InputStream i1, InputStream i2) throws IOException {
		byte[] buff1 = new byte[1024];
		byte[] buff2 = new byte[1024];
		int read1 = 0, read2 = 0;
		// both streams are read on every pass, so the final lengths can be compared
		while ((read1 = i1.read(buff1)) > 0 & (read2 = i2.read(buff2)) > 0) {
			if (read1 == read2) {
				for (int i = 0; i < read1; i++) {
					if (buff1[i] != buff2[i]) {
						return false;
					}
				}
			} else {
				return false;
			}
		}
		// Reached only when a read returned 0 or less; equal lengths here mean both streams ended
		// together.
		return read1 == read2;
	}

	/**
	 * Rebuilds from the two stored strings only; unlike the public constructor, it never touches
	 * storage.
	 */
	public static final Creator<SharedInternalImage> CREATOR = new Creator<SharedInternalImage>() {
		public SharedInternalImage createFromParcel(Parcel in) {
			return new SharedInternalImage(in);
		}

		public SharedInternalImage[] newArray(int size) {
			return new SharedInternalImage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor.
		dest.writeString(mStoredPackage);
		dest.writeString(mFilePath);
	}

	private SharedInternalImage(Parcel in) {
		mStoredPackage = in.readString();
		mFilePath = in.readString();
	}
}
