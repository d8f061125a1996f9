/*
 * Fetches the logged-in user's licences, stores the latest licence end time in ConfigSettings and
 * reports the outcome to a listener. startFetchingLicenses subscribes an inner observer to the
 * injected request's observable. The observer's onSubscribe collects each Disposable in a lazily
 * created CompositeDisposable, which stopFetchingLicenses clears. onNext stores the maximum end
 * time. onComplete compares it with the end date captured when the helper was built. Only when
 * that value changed does it create a licence message for an expired licence and call
 * fetchLicensesCompleted; errors are logged and reported through fetchLicensesFailed.
 */
package com.melravel.handicalendar.auth;

import com.melravel.handicalendar.application.RootApplication;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.util.message.LicenseMessage;
import com.melravel.handicalendar.util.message.LicenseMessageFactory;
import com.melravel.handicalendar.whale2.WhaleUserData;
import com.melravel.handicalendar.whale2.account.WhaleLicense;
import com.melravel.handicalendar.whale2.requests.GetUserLicenseRequest;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import javax.inject.Inject;

public class FetchLicencesHelper {

    @Inject
    GetUserLicenseRequest mGetUserLicenseRequest;

    private FetchLicencesHelperListener mListener;
    /**
     * Read once, when the helper is constructed. A second fetch on the same instance therefore
     * still compares against this construction-time value, not against the result of the previous
     * fetch.
     */
    private long mOldEndDate = ConfigSettings.WHALE_LICENSE_END_DATE.get();
    private CompositeDisposable mCompositeSubscription;


    public FetchLicencesHelper(FetchLicencesHelperListener listener) {
        // Injection must run before startFetchingLicenses, which dereferences
        // mGetUserLicenseRequest.
        RootApplication.getHandiCalendarComponent().inject(this);
        mListener = listener;
    }

    public void startFetchingLicenses() {
        // When no user is logged in, nothing is subscribed and the listener is never called.
        if (WhaleUserData.isLoggedIn()) {
            LicenseChangesObserver licenseChangesObserver = new LicenseChangesObserver();
            mGetUserLicenseRequest.getUserLicenseObservable(ConfigSettings.WHALE_X_AUTH_TOKEN.get())
                    .subscribe(licenseChangesObserver);
        }
    }

    public void stopFetchingLicenses() {
        if (mCompositeSubscription != null) {
            // Clearing disposes every collected subscription. Nulling the field lets the next
            // onSubscribe start a fresh container.
            mCompositeSubscription.clear();
            mCompositeSubscription = null;
        }
    }

    private class LicenseChangesObserver implements Observer<List<WhaleLicense>> {

        @Override
        public void onSubscribe(Disposable disposable) {
            if (mCompositeSubscription == null) {
                mCompositeSubscription = new CompositeDisposable();
            }
            mCompositeSubscription.add(disposable);
        }

        @Override
        public void onNext(List<WhaleLicense> licenses) {
            updateLicense(licenses);
        }

        @Override
        public void onError(Throwable e) {
            Logg.exception(e, getClass().getSimpleName() + ".onError");
            if (mListener != null) {
                mListener.fetchLicensesFailed();
            }
        }

        @Override
        public void onComplete() {

            // When the stored end date is unchanged, completion is silent and the listener gets no
            // fetchLicensesCompleted call.
            if (mOldEndDate != ConfigSettings.WHALE_LICENSE_END_DATE.get()) {
                if (WhaleUserData.hasExpiredLicense()) {
                    createLicenseMessage(ConfigSettings.WHALE_LICENSE_END_DATE.get());
                }

                if (mListener != null) {
                    mListener.fetchLicensesCompleted();
                }
            }
        }

        private void updateLicense(List<WhaleLicense> licenses) {
            // Starting from 0 means an empty licence list stores 0 as the end date. For end times
            // 100 and 250, the stored value is 250.
            long latestEndTime = 0;

            for (WhaleLicense license : licenses) {
                latestEndTime = Math.max(latestEndTime, license.getEndTime());
            }

            ConfigSettings.WHALE_LICENSE_END_DATE.set(latestEndTime);
        }

    }

    /**
     * Static, so callers can record a licence message for a given end time without a helper
     * instance; the factory inserts or updates the message and then saves it.
     */
    public static void createLicenseMessage(long updatedLicenseTime) {
        LicenseMessage licenseMessage = new LicenseMessage(updatedLicenseTime, false);
        LicenseMessageFactory messageFactory = new LicenseMessageFactory();
        messageFactory.insertOrUpdateMessage(licenseMessage)
                .save();
    }

    public interface FetchLicencesHelperListener {
        public void fetchLicensesCompleted();

        public void fetchLicensesFailed();
    }

}
