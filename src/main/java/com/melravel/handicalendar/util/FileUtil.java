/*
 * Static file helpers: copying a file or an app asset, hashing a file as lowercase hex MD5 or
 * SHA-1, and finding a file's MIME type. Copy and hash failures are logged through
 * Logg.logAndCrasch instead of being thrown.
 */
package com.melravel.handicalendar.util;

import android.content.ContentResolver;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class FileUtil {
  /**
   * Missing parent directories and the destination file are created first; the whole source is
   * then transferred through file channels. A copy error is logged and any partial destination
   * deleted, not rethrown.
   */
  public static void copyFile(File source, File dest) throws IOException {
    if (!dest.exists()) {
      if (!dest.getParentFile().exists()) {
        dest.getParentFile().mkdirs();
      }
      dest.createNewFile();
    }

    FileChannel src = null;
    FileChannel dst = null;
    try {
      src = new FileInputStream(source).getChannel();
      dst = new FileOutputStream(dest).getChannel();
      dst.transferFrom(src, 0, src.size());
    } catch (IOException e) {
      e.printStackTrace();
      Logg.logAndCrasch("FileUtil: Failed to copy file from " + source + " to " + dest, e);
      if (dest.exists())
        dest.delete();
    } finally {
      IOUtils.closeQuietly(src);
      IOUtils.closeQuietly(dst);
      if (src != null)
        src.close();
      if (dst != null)
        dst.close();
    }
  }

  public static void copyAssetToDirectory(String assetName, String directory) {
    try {
      InputStream iStream = RootProject.getContext().getAssets().open(assetName);
      // The asset keeps its own name inside the target directory.
      FileUtils.copyInputStreamToFile(iStream, new File(directory, assetName));
    } catch (IOException e) {
      Logg.logAndCrasch("FileUtil: Error when copying asset: " + assetName + ", to directory: "
          + directory, e);
    }
  }

  public static String getMd5(File file) {
    return digest("MD5", file);
  }

  public static String getSHA1(File file) {
    return digest("SHA-1", file);
  }

  /**
   * Non-content URIs are resolved by lowercasing the extension and asking MimeTypeMap, which gives
   * null for an unknown extension.
   */
  public static String getContentType(File file) {
    Uri uri = Uri.fromFile(file);
    String ext;
    if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
      ContentResolver cr = RootProject.getContext().getContentResolver();
      ext = cr.getType(uri);
    } else {
      ext = FilenameUtils.getExtension(uri.toString());
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      ext = mime.getMimeTypeFromExtension(ext.toLowerCase());
    }
    return ext;
  }

  /**
   * Reads the file in 1024-byte chunks; any failure, such as an unsupported algorithm or
   * unreadable file, is logged and null returned.
   */
  private static String digest(String digestType, File file) {
    InputStream is = null;
    try {
      MessageDigest md = MessageDigest.getInstance(digestType);
      is = new FileInputStream(file);
      byte[] buffer = new byte[1024];
      int read = 0;
      while ((read = is.read(buffer)) != -1) {
        md.update(buffer, 0, read);
      }
      return toHexString(md.digest());
    } catch (Exception e) {
      Logg.logAndCrasch("FileUtil: Failed to calculate " + digestType + " for " + file, e);
    } finally {
      IOUtils.closeQuietly(is);
    }
    return null;
  }

  private static String toHexString(byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < data.length; i++) {
      // Adding 0x100 forces three hex digits so dropping the first keeps a leading zero: byte 0x0a
      // gives 266, "10a", then "0a".
      sb.append(Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1));
    }
    return sb.toString();
  }
}
