/*
 * Fetches the latest file system Revision from the server, using the auth token and owner id
 * stored in ConfigSettings at call time. getObservable delegates to getResults, which builds the
 * WhaleAPI interface and composes the call with SchedulersTransformer.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.data.files.Revision;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.sync.SchedulersTransformer;

import io.reactivex.Observable;

import javax.inject.Inject;

import retrofit2.Retrofit;

public class GetLatestFileSystemRevisionRequest extends BaseRequest<Revision, String> {

    @Inject
    public GetLatestFileSystemRevisionRequest(Retrofit retrofit, ErrorsHandler errorsHandler) {
        super(retrofit, errorsHandler);
    }

    @Override
    public Observable<Revision> getObservable(String id) {
        return getResults(id);
    }

    private Observable<Revision> getResults(String id) {
        // Credentials are read when the Observable is built, so a re-login before the call is
        // picked up.
        return getRetrofit().create(WhaleAPI.class).getLatestFileSystemRevision(ConfigSettings.WHALE_X_AUTH_TOKEN.get(),
                ConfigSettings.WHALE_OWNER_ID.get()).compose(new SchedulersTransformer<>());
    }
}
