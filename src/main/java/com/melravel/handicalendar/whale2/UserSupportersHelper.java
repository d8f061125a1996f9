/*
 * Fetches the role assignments tied to the stored auth token, keeps only the entries whose role id
 * is the support role, and saves them in ConfigSettings as UserSupporter values built from each
 * entity's id and name. The listener hears of success or failure after the request ends. When the
 * user is not logged in, no request is made and no callback fires. stopGetUserRolesTo disposes a
 * request in progress.
 */
package com.melravel.handicalendar.whale2;

import com.melravel.handicalendar.application.RootApplication;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.whale2.data.userinfo.UserRolesTo;
import com.melravel.handicalendar.whale2.data.userinfo.UserSupporter;
import com.melravel.handicalendar.whale2.requests.GetRolesToRequest;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import javax.inject.Inject;

public class UserSupportersHelper {

    /**
     * Compared against each entry's getRoleId().getId() to decide whether that entity counts as a
     * supporter.
     */
    private static final long SUPPORT_USER_ROLE_ID = 6L;

    public interface UserSupportersHelperListener {

        void getUsersSupportersCompleted();

        void getUsersSupportersFailed();
    }

    @Inject
    GetRolesToRequest mGetRolesToRequest;

    private UserSupportersHelperListener mListener;
    private CompositeDisposable mCompositeSubscription;

    public UserSupportersHelper(UserSupportersHelperListener listener) {
        RootApplication.getHandiCalendarComponent().inject(this);
        mListener = listener;
    }

    public void getUserRolesTo() {
        if (WhaleUserData.isLoggedIn()) {
            GetUserSupportersObserver observer = new GetUserSupportersObserver();
            // Uses the auth token that LoginHelper saved in ConfigSettings.
            mGetRolesToRequest.getUserRolesTo(ConfigSettings.WHALE_X_AUTH_TOKEN.get())
                    .subscribe(observer);
        }
    }

    public void stopGetUserRolesTo() {
        if (mCompositeSubscription != null) {
            // Setting the field to null makes the next onSubscribe create a fresh composite.
            mCompositeSubscription.clear();
            mCompositeSubscription = null;
        }
    }

    private class GetUserSupportersObserver implements Observer<List<UserRolesTo>> {

        @Override
        public void onSubscribe(Disposable d) {
            if (mCompositeSubscription == null) {
                mCompositeSubscription = new CompositeDisposable();
            }
            mCompositeSubscription.add(d);
        }

        @Override
        public void onNext(List<UserRolesTo> userRolesToList) {
            // Every emitted list overwrites the stored supporters as a whole.
            updateUserSupporters(userRolesToList);
        }

        @Override
        public void onError(Throwable e) {
            Logg.exception(e, getClass().getSimpleName() + ".onError");
            if (mListener != null) {
                mListener.getUsersSupportersFailed();
            }
        }

        @Override
        public void onComplete() {
            if (mListener != null) {
                mListener.getUsersSupportersCompleted();
            }
        }

        private void updateUserSupporters(List<UserRolesTo> userRolesToList) {
            // Keeps list order: role ids 6, 3, 6 store two supporters, from the first and third
            // entries. A list with no matching entries stores an empty array.
            final UserSupporter[] supporters = userRolesToList.stream()
                    .filter(userRolesTo -> userRolesTo.getRoleId().getId() == SUPPORT_USER_ROLE_ID)
                    .map(userRolesTo -> new UserSupporter(userRolesTo.getEntity().getId(), userRolesTo.getEntity().getName()))
                    .toArray(UserSupporter[]::new);
            ConfigSettings.WHALE_USER_SUPPORTERS.set(supporters);
        }
    }

}
