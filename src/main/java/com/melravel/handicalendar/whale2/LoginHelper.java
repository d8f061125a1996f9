/*
 * Logs a user in through one RxJava chain: it waits for a push token, logs in, fetches the user
 * info, fetches the licenses and then checks the license with the latest end time. Each flatMap
 * step copies part of its response into this helper's fields, and later steps read those fields.
 * The last step emits nothing, so LoginObserver gets only onComplete or onError. On completion the
 * collected values are written to ConfigSettings in one editor batch and the listener is told. On
 * error the listener gets a parsed BaseError for HTTP failures and the raw Throwable otherwise.
 */
package com.melravel.handicalendar.whale2;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.application.RootApplication;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.account.LoginResponse;
import com.melravel.handicalendar.whale2.account.WhaleLicense;
import com.melravel.handicalendar.whale2.data.userinfo.UserInfoResponse;
import com.melravel.handicalendar.whale2.exceptions.BaseError;
import com.melravel.handicalendar.whale2.exceptions.ExpiredLicenseException;
import com.melravel.handicalendar.whale2.exceptions.IncompleteLoginException;
import com.melravel.handicalendar.whale2.exceptions.NoLicenseException;
import com.melravel.handicalendar.whale2.push.TokenFetch;
import com.melravel.handicalendar.whale2.requests.GetUserInfoRequest;
import com.melravel.handicalendar.whale2.requests.GetUserLicenseRequest;
import com.melravel.handicalendar.whale2.requests.Whale2LogInRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import retrofit2.HttpException;

public class LoginHelper {

    /**
     * The request fields are package-visible because the members injector assigns them directly;
     * the constructor's inject call fills them before doLogin can use them.
     */
    @Inject
    Whale2LogInRequest mLogInRequest;
    @Inject
    GetUserInfoRequest mUserInfoRequest;
    @Inject
    GetUserLicenseRequest mLicenseRequest;
    private TokenFetch mTokenFetch = new TokenFetch();
    /**
     * Holds the disposable of a running login chain; LoginObserver.onSubscribe creates it lazily
     * and stopLogin clears it.
     */
    private CompositeDisposable mCompositeSubscription;
    private String mUserName;
    private String mPassword;
    /**
     * mOwnerId through mLicenseKey are filled step by step by the flatMap functions and read
     * together in LoginObserver.onComplete, where a zero or null value means its step never stored
     * a result.
     */
    private long mOwnerId;
    private String mAuthXToken;
    private String mRenewToken;
    private long mTokenEndDate;
    /**
     * Starts at 0, which verifyLicense treats as no license found; the scan in
     * HandleLicenseResponse only ever raises it.
     */
    private long mLicenseEndDate;
    private String mLicenseKey;

    private LoginHelperListener mListener;

    /**
     * loginFailed(BaseError) receives HTTP errors parsed by the login request's error handler; the
     * Throwable overload receives the other failures, such as the license exceptions thrown in the
     * chain.
     */
    public interface LoginHelperListener {

        void loginComplete();

        void loginFailed(BaseError error);

        void loginFailed(Throwable error);
    }

    public LoginHelper(LoginHelperListener listener) {
        RootApplication.getHandiCalendarComponent().inject(this);
        mListener = listener;
    }

    /**
     * The credentials go into fields because HandleTokenAndLogin reads them only later, once the
     * token observable emits.
     */
    public void doLogin(String userName, String password) {
        mUserName = userName;
        mPassword = password;
        LoginObserver loginObserver = new LoginObserver();

        mTokenFetch
                .getTokenObservable()
                .flatMap(new HandleTokenAndLogin())
                .flatMap(new HandleLoginResponseAndGetUserInfo())
                .flatMap(new HandleUserInfoResponseAndGetLicenses())
                .flatMap(new HandleLicenseResponse())
                .subscribe(loginObserver);
	}

    public void stopLogin(){
        if (mCompositeSubscription != null) {
            // Clearing disposes the running chain; setting the field to null makes the next
            // onSubscribe create a fresh composite.
            mCompositeSubscription.clear();
            mCompositeSubscription = null;
        }
    }

    //the first flatmap operation, store the push notification token and log in
    private class HandleTokenAndLogin implements Function<String, ObservableSource<LoginResponse>> {
        /**
         * Stores the received push token as the push registration id before sending the login
         * request, so the token is saved even if the login then fails.
         */
        @Override
        public ObservableSource<LoginResponse> apply(String s) {
            //update the push reg id in the settings
            ConfigSettings.WHALE_PUSH_REG_ID.set(s);
            return mLogInRequest.getLoginObservable(mUserName, mPassword);
        }
    }

