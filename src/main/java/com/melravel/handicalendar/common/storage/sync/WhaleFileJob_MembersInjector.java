/*
 * Sets WhaleFileJob's two package-private request fields from Dagger providers; being in the same
 * package is what lets it assign those fields directly.
 */
package com.melravel.handicalendar.common.storage.sync;

import com.melravel.handicalendar.whale2.requests.DownloadFileBySha1Request;
import com.melravel.handicalendar.whale2.requests.DownloadFileRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WhaleFileJob_MembersInjector implements MembersInjector<WhaleFileJob> {
    private final Provider<DownloadFileRequest> mDownloadFileRequestProvider;
    private final Provider<DownloadFileBySha1Request> mDownloadFileBySha1RequestProvider;

    /**
     * Keeps the providers rather than their values, so each injectMembers call fetches values at
     * that moment.
     */
    public WhaleFileJob_MembersInjector(Provider<DownloadFileRequest> mDownloadFileRequestProvider,
            Provider<DownloadFileBySha1Request> mDownloadFileBySha1RequestProvider) {
        this.mDownloadFileRequestProvider = mDownloadFileRequestProvider;
        this.mDownloadFileBySha1RequestProvider = mDownloadFileBySha1RequestProvider;
    }

    public static MembersInjector<WhaleFileJob> create(
            Provider<DownloadFileRequest> mDownloadFileRequestProvider,
            Provider<DownloadFileBySha1Request> mDownloadFileBySha1RequestProvider) {
        return new WhaleFileJob_MembersInjector(
                mDownloadFileRequestProvider, mDownloadFileBySha1RequestProvider);
    }

    /**
     * Calls get() on each provider once per injected instance, so the provider's scope decides
     * whether jobs share request objects.
     */
    @Override
    public void injectMembers(WhaleFileJob instance) {
        injectMDownloadFileRequest(instance, mDownloadFileRequestProvider.get());
        injectMDownloadFileBySha1Request(instance, mDownloadFileBySha1RequestProvider.get());
    }

    /**
     * Static setters let a caller inject one field with a value it already has, without needing
     * the providers.
     */
    public static void injectMDownloadFileRequest(
            WhaleFileJob instance, DownloadFileRequest mDownloadFileRequest) {
        instance.mDownloadFileRequest = mDownloadFileRequest;
    }

    public static void injectMDownloadFileBySha1Request(
            WhaleFileJob instance, DownloadFileBySha1Request mDownloadFileBySha1Request) {
        instance.mDownloadFileBySha1Request = mDownloadFileBySha1Request;
    }
}
