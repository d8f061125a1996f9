/*
 * Wraps two WhaleAPI calls as Observables: one lists the base-data templates, the other asks the
 * server to apply a chosen one for the owner. Each method builds the service from the injected
 * Retrofit at call time, and the work runs on the io scheduler.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.data.BaseDataResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Not a BaseRequest. The token and owner id are read from ConfigSettings when a method runs, and
 * results are delivered on the Android main thread.
 */
public class BaseDataRequest {
    /**
     * Supplied through the injected constructor; the same instance serves both calls.
     */
    private Retrofit mRetrofit;

    @Inject
    public BaseDataRequest(Retrofit retrofit) {
        mRetrofit = retrofit;
    }

    public Observable<List<BaseDataResponse>> getBaseDataTemplatesObservable() {
        return mRetrofit.create(WhaleAPI.class)
                .getBaseDataTemplates(ConfigSettings.WHALE_X_AUTH_TOKEN.get())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only the template's id goes to the server, together with the stored token and owner id; the
     * rest of baseData is not sent.
     */
    public Observable<Response<ResponseBody>> applyBaseDataTemplatesObservable(BaseDataResponse baseData) {
        return mRetrofit.create(WhaleAPI.class)
                .applyBaseData(ConfigSettings.WHALE_X_AUTH_TOKEN.get(), ConfigSettings.WHALE_OWNER_ID.get(), baseData.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
