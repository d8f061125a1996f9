/*
 * Declares the server's REST endpoints as a Retrofit interface, which
 * WhaleAPIModule.networkAPIService turns into an implementation backed by the module's OkHttp
 * client and field-based Jackson mapper. The calls cover sign-in and sign-out, licences and user
 * info, sending and fetching activities and sortable items, storage metadata and file content,
 * base data, roles and a monitor check. Most calls carry the session token in the X-Auth-Token
 * header, while logInRequest takes an Authorization header instead. Every call returns an RxJava 2
 * Observable or Completable, so no request is sent until the result is subscribed to.
 */
package com.melravel.handicalendar.whale2;

import com.melravel.handicalendar.calendarbase.sync.WhaleActivityItem;
import com.melravel.handicalendar.sortable.localsortable.SortableItem;
import com.melravel.handicalendar.whale2.account.LoginRequestBody;
import com.melravel.handicalendar.whale2.account.LoginResponse;
import com.melravel.handicalendar.whale2.account.WhaleLicense;
import com.melravel.handicalendar.whale2.data.BaseDataResponse;
import com.melravel.handicalendar.whale2.data.UpdateAddressRequestBody;
import com.melravel.handicalendar.whale2.data.files.FileResponse;
import com.melravel.handicalendar.whale2.data.files.Revision;
import com.melravel.handicalendar.whale2.data.files.ServerFile;
import com.melravel.handicalendar.whale2.data.files.StorageFile;
import com.melravel.handicalendar.whale2.data.genericdata.UpdateResponse;
import com.melravel.handicalendar.whale2.data.systemfiles.Whale2InstallFilePackage;
import com.melravel.handicalendar.whale2.data.userinfo.UserInfoResponse;
import com.melravel.handicalendar.whale2.data.userinfo.UserRolesTo;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Public interface for WhaleAPI
 */
public interface WhaleAPI {
    /**
     * The LoginRequestBody is written as JSON through the module's mapper, which reads and writes
     * fields directly, and the reply is read into a LoginResponse.
     */
    @Headers("Content-Type: application/json; charset=UTF-8")
    @POST("/api/v1/auth/client/me")
    Observable<LoginResponse> logInRequest(@Header("Authorization") String authHeader, @Body LoginRequestBody loginRequestBody);

    /**
     * Completable signals only completion or an error, so any response body is dropped and a
     * non-2xx status arrives as an error.
     */
    @Headers("Content-Type: application/json; charset=UTF-8")
    @DELETE("/api/v1/auth/client")
    Completable logOutRequest(@Header("X-Auth-Token") String authToken);

    /**
     * With no leading slash this path resolves against the base URL's path rather than the host
     * root, as do the other paths below that are written the same way.
     */
    @Headers("Content-Type: application/json; charset=UTF-8")
    @PUT("api/v1/auth/client/address")
    Completable updateAddress(@Header("X-Auth-Token") String authToken, @Body UpdateAddressRequestBody addressRequestBody);

    /**
     * The product query parameter is fixed in the path string, so every call asks about the same
     * product.
     */
    @Headers("Content-Type: application/json; charset=UTF-8")
    @GET("/api/v1/license/portal/me?product=handicalendar")
    Observable<List<WhaleLicense>> getUserLicenseObservable(@Header("X-Auth-Token") String authToken);

    @Headers("Content-Type: application/json; charset=UTF-8")
    @GET("/api/v1/entity/me")
    Observable<UserInfoResponse> getUserInfoObservable(@Header("X-Auth-Token") String authToken);

    /**
     * The long entityId fills the path segment in decimal, the whole list goes out as one JSON
     * array, and the reply is read as an UpdateResponse.
     */
    @Headers("Content-Type: application/json; charset=UTF-8")
    @POST("/api/v3/data/{entityId}/activities")
    Observable<UpdateResponse> postActivities(@Header("X-Auth-Token") String authToken, @Path("entityId") long entityId, @Body List<WhaleActivityItem> activities);

    /**
     * Each entry of the since map becomes one name=value query parameter, so an empty map sends
     * the path with no query string.
     */
    @Headers("Content-Type: application/json; charset=UTF-8")
    @GET("/api/v1/data/{ownerId}/activities")
    Observable<List<WhaleActivityItem>> getActivities(@Header("X-Auth-Token") String authToken, @Path("ownerId") long ownerId, @QueryMap Map<String, String> since);

    @Headers("Content-Type: application/json; charset=UTF-8")
    @POST("/api/v1/data/{entityId}/sortableitems")
    Observable<UpdateResponse> postSortableItems(@Header("X-Auth-Token") String authToken, @Path("entityId") long entityId, @Body List<SortableItem> sortableItems);

