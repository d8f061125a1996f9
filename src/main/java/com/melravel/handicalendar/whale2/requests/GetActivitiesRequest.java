/*
 * Fetches one page of activity items that follow a given revision, using the stored auth token and
 * owner id. The revision and the fixed page size are sent as string query values, and the result
 * is composed with SchedulersTransformer.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.calendarbase.sync.WhaleActivityItem;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.sync.SchedulersTransformer;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Retrofit;

public class GetActivitiesRequest extends BaseRequest<List<WhaleActivityItem>, Long> {

    /**
     * Page size, sent as "amount" on each request.
     */
    public static final int AMOUNT = 200;

    @Inject
    public GetActivitiesRequest(Retrofit retrofit, ErrorsHandler errorsHandler) {
        super(retrofit, errorsHandler);
    }

    @Override
    public Observable<List<WhaleActivityItem>> getObservable(Long revisionId) {
        // Passing the Long to getResults unboxes it, so a null revisionId throws a
        // NullPointerException here.
        return getResults(revisionId);
    }

    private Observable<List<WhaleActivityItem>> getResults(long revisionId) {
        return getRetrofit().create(WhaleAPI.class).getActivities(ConfigSettings.WHALE_X_AUTH_TOKEN.get(),
                ConfigSettings.WHALE_OWNER_ID.get(), convertToMap(revisionId)).compose(new SchedulersTransformer<>());
    }

    private Map<String, String> convertToMap(long revisionId) {
        // Example: revision 42 gives {"revision": "42", "amount": "200"}.
        Map<String, String> map = new HashMap<>();
        map.put("revision", String.valueOf(revisionId));
        map.put("amount", String.valueOf(AMOUNT));
        return map;
    }
}
