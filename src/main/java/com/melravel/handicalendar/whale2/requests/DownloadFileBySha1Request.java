/*
 * Downloads a file by its SHA-1 hash and returns the raw Retrofit Response with its ResponseBody.
 * Each call builds the WhaleAPI interface and composes the result with SchedulersTransformer.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.sync.SchedulersTransformer;

import io.reactivex.Observable;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;

public class DownloadFileBySha1Request extends BaseRequest<Response<ResponseBody>, String> {

    @Inject
    public DownloadFileBySha1Request(Retrofit retrofit, ErrorsHandler errorsHandler) {
        super(retrofit, errorsHandler);
    }

    @Override
    public Observable<Response<ResponseBody>> getObservable(String sha1Hash) {
        // The auth token and owner id are read from ConfigSettings at call time, not at
        // construction, so a call made after a new login uses the new credentials.
        return getRetrofit().create(WhaleAPI.class).downloadFileBySha1(ConfigSettings.WHALE_X_AUTH_TOKEN.get(),
                ConfigSettings.WHALE_OWNER_ID.get(), sha1Hash).compose(new SchedulersTransformer<>());
    }
}
