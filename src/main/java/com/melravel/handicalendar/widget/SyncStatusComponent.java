/*
 * Shows synchronisation state in a few rows: a connection-quality line, one status text each for
 * the "calendar", "storage" and "dataItem" collections, the date of the last successful sync, and
 * an error row. Views are looked up in onFinishInflate, so every update method needs that callback
 * to have run first. updateSyncResult merges one result into mSyncResults and then re-renders
 * through updateClientsSyncStatus, which uses getMostRelevantInfo to pick a download or upload
 * entry per collection. The error row is shown only by showErrorText, hidden by setToWaiting, and
 * hidden by updateClientsSyncStatus once no result reports a failed sync.
 */
package com.melravel.handicalendar.widget;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.net.status.InternetStatus;
import com.melravel.handicalendar.whale2.exceptions.InternetStatusException;
import com.melravel.handicalendar.whale2.sync.WhaleSyncStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncStatusComponent extends LinearLayout {

	private TextView mLastSyncDate;
	private TextView mCalendar;
	private TextView mSortable;
	private TextView mStorage;
	private TextView mError;
	private List<WhaleSyncStatus.WhaleSyncClientInfo> mSyncResults = new ArrayList<WhaleSyncStatus.WhaleSyncClientInfo>();
	private LinearLayout mErrorRow;
	private LinearLayout mLastSyncDateRow;
	private TextView mConnectionStatus;
	private WifiManager mWifiManager;
	/**
	 * Number of levels passed to calculateSignalLevel, so levels run 0 to 9; GOOD and EXCELLENT
	 * are thresholds on that scale (9 is excellent, 6 to 8 good, 0 to 5 weak).
	 */
	private static final int WIFI_RANGE = 10;
	private static final int GOOD = 6;
	private static final int EXCELLENT = 9;
	
	public SyncStatusComponent(Context context) {
		this(context, null);
	}

	public SyncStatusComponent(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SyncStatusComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.view_sync_status, this);
		mWifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mErrorRow = (LinearLayout) findViewById(R.id.error_row);
		mLastSyncDateRow = (LinearLayout) findViewById(R.id.last_successful_sync_row);
		mLastSyncDate = (TextView) findViewById(R.id.last_successful_sync);
		mCalendar = (TextView) findViewById(R.id.calendar);
		mSortable = (TextView) findViewById(R.id.sortable_items);
		mStorage = (TextView) findViewById(R.id.storage_items);
		mError = (TextView) findViewById(R.id.error);
		mConnectionStatus = (TextView) findViewById(R.id.connection);
	}

	/**
	 * The three failure statuses get fixed messages; every other status counts as connected, and
	 * then whether Wi-Fi is enabled chooses between a signal-strength text and the cellular text.
	 */
	public void updateConnectionStatus(final InternetStatus.Status status) {
		if (status.equals(InternetStatus.Status.DISCONNECTED)) {
			mConnectionStatus.setText(R.string.internet_status_disconnected);
		} else if (status.equals(InternetStatus.Status.CONNECTED_TO_NETWORK_BUT_NO_INTERNET)) {
			mConnectionStatus.setText(R.string.internet_status_connected_but_no_internet);
		} else if (status.equals(InternetStatus.Status.CONNECTED_TO_INTERNET_BUT_HOST_INACCESSIBLE)) {
			mConnectionStatus.setText(R.string.internet_status_connected_to_network_but_whale_unavailable);
		} else {
			if (mWifiManager.isWifiEnabled()) {
				// Example: an RSSI that maps to level 7 is below EXCELLENT but at least GOOD, so
				// the text reads as good strength.
				int linkSpeed = WifiManager.calculateSignalLevel(mWifiManager.getConnectionInfo().getRssi(), WIFI_RANGE);
				if (linkSpeed >= EXCELLENT) {
					mConnectionStatus.setText(getString(R.string.wifi_strength, getString(R.string.excellent)));
				} else if (linkSpeed >= GOOD) {
					mConnectionStatus.setText(getString(R.string.wifi_strength, getString(R.string.good)));
				} else {
					mConnectionStatus.setText(getString(R.string.wifi_strength, getString(R.string.weak)));
				}
			} else {
				mConnectionStatus.setText(R.string.connected_through_cellular);
			}			
		}
	}

	/**
	 * The list is kept by reference, so later updateSyncResult calls change this same list.
	 */
	public void updateClientsSyncStatus(List<WhaleSyncStatus.WhaleSyncClientInfo> syncResults) {
		mSyncResults = syncResults;
		// The date row is hidden first and shown again only for a non-zero earliest date, so one
		// collection that has never synced hides the row for all of them.
		mLastSyncDateRow.setVisibility(GONE);
		if (getLastSuccessfulSync() != 0) {
			mLastSyncDateRow.setVisibility(VISIBLE);
			mLastSyncDate.setText(formatToDate(getLastSuccessfulSync()));
		}
		// A collection with no entries yields null, and its text is then left as it was.
		updateClientSyncStatus(getMostRelevantInfo("calendar"));
		updateClientSyncStatus(getMostRelevantInfo("storage"));
		updateClientSyncStatus(getMostRelevantInfo("dataItem"));

		// This loop can only hide the row; an error already shown stays visible while any result
		// has lastSyncSuccessful false.
		boolean hideErrorRow = true;
		for (WhaleSyncStatus.WhaleSyncClientInfo info : syncResults) {
			if (!info.lastSyncSuccessful) {
				hideErrorRow = false;
			}
		}
		if (hideErrorRow) {
			mErrorRow.setVisibility(GONE);
		}
	}

	/**
	 * Resets the three collection texts and the error row only; the date row and connection text
	 * keep their last values.
	 */
	public void setToWaiting() {
		mErrorRow.setVisibility(GONE);
		mSortable.setText(R.string.waiting);
		mCalendar.setText(R.string.waiting);
		mStorage.setText(R.string.waiting);
	}

	/**
	 * An ongoing sync (downloading or uploading) wins over a pending one (waiting), and both get a
	 * failure-count suffix. Example: pending with failedAttempts 2 gives the waiting text, a
	 * space, then failed_x_times formatted with 2. Otherwise the text is done or failed. Unknown
	 * collection ids change no text.
	 */
	public void updateClientSyncStatus(WhaleSyncStatus.WhaleSyncClientInfo info) {
		if(info != null) {
			String status;
			if (info.isOngoingSync || info.isNeedToSync) {
				if (info.isOngoingSync) {
					status = info.isDownload ? getString(R.string.downloading) : getString(R.string.uploading);
				} else {
					status = getString(R.string.waiting);
				}
				if (info.failedAttempts > 0) {
					status += " " + getString(R.string.failed_x_times, info.failedAttempts);
				}
			} else {
				if (info.lastSyncSuccessful) {
					status = getString(R.string.done);
				} else {
					status = getString(R.string.failed);
				}
			}
			if (info.collectionId.equals("dataItem")) {
				mSortable.setText(status);
			} else if (info.collectionId.equals("calendar")) {
				mCalendar.setText(status);
			} else if (info.collectionId.equals("storage")) {
				mStorage.setText(status);
			}
		}
	}

	/**
	 * Every entry with the same collectionId and the same direction is replaced; if none matches,
	 * the result is appended. Because mSyncResults may be the list last passed to
	 * updateClientsSyncStatus, this modifies that caller's list.
	 */
	public void updateSyncResult(WhaleSyncStatus.WhaleSyncClientInfo info) {
		boolean updated = false;
		for (int i = 0; i < mSyncResults.size(); i++) {
			final WhaleSyncStatus.WhaleSyncClientInfo currentInfo = mSyncResults.get(i);
			if (info.collectionId.equals(currentInfo.collectionId) && info.isDownload == currentInfo.isDownload) {
				mSyncResults.set(i, info);
				updated = true;
			}
		}
		if (!updated) {
			mSyncResults.add(info);
		}
		updateClientsSyncStatus(mSyncResults);
	}

	public void showErrorText(final Throwable e) {
		// Exceptions of type InternetStatusException leave the error row unchanged.
		if (!(e instanceof InternetStatusException)) {
			mErrorRow.setVisibility(VISIBLE);
			mError.setText(e.getLocalizedMessage());
		}
	}

	/**
	 * Keeps the last download entry and the last upload entry for the collection, so later entries
	 * win. With both present the download is chosen only while it is ongoing or pending. Example:
	 * a finished download and a pending upload give the upload. Returns null when neither exists.
	 */
	private WhaleSyncStatus.WhaleSyncClientInfo getMostRelevantInfo(final String dataCollectionId) {
		WhaleSyncStatus.WhaleSyncClientInfo download = null;
		WhaleSyncStatus.WhaleSyncClientInfo upload = null;
		for (final WhaleSyncStatus.WhaleSyncClientInfo info : mSyncResults) {
			if (dataCollectionId.equals(info.collectionId) && info.isDownload) {
				download = info;
			}
			if (dataCollectionId.equals(info.collectionId) && !info.isDownload) {
				upload = info;
			}
		}
		if (download != null && upload != null) {
			if (download.isOngoingSync || download.isNeedToSync) {
				return download;
			} else {
				return upload;
			}
		} else if(download != null) {
			return download;
		}
		return upload;
	}

	/**
	 * Returns the earliest lastSuccessfulSyncDate across all results, or 0 for an empty list.
	 * Example: 1000 and 500 give 500; any entry of 0 makes the result 0, which hides the date row.
	 */
	private long getLastSuccessfulSync() {
		if (mSyncResults.isEmpty()) {
			return 0;
		} else {
			long minimumDate = Long.MAX_VALUE;
			for (final WhaleSyncStatus.WhaleSyncClientInfo info : mSyncResults) {
				minimumDate = Math.min(minimumDate, info.lastSuccessfulSyncDate);
			}
			return minimumDate;
		}
	}

	private String formatToDate(final long date) {
		// The pattern comes from resources, and a new formatter is built on each call.
		final SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.dateformat));
		return sdf.format(new Date(date));
	}

	/**
	 * The varargs go straight to Context.getString as format arguments; with none, the plain
	 * string is returned.
	 */
	private String getString(final int resId, final Object... formatArgs) {
		return getContext().getString(resId, formatArgs);
	}
}
