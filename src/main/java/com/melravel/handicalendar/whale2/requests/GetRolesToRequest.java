/*
 * Asks WhaleAPI for the user's role list for a token, adding the configured owner id, and emits it
 * as a List of UserRolesTo. It keeps its own Retrofit and ErrorsHandler fields instead of
 * extending BaseRequest.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.data.userinfo.UserRolesTo;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

import retrofit2.Retrofit;

public class GetRolesToRequest {
    private Retrofit mRetrofit;
    private ErrorsHandler mErrorsHandler;

    @Inject
    public GetRolesToRequest(Retrofit retrofit, ErrorsHandler errorsHandler) {
        mRetrofit = retrofit;
        mErrorsHandler = errorsHandler;
    }

    /**
     * The owner id is read from ConfigSettings each time this method runs. The request runs on the
     * io scheduler and is delivered on the Android main thread.
     */
    public Observable<List<UserRolesTo>> getUserRolesTo(String token) {
        return mRetrofit.create(WhaleAPI.class)
                .getRolesTo(token, ConfigSettings.WHALE_OWNER_ID.get())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
