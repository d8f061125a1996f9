/*
 * Fills the five request fields of WhaleStorageSyncClient for dependency injection. It holds one
 * Provider per field, and injectMembers asks each provider for a value and assigns it through the
 * matching static inject method. The static methods write the client's package-private fields
 * directly, so this class has to stay in the same package as the client, and the field names must
 * match.
 */
package com.melravel.handicalendar.common.storage.sync;

import com.melravel.handicalendar.whale2.requests.GetLatestFileSystemRevisionRequest;
import com.melravel.handicalendar.whale2.requests.GetStorageFilesRequest;
import com.melravel.handicalendar.whale2.requests.PostFilesExistsRequest;
import com.melravel.handicalendar.whale2.requests.PostStorageFilesRequest;
import com.melravel.handicalendar.whale2.requests.UploadFileRequest;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WhaleStorageSyncClient_MembersInjector implements MembersInjector<WhaleStorageSyncClient> {
  private final Provider<GetStorageFilesRequest> mGetStorageFilesRequestProvider;

  private final Provider<PostStorageFilesRequest> mPostStorageFilesRequestProvider;

  private final Provider<GetLatestFileSystemRevisionRequest> mGetLatestFileSystemRevisionRequestProvider;

  private final Provider<PostFilesExistsRequest> mPostFilesExistsRequestProvider;

  private final Provider<UploadFileRequest> mUploadFileRequestProvider;

  /**
   * Providers are only stored here; their get() is called once per field each time injectMembers
   * runs.
   */
  public WhaleStorageSyncClient_MembersInjector(
      Provider<GetStorageFilesRequest> mGetStorageFilesRequestProvider,
      Provider<PostStorageFilesRequest> mPostStorageFilesRequestProvider,
      Provider<GetLatestFileSystemRevisionRequest> mGetLatestFileSystemRevisionRequestProvider,
      Provider<PostFilesExistsRequest> mPostFilesExistsRequestProvider,
      Provider<UploadFileRequest> mUploadFileRequestProvider) {
    this.mGetStorageFilesRequestProvider = mGetStorageFilesRequestProvider;
    this.mPostStorageFilesRequestProvider = mPostStorageFilesRequestProvider;
    this.mGetLatestFileSystemRevisionRequestProvider = mGetLatestFileSystemRevisionRequestProvider;
    this.mPostFilesExistsRequestProvider = mPostFilesExistsRequestProvider;
    this.mUploadFileRequestProvider = mUploadFileRequestProvider;
  }

  /**
   * Static factory that takes the same providers in the same order as the constructor.
   */
  public static MembersInjector<WhaleStorageSyncClient> create(
      Provider<GetStorageFilesRequest> mGetStorageFilesRequestProvider,
      Provider<PostStorageFilesRequest> mPostStorageFilesRequestProvider,
      Provider<GetLatestFileSystemRevisionRequest> mGetLatestFileSystemRevisionRequestProvider,
      Provider<PostFilesExistsRequest> mPostFilesExistsRequestProvider,
      Provider<UploadFileRequest> mUploadFileRequestProvider) {
    return new WhaleStorageSyncClient_MembersInjector(
        mGetStorageFilesRequestProvider,
        mPostStorageFilesRequestProvider,
        mGetLatestFileSystemRevisionRequestProvider,
        mPostFilesExistsRequestProvider,
        mUploadFileRequestProvider);
  }

  @Override
  public void injectMembers(WhaleStorageSyncClient instance) {
    // Fields are set in declaration order. The client's constructor reads mPostFilesExistsRequest
    // right after injection returns, so that field must be set by this call.
    injectMGetStorageFilesRequest(instance, mGetStorageFilesRequestProvider.get());
    injectMPostStorageFilesRequest(instance, mPostStorageFilesRequestProvider.get());
    injectMGetLatestFileSystemRevisionRequest(
        instance, mGetLatestFileSystemRevisionRequestProvider.get());
    injectMPostFilesExistsRequest(instance, mPostFilesExistsRequestProvider.get());
    injectMUploadFileRequest(instance, mUploadFileRequestProvider.get());
  }

  /**
   * Each static helper assigns one field with no null check, so a null argument leaves that field
   * null.
   */
  public static void injectMGetStorageFilesRequest(
      WhaleStorageSyncClient instance, GetStorageFilesRequest mGetStorageFilesRequest) {
    instance.mGetStorageFilesRequest = mGetStorageFilesRequest;
  }

  public static void injectMPostStorageFilesRequest(
      WhaleStorageSyncClient instance, PostStorageFilesRequest mPostStorageFilesRequest) {
    instance.mPostStorageFilesRequest = mPostStorageFilesRequest;
  }

  public static void injectMGetLatestFileSystemRevisionRequest(
      WhaleStorageSyncClient instance,
      GetLatestFileSystemRevisionRequest mGetLatestFileSystemRevisionRequest) {
    instance.mGetLatestFileSystemRevisionRequest = mGetLatestFileSystemRevisionRequest;
  }

  public static void injectMPostFilesExistsRequest(
      WhaleStorageSyncClient instance, PostFilesExistsRequest mPostFilesExistsRequest) {
    instance.mPostFilesExistsRequest = mPostFilesExistsRequest;
  }

  public static void injectMUploadFileRequest(
      WhaleStorageSyncClient instance, UploadFileRequest mUploadFileRequest) {
    instance.mUploadFileRequest = mUploadFileRequest;
  }
}
