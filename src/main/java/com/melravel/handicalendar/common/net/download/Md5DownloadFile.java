/*
 * Treats a download as complete only when its local file exists and its MD5 matches a target hash,
 * which also travels through a Parcel. Bytes seen in updateProgress feed a lazily made digest; if
 * no bytes were fed, the hash is read from the file on disk instead. The computed hash is cached
 * until more bytes arrive.
 */
package com.melravel.handicalendar.common.net.download;

import android.os.Parcel;

import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.util.FileUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5DownloadFile extends DownloadFile {
	private static final long serialVersionUID = -498122502144092950L;
	private String mMd5 = null;
	private String mTargetMd5 = null;
	private MessageDigest mMessageDigest;
	
	public Md5DownloadFile() {}

	public Md5DownloadFile(Parcel parcel) {
		super(parcel);
		mTargetMd5 = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mTargetMd5);
	}

	@Override
	public boolean isDownloaded() {
		File localFile = new File(getLocalPath());
		if(localFile.exists() && localFile.isFile()) {
			return validateMd5();
		}
		return false;
	}

	@Override
	public void updateProgress(byte[] buf, int bytesRead) {
		super.updateProgress(buf, bytesRead);
		getMd5Digester().update(buf, 0, bytesRead);
		// Drops the cached hash so that the next check covers the new bytes.
		mMd5 = null;
	}

	public void setTargetMd5(String md5) {
		mTargetMd5 = md5;
	}

	private MessageDigest getMd5Digester() {
		if(mMessageDigest == null) {
			mMessageDigest = createMd5Digester();
		}
		return mMessageDigest;
	}

	private MessageDigest createMd5Digester() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Logg.logAndCrasch("Couldn't initiate Md5 digester", e);
			return null;
		}
	}

	private boolean validateMd5() {
		if(mMd5 == null) {
			mMd5 = generateNewMd5();
		}
		// The comparison ignores case, so an upper-case target still matches the lower-case hex
		// built below; a null target never matches.
		return mMd5.equalsIgnoreCase(mTargetMd5);
	}

	private String generateNewMd5() {
		if(mMessageDigest == null) {
			File localFile = new File(getLocalPath());
			return FileUtil.getMd5(localFile);
		}
		byte[] resultByte = getMd5Digester().digest();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < resultByte.length; i++) {
			// Adding 0x100 forces three hex digits, and dropping the first leaves two with a
			// leading zero: byte 0x0a gives 10a, then 0a.
			sb.append(Integer.toString((resultByte[i] & 0xff) + 0x100, 16)
					.substring(1));
		}
		return sb.toString();
	} 
}
