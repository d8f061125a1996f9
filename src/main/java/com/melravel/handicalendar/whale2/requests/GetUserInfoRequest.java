/*
 * Fetches user account details for a token from WhaleAPI and emits them as a UserInfoResponse. The
 * class also exposes its ErrorsHandler so callers can route failures through it.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.data.userinfo.UserInfoResponse;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import retrofit2.Retrofit;

public class GetUserInfoRequest {

    private Retrofit mRetrofit;
    private ErrorsHandler mErrorsHandler;

    @Inject
    public GetUserInfoRequest(Retrofit retrofit, ErrorsHandler errorsHandler) {
        mRetrofit = retrofit;
        mErrorsHandler = errorsHandler;
    }

    /**
     * Returns the ErrorsHandler injected at construction; the request itself does not apply it.
     */
    public ErrorsHandler getErrorsHandler() {
        return mErrorsHandler;
    }

    /**
     * No owner id is attached here, only the token. The call runs on io and is observed on the
     * Android main thread.
     */
    public Observable<UserInfoResponse> getUserInfoObservable(String token) {
        return mRetrofit.create(WhaleAPI.class)
                .getUserInfoObservable(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
