/*
 * Dagger factory that builds an ErrorsHandler from a Retrofit provider. get() asks the provider
 * for a Retrofit on every call and returns a new ErrorsHandler each time. create wraps a provider,
 * while newInstance skips the provider and takes a Retrofit directly.
 */
package com.melravel.handicalendar.whale2.exceptions;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ErrorsHandler_Factory implements Factory<ErrorsHandler> {
    private final Provider<Retrofit> retrofitProvider;

    public ErrorsHandler_Factory(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public ErrorsHandler get() {
        return newInstance(retrofitProvider.get());
    }

    public static ErrorsHandler_Factory create(Provider<Retrofit> retrofitProvider) {
        return new ErrorsHandler_Factory(retrofitProvider);
    }

    public static ErrorsHandler newInstance(Retrofit retrofit) {
        return new ErrorsHandler(retrofit);
    }
}
