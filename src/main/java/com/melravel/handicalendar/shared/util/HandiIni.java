package com.melravel.handicalendar.shared.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.input.BOMInputStream;

/**
 * Reads, edits and saves an ini file made of named sections of key=value pairs.
 */
public class HandiIni implements Serializable {

    /**
     * Files are read as UTF-8.
     */
    private static final String UTF8 = "UTF-8";

    private static final long serialVersionUID = -1402806580910355731L;

    /**
     * A LinkedHashMap keeps the sections in file order. getSectionNames, swapSections and save all
     * depend on that order.
     */
    private Map<String, Map<String, String>> mSections = new LinkedHashMap<String, Map<String, String>>();
    private String mFileName;
    private String mPath;

    /**
     * Read the contents from given file and parse it
     * 
     * @param pathToRead
     * @param filename
     */
    public HandiIni(String pathToRead, String filename) {
        // The location is stored before reading, so save() writes back to the same place even when
        // the file did not exist yet.
        mPath = pathToRead;
        mFileName = filename;

        try {
            // Path and filename are joined directly, so pathToRead must end with a separator.
            // BOMInputStream strips a leading byte order mark, so the first line can still be
            // recognised as a section header.
            Reader r = new InputStreamReader(new BOMInputStream(new FileInputStream(pathToRead + filename)),
                    UTF8);
            BufferedReader br = new BufferedReader(r);
            String data, buf;
            String currentSection = null;
            Map<String, String> currentMap = null;

            while ((buf = br.readLine()) != null) {
                data = buf.trim();
                // Blank lines are skipped.
                if (data.length() > 0) {
                    final char first = data.charAt(0);
                    if (first == '[') {
                        // new section, save current one first
                        if (currentMap != null && currentSection != null) {
                            // A repeated section name replaces the earlier section's pairs but
                            // keeps the position of its first occurrence.
                            mSections.put(currentSection, currentMap);
                        }
                        // And create new HashMap and name of the section
                        currentMap = new LinkedHashMap<String, String>();
                        // The first and last characters are dropped, e.g. "[Main]" becomes "Main".
                        currentSection = data.substring(1, data.length() - 1);
                    } else if (first != ';') {
                        String[] keyValue = data.split("=", 2);
                        // Lines before the first section header, or without a value after '=', are
                        // logged and ignored.
                        if (keyValue.length >= 2 && keyValue[1].length() > 0 && currentMap != null) {
                            currentMap.put(keyValue[0].trim(), keyValue[1].trim());
                        } else {
                            HLog.e("IniIo: Error while reading line \"" + data + "\" from \"" + mFileName + "\"");
                        }
                    }
                }
                // Save last section when at the end of document.
                if (currentMap != null && currentSection != null) {
                    mSections.put(currentSection, currentMap);
                }

            }
            r.close();

        } catch (FileNotFoundException e) {
            // No file to read
            HLog.w("HandiIni: HandiInifile wasn't found: \"" + mPath + "\" & \"" + mFileName + "\"");
        } catch (IOException e) {
            HLog.exception(e);
        }
    }

    public void setSection(String section, Map<String, String> sectionMap) {
        // The map is stored as given, not copied, so later changes by the caller show up in this
        // ini.
        mSections.put(section, sectionMap);
    }

    /**
     * Retrieve section or an empty hashmap if it isn't found
     * 
     * @param section
     *            Section to retrieve
     * @return Section HashMap or an empty one
     */
    public Map<String, String> getSection(String section) {
        // A found section is returned live, so edits to it change this ini. The empty fallback is
        // not stored, so entries put into it are lost.
        Map<String, String> map = mSections.get(section);
        if (map == null) {
            return new LinkedHashMap<String, String>();
        }
        return map;
    }

    /**
     * Remove the named section.
     * 
     * @param sectionName
     *            Name of the section which shall be removed.
     */
    public void removeSection(String sectionName) {
        if (mSections.containsKey(sectionName)) {
            mSections.remove(sectionName);
        }
    }

