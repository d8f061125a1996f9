/*
 * Lists storage files from WhaleAPI. It sends the stored auth token and owner id from
 * ConfigSettings along with a caller-supplied string map, and emits the result as a List of
 * StorageFile.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.data.files.StorageFile;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.sync.SchedulersTransformer;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Retrofit;

public class GetStorageFilesRequest extends BaseRequest<List<StorageFile>, Map<String, String>> {
    public static final int AMOUNT = 200;

    @Inject
    public GetStorageFilesRequest(Retrofit retrofit, ErrorsHandler errorsHandler) {
        super(retrofit, errorsHandler);
    }

    @Override
    public Observable<List<StorageFile>> getObservable(Map<String, String> body) {
        // The map is forwarded to the API call unchanged; the shape and meaning of its entries are
        // set by the caller.
        return getResults(body);
    }

    private Observable<List<StorageFile>> getResults(Map<String, String> body) {
        // The credentials are fetched from ConfigSettings at call time, not at construction, so
        // the newest stored token is used. Threading is handled by SchedulersTransformer through
        // compose.
        return getRetrofit()
                .create(WhaleAPI.class)
                .getStorageFiles(ConfigSettings.WHALE_X_AUTH_TOKEN.get(), ConfigSettings.WHALE_OWNER_ID.get(), body)
                .compose(new SchedulersTransformer<>());
    }
}
