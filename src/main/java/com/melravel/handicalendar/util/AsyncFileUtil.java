/*
 * Wraps FileUtil's blocking copies in RxJava Completables that do the copying on the io scheduler
 * and deliver completion or error on the Android main thread. Nothing runs until a caller
 * subscribes, and each subscription copies again.
 */
package com.melravel.handicalendar.util;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Callable;

public class AsyncFileUtil {

    public static Completable copyFile(File source, File destination) {
        return Completable.fromCallable(getCopyFileCallable(source, destination))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Completable copyAssetToDirectory(String source, String destination) {
        return Completable.fromCallable(getCopyAssetToDirectoryCallable(source, destination))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Completable.fromCallable ignores the returned value, so null is returned only to satisfy
     * Callable. An exception thrown by FileUtil reaches subscribers as onError.
     */
    private static Callable<Object> getCopyFileCallable(File source, File destination) {
        return () -> {
            FileUtil.copyFile(source, destination);
            return null;
        };
    }

    private static Callable<Object> getCopyAssetToDirectoryCallable(String source, String destination) {
        return () -> {
            FileUtil.copyAssetToDirectory(source, destination);
            return null;
        };
    }
}
