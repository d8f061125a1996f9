/*
 * Builds a Retrofit client for WhaleAPI in which each request gets an HTTP Basic Authorization
 * header made from a username and password. The caller supplies the OkHttp and Retrofit builders.
 * createAPIService(String, String) adds the header interceptor to the OkHttp builder and installs
 * the built client in the Retrofit builder. It then keeps the resulting Retrofit, and only after
 * that asks it for the API proxy.
 */
package com.melravel.handicalendar.whale2.account;

import com.melravel.handicalendar.whale2.WhaleAPI;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.Charsets;

import retrofit2.Retrofit;

public class LoginRequestService {
    private Retrofit mRetrofit;
    private OkHttpClient.Builder mClientBuilder;
    private Retrofit.Builder mRetrofitBuilder;

    public LoginRequestService(OkHttpClient.Builder clientBuilder, Retrofit.Builder retrofitBuilder) {
        mClientBuilder = clientBuilder;
        mRetrofitBuilder = retrofitBuilder;
    }

    /**
     * Adds the basic authentication header to each request.
     */
    private class AuthenticationInterceptor implements Interceptor {
        static final String AUTHENTICATION_KEY = "Authorization";
        private String authToken;

        AuthenticationInterceptor(String apiKey) {
            this.authToken = apiKey;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request original = chain.request();
            // header() replaces any Authorization value the request already had instead of adding
            // a second one.
            Request.Builder builder = original.newBuilder().header(AUTHENTICATION_KEY, authToken);
            Request request = builder.build();
            return chain.proceed(request);
        }
    }

    WhaleAPI createAPIService(String username, String password) {
        // Yields "Basic " followed by the Base64 of "username:password" encoded as UTF-8.
        String authToken = Credentials.basic(username, password, Charsets.UTF_8);
        AuthenticationInterceptor interceptor = new AuthenticationInterceptor(authToken);
        mClientBuilder.addInterceptor(interceptor);
        mRetrofitBuilder.client(mClientBuilder.build());
        mRetrofit = mRetrofitBuilder.build();
        return createAPIService();
    }

    private WhaleAPI createAPIService() {
        return mRetrofit.create(WhaleAPI.class);
    }
}
