/*
 * Supplies the push token as an Observable that emits one value and completes. subscribe emits the
 * token stored in ConfigSettings right away when it is non-empty. Otherwise it asks
 * FirebaseMessaging for a token, stores the subscriber's emitter in mEmitter when the task
 * finishes, and forwards to onComplete, which emits either the token or the task's exception. A
 * fetched token is not written back to ConfigSettings here.
 */
package com.melravel.handicalendar.whale2.push;

import android.text.TextUtils;

import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class TokenFetch implements OnCompleteListener<String>, ObservableOnSubscribe<String> {

    /**
     * Set to the matching subscriber's emitter on the main thread, just before its Firebase result
     * is delivered.
     */
    private ObservableEmitter<String> mEmitter;

    public Observable<String> getTokenObservable() {
        return Observable.create(this);
    }

    @Override
    public void subscribe(final ObservableEmitter<String> e) {
        String existingToken = ConfigSettings.WHALE_PUSH_REG_ID.get();
        if (!TextUtils.isEmpty(existingToken)) {
            e.onNext(existingToken);
            e.onComplete();
        } else {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    mEmitter = e;
                    TokenFetch.this.onComplete(task);
                }
            });
        }
    }

    @Override
    public void onComplete(Task<String> task) {
        // The early return matters: calling getResult on a failed Task throws instead of returning
        // a value.
        if (!task.isSuccessful()) {
            Logg.exception(task.getException(), "TokenFetch: failed to get token");
            mEmitter.onError(task.getException());
            return;
        }
        final String token = task.getResult();
        mEmitter.onNext(token);
        mEmitter.onComplete();
    }
}
