/*
 * Turns failed Retrofit responses into BaseError objects and classifies thrown errors by HTTP
 * status. parseError picks the body shape by status: a 404 goes through Retrofit's converter into
 * NonExistingRequestError, and 400 or 401 read only the JSON "message" key into a plain BaseError.
 * Any other status goes through the converter into CommonError. If conversion fails, it falls back
 * to a BaseError built from the status and any message found in the body text.
 */
package com.melravel.handicalendar.whale2.exceptions;

import com.melravel.handicalendar.common.log.Logg;

import java.lang.annotation.Annotation;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

@SuppressWarnings({"all", "unused"})
public class ErrorsHandler {
    public static final int BAD_REQUEST = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int INTERNAL_SERVER_ERROR = 500;

    private Retrofit retrofit;

    @Inject
    public ErrorsHandler(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    // False for null and for any throwable that is not a Retrofit HttpException; true only when
    // its code is 401.
    public static boolean isAuthorizationError(Throwable throwable) {
        return throwable instanceof HttpException && ((HttpException) throwable).code() == UNAUTHORIZED;
    }

    public static boolean isInternalServerError(Throwable throwable) {
        return throwable instanceof HttpException && ((HttpException) throwable).code() == INTERNAL_SERVER_ERROR;
    }

    public BaseError parseError(Response<?> response) {
        if (response.code() == NOT_FOUND) {
            return parseError(retrofit.responseBodyConverter(NonExistingRequestError.class, new Annotation[0]), response);
        } else if (response.code() == UNAUTHORIZED || response.code() == BAD_REQUEST) {
            return new BaseError(response.code(), getErrorMessage(response.errorBody()));
        } else {
            return parseError(retrofit.responseBodyConverter(CommonError.class, new Annotation[0]), response);
        }
    }

    private BaseError parseError(Converter<ResponseBody, ? extends BaseError> errorConverter, Response<?> response) {
        String body = null;
        try {
            ResponseBody errorBody = response.errorBody();
            // A response body can be read only once, so its text is kept and a fresh body is
            // rebuilt for the converter and, on failure, for the fallback message.
            body = errorBody.string();
            return errorConverter.convert(ResponseBody.create(errorBody.contentType(), body));
        } catch (Exception e) {
            Logg.exception(e);
            return new BaseError(response.code(), getErrorMessage(body != null ? ResponseBody.create(null, body) : response.errorBody()));
        }
    }

    private String getErrorMessage(ResponseBody errorResponse) {
        try {
            JSONObject jObjError = new JSONObject(errorResponse.string());
            return jObjError.getString("message");
        } catch (Exception e) {
            // When the body is not JSON or lacks a "message" key, returns the exception's own
            // message instead of throwing.
            return e.getMessage();
        }
    }
}
