/*
 * Maps one stored file record to and from JSON: id, owner, revision data, deletion flag, hashes,
 * content type, relative path and size. Next to the serialized fields it keeps two local fields
 * that JSON skips: a modified flag and a parsed PathItem built from the path string. setPath
 * rebuilds the PathItem at once, and getPathItem builds it lazily when none is cached.
 * getLowerPath and setPathItem(String) go through that cached item, so the path string and item
 * are meant to describe the same relative path.
 */
package com.melravel.handicalendar.whale2.data.files;

import com.melravel.handicalendar.common.path.PathItem;
import com.melravel.handicalendar.util.ToStringBuilder;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Locale;

/**
 * NON_NULL only affects the String fields. The long and boolean fields are always written, with 0
 * or false when unset.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"id", "owner", "revision", "revisionTime", "deleted", "sha1Hex", "md5Hex", "contentType", "path", "size"})
public class StorageFile {
    @JsonProperty("id")
    private String mId;
    @JsonProperty("owner")
    private long mOwner;
    @JsonProperty("revision")
    private long mRevision;
    @JsonProperty("revisionTime")
    private long mRevisionTime;
    @JsonProperty("deleted")
    private boolean mDeleted;
    @JsonProperty("sha1Hex")
    private String mSha1Hex;
    @JsonProperty("md5Hex")
    private String mMd5Hex;
    @JsonProperty("contentType")
    private String mContentType;
    @JsonProperty("path")
    private String mPath;
    @JsonProperty("size")
    private long mSize;

    // Marked @JsonIgnore, so it never reaches or comes from the server JSON. It is set and read
    // only through its accessors.
    @JsonIgnore
    private boolean mModified;
    // Cache of the parsed mPath. Keeping it in step with mPath is up to the setters below.
    @JsonIgnore
    private PathItem mPathItem;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public long getOwner() {
        return mOwner;
    }

    public void setOwner(long owner) {
        mOwner = owner;
    }

    public long getRevision() {
        return mRevision;
    }

    public void setRevision(long revision) {
        mRevision = revision;
    }

    public long getRevisionTime() {
        return mRevisionTime;
    }

    public void setRevisionTime(long revisionTime) {
        mRevisionTime = revisionTime;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
    }

    public String getSha1Hex() {
        return mSha1Hex;
    }

    public void setSha1Hex(String sha1Hex) {
        mSha1Hex = sha1Hex;
    }

    public String getMd5Hex() {
        return mMd5Hex;
    }

    public void setMd5Hex(String md5Hex) {
        mMd5Hex = md5Hex;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public String getPath() {
        return mPath;
    }

    // The item is rebuilt eagerly here, so a later getPathItem call returns the item for this new
    // path and not one parsed from an earlier value.
    public void setPath(String path) {
        mPath = path;
        mPathItem = PathItem.fromRelative(path);
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public boolean isModified() {
        return mModified;
    }

    public void setModified(boolean modified) {
        mModified = modified;
    }

    // Parses mPath on first use when no item is cached, for example when the path was never set
    // through setPath. The result is then reused on later calls.
    public PathItem getPathItem() {
        if (mPathItem == null) {
            mPathItem = PathItem.fromRelative(mPath);
        }
        return mPathItem;
    }

    // Lowercases the item's relative path using the JVM default locale. The result can therefore
    // differ between locales for the same path.
    public String getLowerPath() {
        return getPathItem().getRelativePath().toLowerCase(Locale.getDefault());
    }

    // Replaces only the cached item and leaves mPath as it is.
    public void setPathItem(PathItem pathItem) {
        this.mPathItem = pathItem;
    }

    // mPath is read back from the parsed item rather than copied from the argument, so the string
    // and the cached item hold the same relative path.
    public void setPathItem(String relativePath) {
        mPathItem = PathItem.fromRelative(relativePath);
        mPath = mPathItem.getRelativePath();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("id", mId)
                .append("owner", mOwner)
                .append("revision", mRevision)
                .append("revisionTime", mRevisionTime)
                .append("deleted", mDeleted)
                .append("sha1Hex", mSha1Hex)
                .append("md5Hex", mMd5Hex)
                .append("contentType", mContentType)
                .append("path", mPath)
                .append("size", mSize)
                .toString();
    }
}
