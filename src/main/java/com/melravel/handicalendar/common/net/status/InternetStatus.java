/*
 * Classifies connectivity with blocking probes that are meant to run off the main thread. The
 * probes run in order: the device's active network, then an HTTP request to the configured check
 * URL, and for getWhaleStatus a whale status request before that. Each later probe runs only when
 * the earlier ones fail to settle the result.
 */
package com.melravel.handicalendar.common.net.status;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.WhaleUserData;
import com.melravel.handicalendar.whale2.requests.GetMonitorStatusRequest;

import io.reactivex.Observable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class InternetStatus {

    public enum Status {
        UNKNOWN, CONNECTED, DISCONNECTED, CONNECTED_TO_NETWORK_BUT_NO_INTERNET, CONNECTED_TO_INTERNET_BUT_HOST_INACCESSIBLE
    }

	
	/**
	 * Milliseconds; used as the connect and read timeouts of the HTTP probe and as the whale request
	 * timeout.
	 */
	private static final int TIMEOUT = 15000;
    /**
     * Built on the first whale probe and reused after that, so the whale URL read at that moment
     * stays fixed for later probes.
     */
    private static Retrofit mRetrofit;

    public static Status getInternetStatus() {
		if (!isDeviceConnected())
			return Status.DISCONNECTED;
		if (isGoogleAccessible())
			return Status.CONNECTED;
		return Status.CONNECTED_TO_NETWORK_BUT_NO_INTERNET;
	}

    public static Status getWhaleStatus() {
        if (!isDeviceConnected())
            return Status.DISCONNECTED;
        // The check URL is requested only when whale fails; for example, whale down and the check
        // URL answering an empty 204 gives CONNECTED_TO_INTERNET_BUT_HOST_INACCESSIBLE.
        if (isWhaleAccessible())
            return Status.CONNECTED;
        if (isGoogleAccessible())
            return Status.CONNECTED_TO_INTERNET_BUT_HOST_INACCESSIBLE;
        return Status.CONNECTED_TO_NETWORK_BUT_NO_INTERNET;
    }
	
	private static boolean isDeviceConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) RootProject
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as disconnected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Requests the connectivity check URL (Google's by default). Returns true if it responds with an
	 * empty 204.
	 */

	private static boolean isGoogleAccessible() {
		final String host = ConfigSettings.CONNECTIVITY_CHECK_URL.get();
		return checkIfHostIsAccessible(host);
	}

    private static boolean isWhaleAccessible() {
        final Observable<ResponseBody> observable = new GetMonitorStatusRequest(getRetroFit(), null).getObservable(null);

        String statusResponse = null;
        try {
            // Waits up to TIMEOUT for the first body; a timeout, an error or an empty stream
            // throws and is caught below, which leaves the response null.
            statusResponse = observable.timeout(TIMEOUT, TimeUnit.MILLISECONDS).blockingFirst().string();
        } catch (Exception e) {
            Logg.exception(e, "InternetStatus: Unable to connect to whale.");
        }


        // Only a body exactly equal to ok counts, with case and whitespace significant.
        return statusResponse != null && statusResponse.equals("ok");
	}

	private static boolean checkIfHostIsAccessible(String host) {
		HttpURLConnection urlc = null;
		try {
			URL url = new URL(host);
			urlc = (HttpURLConnection) url.openConnection();
			urlc.setRequestProperty("User-Agent", "Android");
			urlc.setRequestProperty("Connection", "close");
			urlc.setConnectTimeout(TIMEOUT);
			urlc.setReadTimeout(TIMEOUT);
			urlc.connect();
			// Any other status, such as 200, fails, and so does a non-empty body; an unknown
			// length reads as -1 and also fails.
			return (urlc.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT)
					&& (urlc.getContentLength() == 0);
		} catch (IOException e) {
			Logg.exception(e,
					"InternetStatusAsyncTask: failed to check host: " + host);
		} finally {
			// Releases the connection on every path, including after a caught failure.
			if (urlc != null)
				urlc.disconnect();
		}
		return false;
	}

    private static Retrofit getRetroFit() {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(WhaleUserData.getWhaleUrl())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return mRetrofit;
    }

}
