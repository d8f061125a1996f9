/*
 * Retrieves the licenses tied to a token from WhaleAPI as a List of WhaleLicense, and exposes its
 * injected ErrorsHandler so callers can handle failures consistently.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.account.WhaleLicense;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

import retrofit2.Retrofit;

public class GetUserLicenseRequest {

    private Retrofit mRetrofit;
    private ErrorsHandler mErrorsHandler;

    @Inject
    public GetUserLicenseRequest(Retrofit retrofit, ErrorsHandler errorsHandler) {
        mRetrofit = retrofit;
        mErrorsHandler = errorsHandler;
    }

    /**
     * The handler is returned for the caller to use; this class never calls it.
     */
    public ErrorsHandler getErrorsHandler() {
        return mErrorsHandler;
    }

    /**
     * Only the token is sent. The call is subscribed on io and results arrive on the Android main
     * thread, so subscribers may update the UI directly.
     */
    public Observable<List<WhaleLicense>> getUserLicenseObservable(String token) {
        return mRetrofit.create(WhaleAPI.class)
                .getUserLicenseObservable(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
