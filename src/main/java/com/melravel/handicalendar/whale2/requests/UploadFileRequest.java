/*
 * Uploads one local file to the Whale API as a multipart request. getObservable reads the path and
 * SHA-1 from the map's "file" and "sha1" entries, builds a form-data file part and a text/plain
 * SHA-1 part, and sends both with the auth token and owner id from ConfigSettings.
 */
package com.melravel.handicalendar.whale2.requests;

import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.util.FileUtil;
import com.melravel.handicalendar.whale2.WhaleAPI;
import com.melravel.handicalendar.whale2.exceptions.ErrorsHandler;
import com.melravel.handicalendar.whale2.sync.SchedulersTransformer;

import io.reactivex.Observable;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;

public class UploadFileRequest extends BaseRequest<Response<ResponseBody>, Map<String, String>> {

  @Inject
  public UploadFileRequest(Retrofit retrofit, ErrorsHandler errorsHandler) {
    super(retrofit, errorsHandler);
  }

  @Override
  public Observable<Response<ResponseBody>> getObservable(Map<String, String> fileMap){
    WhaleAPI whaleAPI = getRetrofit().create(WhaleAPI.class);
    String xAuthToken = ConfigSettings.WHALE_X_AUTH_TOKEN.get();
    long ownerId = ConfigSettings.WHALE_OWNER_ID.get();
    MultipartBody.Part part;
    String path = fileMap.get("file");
    // Any exception while building the file part is logged and turns into an empty Observable, so
    // the caller sees completion with no response rather than an error.
    try {
      part = getFilePart(path);
    } catch (Exception e) {
      Logg.d("UploadFileRequest: File not found in system " + path);
      return Observable.empty();
    }
    RequestBody sha1 = getSha1Part(fileMap.get("sha1"));
    // Upload errors are logged here and are still passed on downstream.
    return whaleAPI.uploadFile(xAuthToken, ownerId, sha1, part)
        .doOnError(throwable -> Logg.exception(throwable, "UploadFileRequest: Error when uploading file" + path))
        .compose(new SchedulersTransformer<>());
  }

  private MultipartBody.Part getFilePart(String path){
    File file = new File(path);
    // The content type comes from FileUtil.getContentType for this file. The form field is always
    // named "file" and uses the file's own name as its filename.
    RequestBody fileBody =
        RequestBody.create(MediaType.parse(FileUtil.getContentType(file)), file);

    return MultipartBody.Part.createFormData("file", file.getName(), fileBody);
  }

  private RequestBody getSha1Part(String sha1){
    return RequestBody.create(MediaType.parse("text/plain"), sha1);
  }

}
