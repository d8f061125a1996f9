/*
 * Records which days have been signed off as "yy-MM-dd" strings in a sorted set, and exchanges
 * them as a gzip-compressed, ";"-separated UTF-8 blob. getBlob writes only the days inside a
 * period, and the byte-array constructor reads such a blob back into the set. The date strings are
 * produced by one formatting path, so setSignedOff and isSignedOff compare strings built the same
 * way.
 */
package com.melravel.handicalendar.calendarbase.model.helpers;

import android.text.TextUtils;

import com.melravel.handicalendar.calendarbase.misc.TimeZoneCache;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.log.Logg;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.output.ByteArrayOutputStream;

// Helper class for SignOff
public class SignedOffDates implements Serializable {
	private static final long serialVersionUID = 1366367749620737920L;

	private static final String DATE_SEPARATOR = ";";
	private static final String WHALE_DATE_FORMATTER = "yy-MM-dd";

	/**
	 * The TreeSet keeps the strings sorted and drops duplicates; because the format is fixed width
	 * and year first, string order equals date order within one century.
	 */
	private final Set<String> mSignedOffDates = new TreeSet<String>();

	public SignedOffDates() {
	}

	/**
	 * Uses gzip compressed dates
	 */
	public SignedOffDates(byte[] compressedSignedOffDates) {
		// A null or empty blob decompresses to null, which constructDateTree treats as no dates.
		String decompressedDates = deCompressDates(compressedSignedOffDates);
		constructDateTree(decompressedDates);
	}

	public void setSignedOff(long activityTimeInMs, String timeZoneId) {
		String formattedDate = getDateStringInternally(activityTimeInMs, timeZoneId);
		mSignedOffDates.add(formattedDate);
	}

	/**
	 * 
	 * @return true if a date has been signed off
	 */
	public boolean isSignedOff(HandiDate date) {
		String formattedDate = getDateStringInternally(date);

		return mSignedOffDates.contains(formattedDate);
	}

	/**
	 * get all signed off dates in a specific dateperiod
	 * 
	 * @return compressed dates
	 */
	public byte[] getBlob(long periodStartInMs, long periodEndInMs, String timeZoneId) {
		String concat = concatDates(periodStartInMs, periodEndInMs, timeZoneId);
		return compressDates(concat);
	}

	private void constructDateTree(String signedOffDatesString) {
		// isEmpty is true for null as well as an empty string, so a missing blob leaves the set
		// empty.
		if (!TextUtils.isEmpty(signedOffDatesString)) {
			String[] signedOffDatesArray = signedOffDatesString
					.split(DATE_SEPARATOR);
			Collections.addAll(this.mSignedOffDates, signedOffDatesArray);
		}
	}

	private static String getDateStringInternally(long activityTimeInMs, String timeZoneId) {
		HandiDate hd = new HandiDate(activityTimeInMs, TimeZoneCache.getTimeZone(timeZoneId));
		return getDateStringInternally(hd);
	}

	private static String getDateStringInternally(HandiDate hd) {
		// A new formatter is built on every call, so no formatter instance is shared between
		// calls.
		SimpleDateFormat sdf = new SimpleDateFormat(WHALE_DATE_FORMATTER);
		return sdf.format(hd.getDateObject());
	}

	private String concatDates(long periodStartInMs, long periodEndInMs, String timeZoneId) {
		StringBuilder signedOffDatesFiltered = new StringBuilder();

		String dateStringStartInternally = getDateStringInternally(periodStartInMs, timeZoneId);
		String dateStringEndInternally = getDateStringInternally(periodEndInMs, timeZoneId);

		// Both bounds are inclusive and compared as strings, which works because the fixed-width
		// format sorts like the dates it holds.
		for (String currentDate : mSignedOffDates) {
			if (currentDate.compareTo(dateStringStartInternally) >= 0
					&& currentDate.compareTo(dateStringEndInternally) <= 0) {
				signedOffDatesFiltered.append(currentDate);
				signedOffDatesFiltered.append(DATE_SEPARATOR);
			}
		}
		if (signedOffDatesFiltered.length() > 0) {
			// Drops the trailing separator, so three matching days produce "d1;d2;d3" with no
			// separator at the end.
			return signedOffDatesFiltered.substring(0, signedOffDatesFiltered.length() - 1);
		}
		// An empty string here makes compressDates return null, so a period with no signed-off
		// days yields a null blob.
		return "";
	}

	private static byte[] compressDates(String uncompressedStringDates) {
		if (TextUtils.isEmpty(uncompressedStringDates)) {
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gos = new GZIPOutputStream(baos);
			gos.write(uncompressedStringDates.getBytes("UTF-8"));
			gos.close();
		} catch (IOException e) {
			Logg.logAndCrasch("SignedOffDates: failed to compress signed off dates: ", e);
		}

		// If an IOException is logged, the bytes written so far are still returned.
		return baos.toByteArray();
	}

	private static String deCompressDates(byte[] compressedBytes) {
		if (compressedBytes == null || compressedBytes.length == 0) {
			return null;
		}

		StringBuilder outStr = new StringBuilder();

		try {
			final GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressedBytes));
			try {
				BufferedReader bf = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
				String line;
				// readLine strips line breaks, which loses nothing since neither the dates nor the
				// separator contain any.
				while ((line = bf.readLine()) != null) {
					outStr.append(line);
				}
			} finally {
				gis.close();
			}
		} catch (IOException e) {
			Logg.logAndCrasch("SignedOffDates: failed to decompress signed off dates: ", e);
		}

		return outStr.toString();
	}

}
