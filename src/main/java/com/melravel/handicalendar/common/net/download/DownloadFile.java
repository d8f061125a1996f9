/*
 * Holds the download state of one file: its URL, local path, expected size and bytes received so
 * far. It can travel in Intents as a Parcelable. Subclasses decide when the file counts as
 * downloaded, and updateProgress adds each chunk's length to the received count.
 */
package com.melravel.handicalendar.common.net.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public abstract class DownloadFile implements Parcelable, Serializable {
    private static final long serialVersionUID = 4012415670349323757L;
    private long mDownloadedBytes;
    private long mTargetBytes;
    private String mDownloadUrl;
    private String mLocalPath;

    public DownloadFile() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them (URL, path, target size, downloaded
     * bytes); changing one order without the other mixes the fields up.
     */
    public DownloadFile(Parcel source) {
        mDownloadUrl = source.readString();
        mLocalPath = source.readString();
        mTargetBytes = source.readLong();
        mDownloadedBytes = source.readLong();
    }

    public abstract boolean isDownloaded();

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public long getTargetSize() {
        return mTargetBytes;
    }

    public void setTargetSize(long targetBytes) {
        mTargetBytes = targetBytes;
    }

    public long getSize() {
        // A finished file reports its target size instead of the counted bytes. So a file found
        // complete before any transfer, whose count is still 0, shows its full size.
        if (isDownloaded()) {
            return getTargetSize();
        }
        return mDownloadedBytes;
    }

    protected void updateProgress(byte[] data, int count) {
        mDownloadedBytes += count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDownloadUrl);
        dest.writeString(mLocalPath);
        dest.writeLong(mTargetBytes);
        dest.writeLong(mDownloadedBytes);
    }

    @Override
    public String toString() {
        return "DownloadFile{" +
                "mDownloadedBytes=" + mDownloadedBytes +
                ", mTargetBytes=" + mTargetBytes +
                ", mDownloadUrl='" + mDownloadUrl + '\'' +
                ", mLocalPath='" + mLocalPath + '\'' +
                '}';
    }
}
