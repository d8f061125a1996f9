/*
 * Holds one downloadable file entry of an install package as a Jackson-mapped bean. Each field
 * maps to one JSON key. Null fields are dropped when the object is written back to JSON, and the
 * written keys follow the order downloadUrl, md5, localPath, size.
 */
package com.melravel.handicalendar.whale2.data.systemfiles;

import com.melravel.handicalendar.util.ToStringBuilder;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"downloadUrl", "md5", "localPath", "size"})
public class Whale2InstallFile {

    @JsonProperty("downloadUrl")
    private String mDownloadUrl;

    // Checksum text as received; nothing in this class computes or checks it.
    @JsonProperty("md5")
    private String mMd5;

    @JsonProperty("localPath")
    private String mLocalPath;

    // Held as text rather than a number, so callers that compare or add up sizes must parse it
    // first.
    @JsonProperty("size")
    private String mSize;

    @JsonProperty("downloadUrl")
    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    @JsonProperty("downloadUrl")
    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    @JsonProperty("md5")
    public String getMd5() {
        return mMd5;
    }

    @JsonProperty("md5")
    public void setMd5(String md5) {
        this.mMd5 = md5;
    }

    @JsonProperty("localPath")
    public String getLocalPath() {
        return mLocalPath;
    }

    @JsonProperty("localPath")
    public void setLocalPath(String localPath) {
        this.mLocalPath = localPath;
    }

    @JsonProperty("size")
    public String getSize() {
        return mSize;
    }

    @JsonProperty("size")
    public void setSize(String size) {
        this.mSize = size;
    }

    // Lists the four fields in the same order as the JSON property order, for logging.
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("downloadUrl", mDownloadUrl)
                .append("md5", mMd5)
                .append("localPath", mLocalPath)
                .append("size", mSize).toString();
    }
}
