/*
 * Logs out of the Whale API by sending the stored auth token. It returns a Completable that
 * subscribes on the io scheduler and reports on the Android main thread.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import retrofit2.Retrofit;

public class Whale2LogOutRequest {

  private Retrofit mRetrofit;
  private ErrorsHandler mErrorsHandler;

  @Inject
  public Whale2LogOutRequest(Retrofit retrofit, ErrorsHandler errorsHandler) {
    mRetrofit = retrofit;
    mErrorsHandler = errorsHandler;
  }

  public ErrorsHandler getErrorsHandler() {
    return mErrorsHandler;
  }

  /**
   * The token is read when this method is called, so the Completable carries whichever token was
   * current at that moment.
   */
  public Completable getCompletable() {
    return mRetrofit.create(WhaleAPI.class)
        .logOutRequest(ConfigSettings.WHALE_X_AUTH_TOKEN.get())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }
}