    @Headers("Content-Type: application/json; charset=UTF-8")
    @GET("/api/v1/data/{ownerId}/sortableitems")
    Observable<List<SortableItem>> getSortableItems(@Header("X-Auth-Token") String authToken, @Path("ownerId") long ownerId, @QueryMap Map<String, String> since);

        /* * * * * * * * * * * * * * * * * * * * * * * *
    **                   Files                       *
    **                                               *
    * * * * * * * * * * * * * * * * * * * * * * * * * */

    @Headers("Content-Type: application/json; charset=UTF-8")
    @GET("/api/v1/data/{ownerId}/storage/items/latest-revision")
    Observable<Revision> getLatestFileSystemRevision(@Header("X-Auth-Token") String authToken, @Path("ownerId") long ownerId);

    @Headers("Content-Type: application/json; charset=UTF-8")
    @POST("/api/v1/data/{entityId}/storage/items/{revision}")
    Observable<List<FileResponse>> postStorageFiles(@Header("X-Auth-Token") String authToken, @Path("entityId") long entityId, @Path("revision") long revision, @Body List<StorageFile> files);

    @Headers("Content-Type: application/json; charset=UTF-8")
    @GET("/api/v1/data/{ownerId}/storage/items")
    Observable<List<StorageFile>> getStorageFiles(@Header("X-Auth-Token") String authToken, @Path("ownerId") long ownerId, @QueryMap Map<String, String> since);

    /**
     * The SHA-1 strings go out as a JSON array of strings; the Java parameter is named id but
     * fills the entityId segment.
     */
    @Headers("Content-Type: application/json; charset=UTF-8")
    @POST("/api/v1/data/{entityId}/storage/files/exist")
    Observable<List<ServerFile>> checkIfFilesExist(@Header("X-Auth-Token") String authToken, @Path("entityId") long id, @Body List<String> sha1Hashes);

    /**
     * Sends two parts: sha1 as a form field named sha1, and fileChunk, whose own headers carry its
     * name and file name. Wrapping the result in Response means a non-2xx status reaches onNext
     * with its code instead of failing the stream, so callers must check it.
     */
    @Multipart
    @POST("/api/v1/data/{owner}/storage/files")
    Observable<Response<ResponseBody>> uploadFile(@Header("X-Auth-Token") String authToken,
    @Path("owner") long owner, @Part("sha1") RequestBody sha1Hash, @Part MultipartBody.Part fileChunk);

    @GET("api/v1/data/{owner}/storage/file/{sha1}")
    @Headers("Content-Type: application/json; charset=UTF-8")
    @Streaming
    Observable<Response<ResponseBody>> downloadFileBySha1(@Header("X-Auth-Token") String authToken, @Path("owner") long owner, @Path("sha1") String sha1);

    /**
     * Same streaming contract as downloadFileBySha1, with the file chosen by its server id string
     * instead of its hash.
     */
    @GET("api/v1/data/{owner}/storage/file/id/{fileId}")
    @Headers("Content-Type: application/json; charset=UTF-8")
    @Streaming
    Observable<Response<ResponseBody>> downloadFile(@Header("X-Auth-Token") String authToken, @Path("owner") long ownerId, @Path("fileId") String fileId);

    @GET // URL passed in argument
    @Headers("Content-Type: application/json; charset=UTF-8")
    @Streaming
    Observable<List<Whale2InstallFilePackage>> getInstallFiles(@Url String installFilesUrl);

        /* * * * * * * * * * * * * * * * * * * * * * * *
    **                   Base data                   *
    **                                               *
    * * * * * * * * * * * * * * * * * * * * * * * * * */

    @GET("api/v1/base-data")
    Observable<List<BaseDataResponse>> getBaseDataTemplates(@Header("X-Auth-Token") String authToken);

    /**
     * The raw Response is returned, so success is judged by its status code; the Java parameter
     * userId fills the owner segment.
     */
    @POST("/api/v1/entity/{owner}/apply-base-data/{baseDataId}")
    Observable<Response<ResponseBody>> applyBaseData(@Header("X-Auth-Token") String authToken,
                                                     @Path("owner") long userId,
                                                     @Path("baseDataId") String baseDataId);


    @Headers("Content-Type: application/json; charset=UTF-8")
    @GET("/api/v1/entity/{entityId}/roles-to")
    Observable<List<UserRolesTo>> getRolesTo(@Header("X-Auth-Token") String authToken, @Path("entityId") long id);


    /**
     * Carries no token header, unlike the other calls, and returns the raw body for the caller to
     * read.
     */
    @GET("open/v1/monitor/basic")
    @Headers("Content-Type: plain/text; charset=UTF-8")
    Observable<ResponseBody> getMonitorBasic();

}
