/*
 * Loads sortable items from WhaleAPI. It sends the stored auth token and owner id from
 * ConfigSettings together with a caller-supplied map of string parameters, and emits the decoded
 * List of SortableItem.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.sortable.localsortable.SortableItem;
import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.sync.SchedulersTransformer;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Retrofit;

public class GetSortableItemsRequest extends BaseRequest<List<SortableItem>, Map<String, String>> {
    public static final int AMOUNT = 200;

    @Inject
    public GetSortableItemsRequest(Retrofit retrofit, ErrorsHandler errorsHandler) {
        super(retrofit, errorsHandler);
    }

    @Override
    public Observable<List<SortableItem>> getObservable(Map<String, String> body) {
        // The parameter map goes straight through to the API call; no keys are added or checked
        // here.
        return getResults(body);
    }

    private Observable<List<SortableItem>> getResults(Map<String, String> body) {
        // The token and owner id are read from ConfigSettings on each call, so a changed setting
        // takes effect on the next request. The choice of schedulers is left to
        // SchedulersTransformer, applied with compose.
        return getRetrofit()
                .create(WhaleAPI.class)
                .getSortableItems(ConfigSettings.WHALE_X_AUTH_TOKEN.get(), ConfigSettings.WHALE_OWNER_ID.get(), body)
                .compose(new SchedulersTransformer<>());
    }

}
