/*
 * Downloads a file by its id and returns the raw Retrofit Response with its ResponseBody. Each
 * call builds the WhaleAPI interface and composes the result with SchedulersTransformer.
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

public class DownloadFileRequest extends BaseRequest<Response<ResponseBody>, String> {

    @Inject
    public DownloadFileRequest(Retrofit retrofit, ErrorsHandler errorsHandler) {
        super(retrofit, errorsHandler);
    }

    @Override
    public Observable<Response<ResponseBody>> getObservable(String fileId) {
        // The auth token and owner id come from ConfigSettings on each call, so later calls see
        // whatever credentials are stored at that moment.
        return getRetrofit().create(WhaleAPI.class).downloadFile(ConfigSettings.WHALE_X_AUTH_TOKEN.get(),
                ConfigSettings.WHALE_OWNER_ID.get(), fileId).compose(new SchedulersTransformer<>());
    }
}
