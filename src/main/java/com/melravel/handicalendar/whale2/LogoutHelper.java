/*
 * Sends a logout request as a Completable and reports the outcome to a listener. Each call to
 * startLogout subscribes a new LogoutObserver. The observer adds its disposable to a shared
 * composite and removes it again when the request completes or fails. HTTP errors are parsed into
 * a BaseError first; other errors go to the listener unchanged.
 */
package com.melravel.handicalendar.whale2;

import com.melravel.handicalendar.application.RootApplication;
import com.melravel.handicalendar.whale2.exceptions.BaseError;
import com.melravel.handicalendar.whale2.requests.Whale2LogOutRequest;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

import retrofit2.HttpException;

public class LogoutHelper {
    @Inject
    Whale2LogOutRequest mLogoutRequest;
    /**
     * Created lazily in LogoutObserver.onSubscribe, so it is null until a first logout starts.
     */
    private CompositeDisposable mCompositeSubscription;

    public interface LogoutHelperListener {

        void logoutComplete();
        void logoutFailed(BaseError error);
        void logoutFailed(Throwable e);
    }

    private LogoutHelperListener mListener;

    public LogoutHelper(LogoutHelperListener listener) {
        RootApplication.getHandiCalendarComponent().inject(this);
        mListener = listener;
    }

    public void startLogout(){
        LogoutObserver observer = new LogoutObserver();
        mLogoutRequest.getCompletable().subscribe(observer);
    }

    private class LogoutObserver implements CompletableObserver {

        /**
         * Kept so that onComplete and onError can remove just this subscription from the shared
         * composite.
         */
        private Disposable mDisposable;

        @Override
        public void onSubscribe(Disposable d) {
            mDisposable = d;
            if (mCompositeSubscription == null) {
                mCompositeSubscription = new CompositeDisposable();
            }
            mCompositeSubscription.add(d);
        }

        @Override
        public void onComplete() {
            // CompositeDisposable.remove also disposes the removed disposable.
            mCompositeSubscription.remove(mDisposable);
            mListener.logoutComplete();
        }

        @Override
        public void onError(Throwable e) {
            mCompositeSubscription.remove(mDisposable);
            if (e instanceof HttpException) {
                BaseError error = mLogoutRequest.getErrorsHandler().parseError(((HttpException) e).response());
                mListener.logoutFailed(error);
            } else {
                mListener.logoutFailed(e);
            }
        }
    }
}
