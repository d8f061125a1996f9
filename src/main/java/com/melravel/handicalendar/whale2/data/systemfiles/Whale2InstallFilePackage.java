/*
 * Describes a named, typed and language-tagged group of install files, mapped to JSON by Jackson
 * with the key order name, type, lang, files. It nests a list of Whale2InstallFile entries, so a
 * whole package and its files read and write as one JSON object. Null fields are left out on
 * write.
 */
package com.melravel.handicalendar.whale2.data.systemfiles;

import com.melravel.handicalendar.util.ToStringBuilder;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"name", "type", "lang", "files"})
public class Whale2InstallFilePackage {


    @JsonProperty("name")
    private String mName;

    // A primitive long, so it can never be null: NON_NULL never drops it, and a missing "type" key
    // leaves it at 0.
    @JsonProperty("type")
    private long mType;

    @JsonProperty("lang")
    private String mLang;

    @JsonProperty("files")
    private List<Whale2InstallFile> mFiles = null;

    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.mName = name;
    }

    @JsonProperty("type")
    public long getType() {
        return mType;
    }

    @JsonProperty("type")
    public void setType(long type) {
        this.mType = type;
    }

    @JsonProperty("lang")
    public String getLang() {
        return mLang;
    }

    @JsonProperty("lang")
    public void setLang(String lang) {
        this.mLang = lang;
    }

    @JsonProperty("files")
    public List<Whale2InstallFile> getFiles() {
        return mFiles;
    }

    // Stores the caller's list itself, so later changes to that list show up here.
    @JsonProperty("files")
    public void setFiles(List<Whale2InstallFile> files) {
        this.mFiles = files;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("name", mName)
                .append("type", mType).append("lang", mLang)
                .append("files", mFiles)
                .toString();
    }

}
