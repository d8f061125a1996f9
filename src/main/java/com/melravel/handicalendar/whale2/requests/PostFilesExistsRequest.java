/*
 * Sends a list of string identifiers to WhaleAPI to ask which files exist on the server, and emits
 * the reply as a List of ServerFile. Requests with an empty list are not sent.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.data.files.ServerFile;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.sync.SchedulersTransformer;

import io.reactivex.Observable;

import java.util.List;

import javax.inject.Inject;

import retrofit2.Retrofit;

public class PostFilesExistsRequest extends BaseRequest<List<ServerFile>, List<String>> {
    @Inject
    public PostFilesExistsRequest(Retrofit retrofit, ErrorsHandler errorsHandler) {
        super(retrofit, errorsHandler);
    }

    @Override
    public Observable<List<ServerFile>> getObservable(List<String> body) {
        // A null list throws NullPointerException here. A non-empty list is sent with the token
        // and owner id read from ConfigSettings at call time.
        if (body.size() > 0) {
            return getRetrofit()
                    .create(WhaleAPI.class)
                    .checkIfFilesExist(ConfigSettings.WHALE_X_AUTH_TOKEN.get(), ConfigSettings.WHALE_OWNER_ID.get(), body)
                    .compose(new SchedulersTransformer<>());
        }
        // With no identifiers, the stream completes at once with no emission instead of an empty
        // List, so callers waiting for one list value will see none.
        return Observable.empty();
    }
}
