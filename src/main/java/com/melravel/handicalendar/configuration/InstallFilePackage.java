/*
 * Describes a language-specific package of files to install, with JSON mapping for each file. The
 * package fields are filled from outside, and InstallFile maps JSON names onto the Md5DownloadFile
 * setters: downloadUrl, localPath, size as target size, and md5. A local path is converted to an
 * absolute path as it is set. InstallFile also supplies the CREATOR that rebuilds instances from a
 * Parcel. The package's download state is cached and only changes when checkIfDownloaded is
 * called.
 */
package com.melravel.handicalendar.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.melravel.handicalendar.common.net.download.Md5DownloadFile;
import com.melravel.handicalendar.common.path.PathHandler;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

public class InstallFilePackage {

    public String lang;
    public InstallFile[] files;
    public int type;
    public String name;

    /**
     * Cached result; it stays false until checkIfDownloaded runs and is not updated by later file
     * changes.
     */
    private boolean mDownloaded;

    public boolean isDownloaded() {
        return mDownloaded;
    }

    public void checkIfDownloaded() {
        // Stops at the first file that is not downloaded; with an empty array the package counts
        // as downloaded.
        for (final InstallFile installFile : files) {
            if (!installFile.isDownloaded()) {
                mDownloaded = false;
                return;
            }
        }
        mDownloaded = true;
    }

    /**
     * Sums the expected sizes, not the bytes present on disk. For example, targets of 100, 200 and
     * 300 give 600.
     */
    public long getSize() {
        long res = 0;
        for (final InstallFile installFile : files) {
            res += installFile.getTargetSize();
        }
        return res;
    }

    /**
     * Returns a new list on each call; adding to or removing from it does not change the array,
     * though the elements are the same objects.
     */
    public List<InstallFile> getFiles() {
        final List<InstallFile> result = new ArrayList<InstallFile>();
        for (final InstallFile file : files) {
            result.add(file);
        }
        return result;
    }

    /**
     * Fixes the serialized order of the destination and md5 properties.
     */
    @JsonPropertyOrder({"destination", "md5"})
    public static class InstallFile extends Md5DownloadFile {
        private static final long serialVersionUID = 4131877463087438331L;
        // Parcelable needs this creator to rebuild instances; it uses the Parcel constructor.
        public static final Parcelable.Creator<InstallFile> CREATOR = new Parcelable.Creator<InstallFile>() {
            @Override
            public InstallFile createFromParcel(final Parcel source) {
                return new InstallFile(source);
            }

            @Override
            public InstallFile[] newArray(final int size) {
                return new InstallFile[size];
            }
        };

        public InstallFile() {
            super();
        }

        public InstallFile(final Parcel source) {
            super(source);
        }

        @Override
        @JsonProperty("downloadUrl")
        public void setDownloadUrl(final String downloadUrl) {
            super.setDownloadUrl(downloadUrl);
        }

        @Override
        @JsonProperty("localPath")
        public void setLocalPath(final String localPath) {
            // Relative or URI paths from the JSON are stored in absolute form.
            super.setLocalPath(PathHandler.relativeOrUriToAbsolute(localPath));
        }

        @Override
        @JsonProperty("size")
        public void setTargetSize(final long targetSize) {
            super.setTargetSize(targetSize);
        }

        @Override
        @JsonIgnore
        public long getSize() {
            return super.getSize();
        }


        @Override
        @JsonProperty("md5")
        public void setTargetMd5(final String targetMd5) {
            super.setTargetMd5(targetMd5);
        }

    }
}
