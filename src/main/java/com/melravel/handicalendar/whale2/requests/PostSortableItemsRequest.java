/*
 * Uploads SortableItem entries to WhaleAPI with the stored auth token and owner id, and emits the
 * resulting UpdateResponse. The call is skipped when the list is empty.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.sortable.localsortable.SortableItem;
import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.data.genericdata.UpdateResponse;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.sync.SchedulersTransformer;

import io.reactivex.Observable;

import java.util.List;

import javax.inject.Inject;

import retrofit2.Retrofit;

public class PostSortableItemsRequest extends BaseRequest<UpdateResponse, List<SortableItem>> {
    @Inject
    public PostSortableItemsRequest(Retrofit retrofit, ErrorsHandler errorsHandler) {
        super(retrofit, errorsHandler);
    }

    @Override
    public Observable<UpdateResponse> getObservable(List<SortableItem> body) {
        // The list must be non-null because size() is called on it. When it has at least one
        // element, the upload goes through SchedulersTransformer for its threading, and the
        // credentials are read from ConfigSettings at that moment.
        if (body.size() > 0) {
            return getRetrofit()
                    .create(WhaleAPI.class)
                    .postSortableItems(ConfigSettings.WHALE_X_AUTH_TOKEN.get(), ConfigSettings.WHALE_OWNER_ID.get(), body)
                    .compose(new SchedulersTransformer<>());
        }
        // An empty list produces a stream that only completes, so callers must not expect an
        // UpdateResponse on this path.
        return Observable.empty();
    }
}
