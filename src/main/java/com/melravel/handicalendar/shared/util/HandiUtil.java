/*
 * Builds the app's storage paths by adding fixed folder names to PathHandler's base path or to
 * external storage, joins path parts, derives a short device id, and supplies the voice recording
 * settings for MediaRecorder.
 */
package com.melravel.handicalendar.shared.util;

import android.media.MediaRecorder;
import android.os.Environment;

import com.melravel.handicalendar.common.path.PathHandler;

public class HandiUtil {

    private static final String CHECKLIST_PATH = "checklists/";

    private static final String ARCHIVE_FOLDER = "/images/";

    private static final String CALENDAR_PATH = "calendar/";

    private static final String PICTURE_PATH = "picture/";

    private static final String VOICES_PATH = "voices/";

    /**
     * The system, log and user folders start and end with a slash, so they are added straight
     * after a base path; the calendar, picture, voice and checklist folders end with one only, so
     * they follow those.
     */
    private static final String SYSTEM_PATH = "/system/";

    private static final String LOG_PATH = "/log/";

    private static final String USER_PATH = "/user/";

    private static final String VOICES_AUDIO_FORMAT_HANDI_4 = "wav";

    private static final String VOICES_AUDIO_FORMAT_NEW = "m4a";

    private static final String[] ALLOWED_VOICE_EXTENSIONS = {VOICES_AUDIO_FORMAT_NEW, VOICES_AUDIO_FORMAT_HANDI_4};

    public static final String LOG_ZIP_FILE = "logs2.zip";

    private HandiUtil() {
    }

    public static String getSystemPath() {
        return PathHandler.getBasePath() + SYSTEM_PATH;
    }

    public static String getLogPath() {
        return Environment.getExternalStorageDirectory().getPath() + LOG_PATH;
    }

    public static String getUserPath() {
        return PathHandler.getBasePath() + USER_PATH;
    }

    public static String getVoiceInfoPath() {
        return getUserPath() + CALENDAR_PATH;
    }

    public static String getUserPicturePath() {
        return getUserPath() + PICTURE_PATH;
    }

    public static String getImageArchiveFolder() {
        return PathHandler.getBasePath() + ARCHIVE_FOLDER;
    }

    public static String getChecklistPath() {
        return PathHandler.getBasePath() + USER_PATH + CHECKLIST_PATH;
    }

    /**
     * Returns only the relative part, /system/voices/, with no base path in front.
     */
    public static String getVoicesRelativePath() {
        return SYSTEM_PATH + VOICES_PATH;
    }

    public static String getAcraId() {
        String deviceID = StorageUtil.getDeviceIdentifier();
        if (deviceID == null) {
            return "N/A";
        }
        // Hashes the device identifier and prints it in upper-case hex; toHexString treats a
        // negative hash as unsigned, so the result is one to eight digits with no minus sign.
        return Integer.toHexString(deviceID.hashCode()).toUpperCase();
	}
	
	/**
     * Joins the given path and filename with exactly one slash between them.
     * @param path The path, e.g. /system or /user/images
     * @param filename The filename and extension e.g. myfile.txt 
     * @return Path in format of /relative/path/file
     */
	public static String combine(String path, String filename) {
		// Four cases by slash: "/user" and "a.txt" gain one slash, giving "/user/a.txt"; "/user/"
		// and "/a.txt" lose the filename's first slash, giving the same; if exactly one side has
		// the slash they are joined as they are.
		boolean pathEndsWithSlash = path.endsWith("/");
		boolean filenameStartsWithSlash = filename.startsWith("/");
		if (!pathEndsWithSlash && !filenameStartsWithSlash) 
			return path + "/" + filename; // Both needs a slash in between
		else if (pathEndsWithSlash && filenameStartsWithSlash)
			return path + filename.replaceFirst("/", "");
		else 
			return path + filename;
	}
	
	public static String getVoicesAudioFormat() {
	    return "." + VOICES_AUDIO_FORMAT_NEW;
	}
	
	/**
	 * Lists m4a, the format getVoicesAudioFormat writes, before wav; both count as valid voice
	 * extensions.
	 */
	public static String[] getAllowedVoiceExtensions() {
	    return ALLOWED_VOICE_EXTENSIONS;
	}

    public static int getPreferredAudioContainer() {
        return MediaRecorder.OutputFormat.MPEG_4;
    }

    public static int getPreferredAudioEncoder() {
        return MediaRecorder.AudioEncoder.AAC;
    }
    
    private static final int VOICE_ENCODING_BIT_RATE = 96000;
    public static int getPreferedEncodingBitRate() {
        return VOICE_ENCODING_BIT_RATE;
    }

    private static final int VOICE_SAMPLING_RATE = 44100;
    public static int getPreferredSamplingRate() {
        return VOICE_SAMPLING_RATE;
    }
    
}
