/*
 * Uploads a batch of WhaleActivityItem records to WhaleAPI with the stored auth token and owner
 * id, and emits the server's UpdateResponse. An empty batch makes no request.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.calendarbase.sync.WhaleActivityItem;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.data.genericdata.UpdateResponse;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.sync.SchedulersTransformer;

import io.reactivex.Observable;

import java.util.List;

import javax.inject.Inject;

import retrofit2.Retrofit;

public class PostActivitiesRequest extends BaseRequest<UpdateResponse, List<WhaleActivityItem>> {

    @Inject
    public PostActivitiesRequest(Retrofit retrofit, ErrorsHandler errorsHandler) {
        super(retrofit, errorsHandler);
    }

    @Override
    public Observable<UpdateResponse> getObservable(List<WhaleActivityItem> body) {
        // The body must not be null, since size() is called on it. For a list of three items the
        // upload is sent; for zero items it is skipped.
        if (body.size() > 0) {
            // The credentials are read from ConfigSettings at call time, and scheduling is
            // delegated to SchedulersTransformer.
            return getRetrofit()
                    .create(WhaleAPI.class)
                    .postActivities(ConfigSettings.WHALE_X_AUTH_TOKEN.get(), ConfigSettings.WHALE_OWNER_ID.get(), body)
                    .compose(new SchedulersTransformer<>());
        }
        // Observable.empty() completes without emitting anything, so subscribers get onComplete
        // and no UpdateResponse when there is nothing to send.
        return Observable.empty();
    }
}
