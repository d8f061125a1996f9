/*
 * Builds the networking stack behind WhaleAPI as Dagger bindings: cacheFile feeds cache, which
 * together with loggingInterceptor feeds okHttpClient, then createRetrofit, and from that Retrofit
 * networkAPIService and errorsHandler. The client's interceptors reject requests when offline, set
 * the User-Agent, point each request at the current server, run
 * RenewAuthenticationTokenInterceptor and finally log. A second path hands out an unbuilt
 * OkHttpClient.Builder and a Retrofit.Builder with the same settings. The server URL comes from
 * WhaleUserData both when a Retrofit is built and again on every request.
 */
package com.melravel.handicalendar.whale2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.net.status.InternetStatus;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.account.RenewAuthenticationTokenInterceptor;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.exceptions.InternetStatusException;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.Provides;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

@dagger.Module
public class WhaleAPIModule {

    @Provides
    // Service
    public WhaleAPI networkAPIService(Retrofit retrofit) {
        return retrofit.create(WhaleAPI.class);
    }

    @RootApplicationScope
    @Provides
    // Retrofit
    public Retrofit createRetrofit(OkHttpClient okHttpClient) {
        // baseUrl is read once here, so later URL changes reach requests only through
        // ChangeableBaseUrlInterceptor; createObjectMapper is called directly, giving this
        // Retrofit its own mapper instance.
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create(createObjectMapper()))
                .client(okHttpClient)
                .baseUrl(WhaleUserData.getWhaleUrl())
                .build();
    }

    @RootApplicationScope
    @Provides
    public OkHttpClient okHttpClient(HttpLoggingInterceptor httpLoggingInterceptor, Cache cache) {
        // Application interceptors run in the order added: offline requests fail before any other
        // work, and logging comes last so it sees the final User-Agent and URL.
        return new OkHttpClient.Builder()
                .addInterceptor(new InternetStatusInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new ChangeableBaseUrlInterceptor())
                .addInterceptor(new RenewAuthenticationTokenInterceptor())
                .addInterceptor(httpLoggingInterceptor)
                .cache(cache)
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();
    }

    @RootApplicationScope
    @Provides
    public OkHttpClient.Builder okHttpClientBuilder(HttpLoggingInterceptor httpLoggingInterceptor, Cache cache) {
        // Same interceptors, order, cache and one-minute timeouts as okHttpClient, but each build
        // on this builder yields a client separate from that one.
        return new OkHttpClient.Builder()
                .addInterceptor(new InternetStatusInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new ChangeableBaseUrlInterceptor())
                .addInterceptor(new RenewAuthenticationTokenInterceptor())
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .cache(cache);
    }

    @RootApplicationScope
    @Provides
    public Retrofit.Builder retrofitBuilder(OkHttpClient.Builder okHttpClientBuilder) {
        // The client is built from the builder at this point, so changes made to that builder
        // afterwards do not reach this Retrofit.Builder.
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create(createObjectMapper()))
                .client(okHttpClientBuilder.build())
                .baseUrl(WhaleUserData.getWhaleUrl());
    }

    @RootApplicationScope
    @Provides
    public HttpLoggingInterceptor loggingInterceptor() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logg.d(message);
            }
        });
        // BASIC logs only request and response lines with status, timing and size, never headers
        // or bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return logging;
    }

    @RootApplicationScope
    @Provides
    public Cache cache(File cacheFile) {
        // 10 * 1024 * 1024 = 10,485,760 bytes; OkHttp evicts older entries once the cache grows
        // past it.
        return new Cache(cacheFile, 10 * 1024 * 1024); // 10MB
    }

    @RootApplicationScope
    @Provides
    public File cacheFile(Context context) {
        return new File(context.getCacheDir(), "okhttp_cache");
    }

    @RootApplicationScope
    @Provides
    public ErrorsHandler errorsHandler(Retrofit retrofit){
        return new ErrorsHandler(retrofit);
    }

    @RootApplicationScope
    @Provides
    public static ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();

        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // A lone JSON value where a list is expected is read as a one-element list, for example a
        // single object for List<WhaleLicense>.
        mapper.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
        // A JSON empty string in place of an object is read as null instead of failing the parse.
        mapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);

        // Only fields, of any access level, are mapped, and getters, setters and constructors are
        // ignored, so JSON names follow field names and renaming a field changes the wire format.
        mapper.setVisibility(mapper.getSerializationConfig().getDefaultVisibilityChecker()
                .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
                .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withCreatorVisibility(JsonAutoDetect.Visibility.NONE));
        mapper.setVisibility(mapper.getDeserializationConfig().getDefaultVisibilityChecker()
                .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
                .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                .withCreatorVisibility(JsonAutoDetect.Visibility.NONE));

        return mapper;
    }

    private class UserAgentInterceptor implements Interceptor {
        /**
         * Computed once per interceptor instance from the configured version name and Build.MODEL.
         */
        private final String userAgent = "HandiCalendar for Android v" + ConfigSettings.HANDICALENDAR_VERSION_NAME.get() + " on device " + Build.MODEL;

        UserAgentInterceptor() {
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // header replaces any User-Agent already set instead of adding a second one.
            Request requestWithUserAgent = chain.request().newBuilder()
                    .header("User-Agent", userAgent)
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }

    private class InternetStatusInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            ConnectivityManager cm = (ConnectivityManager) RootProject.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A null active network and one that exists but is not connected both count as
            // offline.
            boolean isConnected = (activeNetwork != null
                    && activeNetwork.isConnected());
            if (!isConnected) {
                // Thrown before chain.proceed, so no connection is attempted and the call's
                // Observable receives this exception.
                throw new InternetStatusException(InternetStatus.Status.DISCONNECTED);
            }
            Request request = chain.request().newBuilder()
                    .build();
            return chain.proceed(request);
        }
    }

    private class ChangeableBaseUrlInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // getWhaleUrl must give a full http or https URL; otherwise HttpUrl.parse returns null
            // and url.scheme() throws NullPointerException.
            HttpUrl url = HttpUrl.parse(WhaleUserData.getWhaleUrl());
            // Only scheme, host and port change while path and query stay as Retrofit built them,
            // so a request built for host A on port 443 goes to host B on port 8080 with the same
            // path once the stored URL names B.
            HttpUrl newUrl = chain.request().url().newBuilder()
                    .scheme(url.scheme())
                    .host(url.uri().getHost())
                    .port(url.port())
                    .build();
            Request request = chain.request().newBuilder()
                    .url(newUrl)
                    .build();
            return chain.proceed(request);
        }
    }
}
