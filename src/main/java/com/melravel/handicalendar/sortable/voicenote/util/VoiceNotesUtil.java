package com.melravel.handicalendar.sortable.voicenote.util;

import android.media.MediaPlayer;

import com.melravel.handicalendar.shared.util.HandiUtil;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.voicenote.dataitem.VoiceNoteDao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class VoiceNotesUtil {

    /**
     * Ends with "/" so file names can be appended directly.
     */
    private final static String VOICE_NOTES_FOLDER_PATH = "voicenotes/";
    private final static String AUDIO_FILE_NAME_BEGINNING = "voice_recording_";
    public  final static String FILE_NAME_TEMP_BEGINNING = "tmp_";
    public final static int FILE_NAME_MAX_LENGTH = 255;
    public final static int PROGRESS_UPDATE_TIME = 100;


    public static String getVoiceNotesFolderPath(){
        return HandiUtil.getUserPath()+VOICE_NOTES_FOLDER_PATH;
    }

    /**
     * Get a unique file path for a recorded voice note.
     *
     * @param fileExtension a file extension including the dot e.g., ".aac"
     * @return unique file path
     */
    public static String getNewAudioPath(String fileExtension) {
        // The random UUID keeps each recording's name unique, e.g. "voice_recording_<uuid>.aac".
        return getVoiceNotesFolderPath() +
                AUDIO_FILE_NAME_BEGINNING +
                UUID.randomUUID().toString() +
                fileExtension;
    }

    /**
     * Get a unique file path for a temporary voice note.
     *
     * @return unique file path
     */
    public static String getNewTempAudioPath() {
        // The "tmp_" prefix is what clearTempVoiceNotes matches on when deleting.
        return getVoiceNotesFolderPath() +
                FILE_NAME_TEMP_BEGINNING +
                UUID.randomUUID().toString() +
                HandiUtil.getVoicesAudioFormat();
    }

    /**
     * Calculate the length of an audio file and returning it in milliseconds
     * @param fileWithPath the full path of the audio file, including the file name
     * @return the length of the audio file in milliseconds
     */
    public static int determineLength(String fileWithPath) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        int length = 0;
        File audioFile = new File(fileWithPath);

        // Returns 0 when the file is missing or cannot be prepared.
        if (audioFile.exists()) {
            try {
                mediaPlayer.setDataSource(audioFile.getPath());
                mediaPlayer.prepare();
                length = mediaPlayer.getDuration();
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (IOException e) {
                length = 0;
            }
        }
        return length;
    }

    /**
     * Calculate the length of an audio file and returning it in milliseconds
     * @param voiceFilePath is only the path, not the file name witch a extension
     * @return the length of the audio file in milliseconds
     */
    public static int determineLength(String voiceFilePath, String voiceFileName) {
        // Joined with no separator, so voiceFilePath must end with one.
        return determineLength(voiceFilePath + voiceFileName);
    }

    /**
     * Deletes all temporary voice notes.
     */
    public static void clearTempVoiceNotes() {
        File voiceDataShare = new File(getVoiceNotesFolderPath());
        if (voiceDataShare.exists() && voiceDataShare.isDirectory()) {
            // Searches subfolders too (true), but only files with an allowed voice extension. Of
            // those, only names starting with "tmp_" are deleted.
            Iterator<File> fileIterator = FileUtils.iterateFiles(voiceDataShare,
                    HandiUtil.getAllowedVoiceExtensions(),true);
            while (fileIterator.hasNext()) {
                File file = fileIterator.next();
                if(file.getName().startsWith(FILE_NAME_TEMP_BEGINNING)){
                    file.delete();
                }
            }

        }
    }

    /**
     * Returns the suggestion plus the lowest free number. With "Note 1" and "Note 2" taken, it
     * returns "Note 3". Deleted notes do not count.
     */
    public static String getNextAvailableName(String newItemSuggestion){
        List<LocalSortable> voiceNotesList =  VoiceNoteDao.getAll();
        List<String> nameList = new ArrayList<>();

        for(LocalSortable voiceNote : voiceNotesList){

            // Any name containing the suggestion is collected, but only the exact "suggestion N"
            // form can block a candidate.
            if(voiceNote.getName().contains(newItemSuggestion) && !voiceNote.isDeleted()){
                nameList.add(voiceNote.getName());
            }
        }

        // Checks the numbers 1 to n+1 for n collected names, so at least one is always free.
        for(int index = 1; index < nameList.size()+2; index++){
            String availableName = newItemSuggestion+" "+index;
            if(!nameList.contains(availableName)){
                return availableName;
            }
        }

        return newItemSuggestion+" 1";
    }
}
