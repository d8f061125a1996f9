package com.melravel.handicalendar.whale2.account;

import android.text.TextUtils;

import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.WhaleUserData;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Responds to a 401 by trading the stored renew token for a new auth token and retrying the
 * request once.
 */
public class RenewAuthenticationTokenInterceptor implements Interceptor {
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Response response = chain.proceed(originalRequest);

        // Read before the 401 check, so an empty value skips renewal and the 401 is passed back
        // unchanged.
        String renewToken = ConfigSettings.WHALE_RENEW_TOKEN.get();

        if (response.code() == 401 && !TextUtils.isEmpty(renewToken)) {
            // OkHttp makes no new request while the 401's body is open, so the body is kept in
            // memory and the response closed; the copy is what a refused renewal returns.
            ResponseBody unauthorizedBody = response.peekBody(Long.MAX_VALUE);
            response.close();
            response = response.newBuilder().body(unauthorizedBody).build();
            synchronized (RenewAuthenticationTokenInterceptor.class) {
                // Checked and cleared under the lock, so a renew token is sent at most once; other
                // requests failing at the same time find it taken and return their 401.
                if (!renewToken.equals(ConfigSettings.WHALE_RENEW_TOKEN.get())) {
                    return response;
                }
                ConfigSettings.WHALE_RENEW_TOKEN.set("");
                // Sent through the chain, so it passes the later interceptors as well.
                try (Response newTokenResponse = chain.proceed(new Request.Builder()
                        .url(ConfigSettings.WHALE_SERVER_BASE.get() + "/open/v1/token/renew")
                        .post(RequestBody.create(
                                objectMapper.writeValueAsString(new RenewTokenRequestBody(ConfigSettings.WHALE_CLIENT_ID.get(), renewToken)),
                                MediaType.get("application/json")))
                        .build())) {

                    if (newTokenResponse.isSuccessful()) {
                        // The copy of the first 401 is closed only on this path; otherwise it is
                        // returned to the caller.
                        response.close();
                        RenewTokenResponse renewTokenResponse = objectMapper.readValue(newTokenResponse.body().string(), RenewTokenResponse.class);
                        ConfigSettings.WHALE_X_AUTH_TOKEN.set(renewTokenResponse.getToken());
                        ConfigSettings.WHALE_TOKEN_END_DATE.set(renewTokenResponse.getEndDate());
                        ConfigSettings.WHALE_RENEW_TOKEN.set(renewTokenResponse.getRenewToken());

                        // The retry carries only the new X-Auth-Token; any 401 it returns comes
                        // back without another renewal.
                        return chain.proceed(originalRequest.newBuilder()
                                .header("X-Auth-Token", ConfigSettings.WHALE_X_AUTH_TOKEN.get()).build()
                        );
                    } else {
                        // A refused renewal clears the token and user data, and the renew token
                        // stays empty from the clear above.
                        ConfigSettings.WHALE_X_AUTH_TOKEN.set("");
                        WhaleUserData.clearCredentialsAndUserData();
                    }
                }
            }
        }

        return response;
    }
}
