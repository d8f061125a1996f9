/*
 * Builds Whale request objects from networking pieces and an ErrorsHandler, which come from the
 * included WhaleAPIModule and the component's other bindings. None of these methods has a scope
 * annotation, so every injection site or getter call gets a new request instance rather than a
 * shared one.
 */
package com.melravel.handicalendar.whale2;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.requests.BaseDataRequest;
import com.melravel.handicalendar.whale2.requests.GetUserInfoRequest;
import com.melravel.handicalendar.whale2.requests.GetUserLicenseRequest;
import com.melravel.handicalendar.whale2.requests.UpdateAddressRequest;
import com.melravel.handicalendar.whale2.requests.Whale2LogInRequest;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@Module(includes = WhaleAPIModule.class)
public class WhaleModule {

    /**
     * Login is the only request here built from an OkHttpClient builder and a Retrofit builder.
     * The other requests take an already built Retrofit.
     */
    @Provides
    public Whale2LogInRequest getLoginRequest(OkHttpClient.Builder builder,
                                              Retrofit.Builder retrofitBuilder,
                                              ErrorsHandler errorsHandler) {
        return new Whale2LogInRequest(builder, retrofitBuilder, errorsHandler);
    }

    @Provides
    public GetUserInfoRequest getUserInfoRequest(Retrofit retrofit,
                                                 ErrorsHandler errorsHandler) {
        return new GetUserInfoRequest(retrofit, errorsHandler);
    }

    @Provides
    public GetUserLicenseRequest getUserLicenseRequest(Retrofit retrofit,
                                                       ErrorsHandler errorsHandler) {
        return new GetUserLicenseRequest(retrofit, errorsHandler);
    }

    @Provides
    public UpdateAddressRequest getUpdateAddressRequest(Retrofit retrofit,
                                                        ErrorsHandler errorsHandler) {
        return new UpdateAddressRequest(retrofit, errorsHandler);
    }

    /**
     * This method is package-private and takes no ErrorsHandler, unlike the others. It can still
     * be called because its factory sits in the same package.
     */
    @Provides
    BaseDataRequest getBaseDataRequest(Retrofit retrofit) {
        return new BaseDataRequest(retrofit);
    }

}