    //the second flatmap operation, take the token from LoginResponse and save it to mAuthXToken
    private class HandleLoginResponseAndGetUserInfo implements Function<LoginResponse, ObservableSource<UserInfoResponse>> {
        /**
         * The auth token saved here is passed to the user info request and reused by the license
         * request in the next step.
         */
        @Override
        public ObservableSource<UserInfoResponse> apply(LoginResponse loginResponse) {
            mAuthXToken = loginResponse.getToken();
            mTokenEndDate = loginResponse.getEndDate();
            mRenewToken = loginResponse.getRenewToken();
            return mUserInfoRequest.getUserInfoObservable(mAuthXToken);
        }
    }

    //the third flatmap operation, take the id from UserInfoResponse and save it to mOwnerId
    private class HandleUserInfoResponseAndGetLicenses implements Function<UserInfoResponse, ObservableSource<List<WhaleLicense>>> {
        @Override
        public ObservableSource<List<WhaleLicense>> apply(UserInfoResponse userInfoResponse) {
            mOwnerId = userInfoResponse.getMe().getId();
            return mLicenseRequest.getUserLicenseObservable(mAuthXToken);
        }
    }

    // the fourth flatmap operation, go through all the licenses and find the one with the latest end time
    private class HandleLicenseResponse implements Function<List<WhaleLicense>, ObservableSource<LoginResponse>> {
        /**
         * Keeps the license with the largest end time. Because the comparison is strict, a tie
         * keeps the first one seen: end times 100, 300, 300 store the key of the first 300. An
         * empty list leaves the end date at 0, so verifyLicense throws. Anything thrown here
         * reaches LoginObserver.onError. Returning an empty observable completes the chain without
         * an onNext, which triggers onComplete.
         */
        @Override
        public ObservableSource<LoginResponse> apply(List<WhaleLicense> whaleLicenses) {
            for (WhaleLicense whaleLicense : whaleLicenses) {
                if(whaleLicense.getEndTime() > mLicenseEndDate) {
                    mLicenseEndDate = whaleLicense.getEndTime();
                    mLicenseKey = whaleLicense.getLicenseKey();
                }
            }
            verifyLicense();
            return Observable.empty();
        }
    }

    //throws if no license was found or the latest license has expired
    private void verifyLicense() {
        // The end time is compared with System.currentTimeMillis, so it is read as epoch
        // milliseconds; any end time earlier than now counts as expired.
        if(mLicenseEndDate == 0) {
            throw new NoLicenseException(RootProject.getContext().getString(R.string.login_error_no_license));
        } else if(mLicenseEndDate < System.currentTimeMillis()) {
            throw new ExpiredLicenseException(RootProject.getContext().getString(R.string.login_error_license_expired));
        }
    }

    //save all the collected data and then inform the listener
    private class LoginObserver implements Observer<LoginResponse> {

        /**
         * Registering the disposable is what lets stopLogin cancel a login in progress.
         */
        @Override
        public void onSubscribe(Disposable d) {
            if (mCompositeSubscription == null)
                mCompositeSubscription = new CompositeDisposable();
            mCompositeSubscription.add(d);
        }

        /**
         * Never receives items, because HandleLicenseResponse returns an empty observable.
         */
        @Override
        public void onNext(LoginResponse response) {
        }

        @Override
        public void onError(Throwable e) {
            if (e instanceof HttpException) {
                // requireNonNull throws if the HttpException carries no response.
                BaseError error = mLogInRequest.getErrorsHandler().parseError(Objects.requireNonNull(((HttpException) e).response()));
                mListener.loginFailed(error);
            } else {
                mListener.loginFailed(e);
            }
        }

        @Override
        public void onComplete() {
            // Only the four session values are checked here, because verifyLicense has already
            // ensured that a license key and a future end date were found.
            if (mOwnerId != 0 && mAuthXToken != null && mTokenEndDate != 0 && mRenewToken != null){
                ConfigSettings.getEditor()
                        .add(ConfigSettings.WHALE_OWNER_ID, mOwnerId)
                        .add(ConfigSettings.WHALE_X_AUTH_TOKEN, mAuthXToken)
                        .add(ConfigSettings.WHALE_TOKEN_END_DATE, mTokenEndDate)
                        .add(ConfigSettings.WHALE_RENEW_TOKEN, mRenewToken)
                        .add(ConfigSettings.WHALE_LICENSE_KEY, mLicenseKey)
                        .add(ConfigSettings.WHALE_LICENSE_END_DATE, mLicenseEndDate)
                        .write();
                mListener.loginComplete();
            } else {
                mListener.loginFailed(new IncompleteLoginException(
                        RootProject.getContext().getString(R.string.log_in_error_unknown)));
            }
        }
    }
}
