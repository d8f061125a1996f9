/*
 * Logs a user in to the Whale API with HTTP Basic credentials and a description of this device. It
 * returns the LoginResponse as an Observable that runs on the io scheduler and is observed on the
 * Android main thread. Unlike the other requests, it holds OkHttp and Retrofit builders rather
 * than a built Retrofit, and it assembles its own client and service on each login.
 */
package com.melravel.handicalendar.whale2.requests;

import android.text.TextUtils;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.util.DeviceUtil;
import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.account.LoginRequestBody;
import com.melravel.handicalendar.whale2.account.LoginResponse;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class Whale2LogInRequest {

  private Retrofit.Builder mRetrofitBuilder;
  private OkHttpClient.Builder mClientBuilder;
  private ErrorsHandler mErrorsHandler;

  @Inject
  public Whale2LogInRequest(OkHttpClient.Builder clientBuilder,
      Retrofit.Builder retrofitBuilder,
      ErrorsHandler errorsHandler) {
    mClientBuilder = clientBuilder;
    mRetrofitBuilder = retrofitBuilder;
    mErrorsHandler = errorsHandler;
  }

  public Observable<LoginResponse> getLoginObservable(String username, String password) {
    String address = ConfigSettings.WHALE_PUSH_REG_ID.get();
    // An empty push registration id is reported through Logg.logAndCrasch before the service and
    // request body are built.
    if(TextUtils.isEmpty(address)){
      Logg.logAndCrasch("LoginRequest: ConfigSettings.WHALE_PUSH_REG_ID.get() is empty!");
    }
    WhaleAPI whaleAPI = createAPIService();
    // Username and password are encoded as UTF-8 to form the Basic authorization value.
    final String credentials = Credentials.basic(username, password, StandardCharsets.UTF_8);
    final String clientName = getString(R.string.whale_client_name) + username;
    String fixedClientName;
    // Names over 40 characters are cut to their first 36 characters plus "...", giving 39. For
    // example, a 45-character name becomes 39 characters, while a name of exactly 40 is kept as it
    // is.
    if (clientName.length() > 40) {
      fixedClientName = clientName.substring(0, 36) + "...";
    } else {
      fixedClientName = clientName;
    }
    LoginRequestBody requestBody =
        new LoginRequestBody().setClientId(DeviceUtil.getDeviceId())
            .setType(getString(R.string.whale_type))
            .setApp(getString(R.string.whale_app))
            .setName(fixedClientName)
            .setAddress(address);
    return whaleAPI.logInRequest(credentials, requestBody)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  public ErrorsHandler getErrorsHandler() {
    return mErrorsHandler;
  }

  private String getString(int id) {
    return RootProject.getContext().getString(id);
  }

  private WhaleAPI createAPIService() {
    // Sets the client on the injected builder itself, so that builder keeps this client after the
    // call.
    mRetrofitBuilder.client(mClientBuilder.build());
    return mRetrofitBuilder.build().create(WhaleAPI.class);
  }
}
