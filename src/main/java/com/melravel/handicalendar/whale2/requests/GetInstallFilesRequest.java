/*
 * Fetches the install file packages for a given id. Unlike the BaseRequest subclasses, this class
 * keeps its own Retrofit and sends no auth token or owner id, only the id.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.data.systemfiles.Whale2InstallFilePackage;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

import retrofit2.Retrofit;

public class GetInstallFilesRequest {
    private Retrofit mRetrofit;
    private ErrorsHandler mErrorsHandler;


    @Inject
    public GetInstallFilesRequest(Retrofit retrofit, ErrorsHandler errorsHandler) {
        this.mRetrofit = retrofit;
        this.mErrorsHandler = errorsHandler;
    }

    public Observable<List<Whale2InstallFilePackage>> getObservable(String id) {
        // The request runs on the io scheduler and its results are delivered on the Android main
        // thread, so subscribers may update UI directly.
        return mRetrofit.create(WhaleAPI.class).getInstallFiles(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
