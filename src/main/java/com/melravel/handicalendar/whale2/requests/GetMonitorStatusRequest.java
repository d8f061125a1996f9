/*
 * Fetches the monitor status from WhaleAPI as a raw ResponseBody and leaves parsing to the
 * subscriber, with the Retrofit client and ErrorsHandler passed up to BaseRequest.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

public class GetMonitorStatusRequest extends BaseRequest<ResponseBody, String> {
    @Inject
    public GetMonitorStatusRequest(Retrofit retrofit, ErrorsHandler errorsHandler) {
        super(retrofit, errorsHandler);
    }

    @Override
    public Observable<ResponseBody> getObservable(String idStringInParamaterStackTrace) {
        // The call is subscribed on the io scheduler so the network work stays off the main
        // thread, and results are observed on the Android main thread for UI code.
        return getRetrofit()
                .create(WhaleAPI.class)
                .getMonitorBasic()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
