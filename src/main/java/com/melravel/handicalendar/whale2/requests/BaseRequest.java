/*
 * Base for server requests: it holds the Retrofit and ErrorsHandler passed at construction, and
 * each subclass turns one parameter of type U into an Observable of T. Subclasses reach Retrofit
 * only through getRetrofit.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;

import io.reactivex.Observable;

import retrofit2.Retrofit;

public abstract class BaseRequest<T, U> {
    private Retrofit mRetrofit;
    private ErrorsHandler mErrorsHandler;

    public BaseRequest(Retrofit retrofit, ErrorsHandler errorsHandler) {
        this.mRetrofit = retrofit;
        this.mErrorsHandler = errorsHandler;
    }

    public abstract Observable<T> getObservable(U param);

    public ErrorsHandler getErrorsHandler() {
        return mErrorsHandler;
    }

    protected Retrofit getRetrofit() {
        return mRetrofit;
    }
}
