/*
 * Posts a list of storage file descriptions to the Whale API and yields the server's file
 * responses as an Observable. The auth token, owner id and latest file system revision are read
 * from ConfigSettings each time getObservable is called, not when the request is constructed.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.data.files.FileResponse;
import com.melravel.handicalendar.whale2.data.files.StorageFile;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.sync.SchedulersTransformer;

import io.reactivex.Observable;

import java.util.List;

import javax.inject.Inject;

import retrofit2.Retrofit;

public class PostStorageFilesRequest extends BaseRequest<List<FileResponse>, List<StorageFile>> {
    @Inject
    public PostStorageFilesRequest(Retrofit retrofit, ErrorsHandler errorsHandler){
        super(retrofit, errorsHandler);
    }

    @Override
    public Observable<List<FileResponse>> getObservable(List<StorageFile> fileMessage) {
        // An empty list skips the network call and returns an Observable that completes without
        // emitting; a null list fails on size().
        return fileMessage.size() > 0 ?
            getRetrofit().create(WhaleAPI.class).postStorageFiles(
                ConfigSettings.WHALE_X_AUTH_TOKEN.get(),
                ConfigSettings.WHALE_OWNER_ID.get(),
                ConfigSettings.WHALE_LATEST_FILE_SYSTEM_REVISION.get(),
                fileMessage)
                .compose(new SchedulersTransformer<List<FileResponse>>()) : Observable.empty();
    }
}
