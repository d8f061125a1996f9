/*
 * Sends the device's push registration id to the Whale API as the account address. It returns a
 * Completable that makes the call on the io scheduler and delivers completion or error on the
 * Android main thread; the ErrorsHandler is only held here and handed out through its getter.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.data.UpdateAddressRequestBody;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import retrofit2.Retrofit;

public class UpdateAddressRequest {

  private Retrofit mRetrofit;
  private ErrorsHandler mErrorsHandler;

  @Inject
  public UpdateAddressRequest(Retrofit retrofit, ErrorsHandler errorsHandler) {
    mRetrofit = retrofit;
    mErrorsHandler = errorsHandler;
  }

  public ErrorsHandler getErrorsHandler() {
    return this.mErrorsHandler;
  }

  /**
   * The token and push id are read when this method runs, not at subscription, so a value saved
   * later needs a fresh call to pick it up.
   */
  public Completable getCompletable() {
    return mRetrofit.create(WhaleAPI.class).updateAddress(ConfigSettings.WHALE_X_AUTH_TOKEN.get(),
        new UpdateAddressRequestBody().setAddress(ConfigSettings.WHALE_PUSH_REG_ID.get()))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }
}
