/*
 * Reads and writes one file's whole contents as a string. Reading decodes through UnicodeReader
 * and joins lines with their line breaks removed; writing creates missing parent folders and
 * replaces any existing content.
 */
package com.melravel.handicalendar.shared.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

public class JsonFileIo {

	private File mFile;

	public JsonFileIo(String path) {
		mFile = new File(path);
	}

	public String read() throws IOException {
		final InputStream fileStream = new FileInputStream(mFile);
		final BufferedReader reader = new BufferedReader(new UnicodeReader(
				fileStream, null));
		try {
			final StringBuilder sb = new StringBuilder();
			String line;
			// Line breaks are dropped: the lines {"a": and 1} come back as {"a":1}.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			return sb.toString();
		} finally {
			fileStream.close();
			reader.close();
		}
	}

	public void write(String jSONString) throws IOException {
		final FileOutputStream fos = createDirWithEmptyFile(mFile.getParent(), mFile.getName());
		// A null stream means the folders or file could not be made; the cause has already been
		// printed.
		if (fos == null) {
			throw new IOException("Cannot create or open file " + mFile.getPath());
		}

		final PrintWriter pw = new PrintWriter(fos);
		pw.print(jSONString);
		pw.flush();
		pw.close();
		fos.close();
	}

	private static FileOutputStream createDirWithEmptyFile(String path, String name) {
		final File file = new File(path);

			boolean result = true;
			if (!file.exists()) {
				result = file.mkdirs();
			}
			if (result) {
				File tempFile = new File(file, name);
				try {
					tempFile.createNewFile();
					// Opening with append set to false truncates, so a write replaces the old
					// text.
					return new FileOutputStream(tempFile, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
	}

}