    /**
     * Retrieve all section names from this IniIo
     * 
     * @return List of section names
     */
    public List<String> getSectionNames() {
        List<String> list = new ArrayList<String>();
        for (String s : mSections.keySet()) {
            list.add(s);
        }
        return list;
    }

    /**
     * Renames the section named oldSectionName of this IniIo to newSectionName.
     * 
     * @param oldSectionName
     *            The name of the section to rename.
     * @param newSectionName
     *            The new name of the section associated to oldSectionName.
     * @return <CODE>true</CODE> if the section was renamed. Returns
     *         <CODE>false</CODE> if a section named oldSectionName was not
     *         found.
     */
    public boolean renameSection(String oldSectionName, String newSectionName) {
        // The map is rebuilt so that the renamed section keeps its position.
        Iterator<String> it = mSections.keySet().iterator();
        Map<String, Map<String, String>> tempSections = new LinkedHashMap<String, Map<String, String>>();
        boolean result = false;

        while (it.hasNext()) {
            String next = it.next();
            if (next.equals(oldSectionName)) {
                tempSections.put(newSectionName, mSections.get(next));
                result = true;
            } else {
                tempSections.put(next, mSections.get(next));
            }
        }

        if (result) {
            mSections = tempSections;
            return true;
        }
        return false;
    }

    /**
     * Swaps the sections at the specified positions.
     * 
     * @param pos1
     *            The index of one object to be swapped.
     * @param pos2
     *            The index of the other object to be swapped.
     * @return <CODE>true</CODE> if the indexes were within the array bounds.
     *         Returns <CODE>false</CODE> if at least one index is out of
     *         bounds.
     */
    public boolean swapSections(int pos1, int pos2) {
        if ((pos1 < 0) || (pos1 >= mSections.size())) {
            return false;
        }

        if ((pos2 < 0) || (pos2 >= mSections.size())) {
            return false;
        }

        // keySet() and values() iterate in the same order, so index i pairs each name with its
        // map.
        List<String> sectionList = new ArrayList<String>(mSections.keySet());
        List<Map<String, String>> mapList = new ArrayList<Map<String, String>>(mSections.values());

        Collections.swap(sectionList, pos1, pos2);
        Collections.swap(mapList, pos1, pos2);

        // A LinkedHashMap cannot be reordered in place, so a new one is filled in the swapped
        // order.
        mSections = new LinkedHashMap<String, Map<String, String>>();

        for (int i = 0; i < sectionList.size(); ++i) {
            mSections.put(sectionList.get(i), mapList.get(i));
        }
        return true;
    }

    /**
     * Save the content of this ini to the path and filename it was created with.
     */
    public void save() {
        File dir = new File(mPath);
        // If the directory is missing and cannot be created, nothing is written and nothing is
        // logged.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }

        File file = new File(dir, mFileName);

        try {
            file.createNewFile();

            // Opening the stream truncates the file, so the whole content is rewritten each time.
            FileOutputStream fos = new FileOutputStream(file);
            PrintWriter out = new PrintWriter(new OutputStreamWriter(fos, UTF8));

            Iterator<String> it = mSections.keySet().iterator();
            String sectionName;
            while (it.hasNext()) {
                sectionName = it.next();
                // Lines end in CRLF, and each section is followed by a blank line.
                out.print("[" + sectionName + "]\r\n");
                Map<String, String> map = mSections.get(sectionName);
                for (String key : map.keySet()) {
                    out.print(key + "=" + map.get(key) + "\r\n");
                }
                out.print("\r\n");
            }
            out.flush();
            out.close();
            fos.close();
        } catch (IOException e) {
            HLog.l("IniIo: Error writing to file \"" + mFileName + "\" (" + mPath + ")");
            HLog.exception(e);
        }
    }
}
