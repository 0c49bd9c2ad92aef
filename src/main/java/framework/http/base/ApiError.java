/*
 * Turns any request failure into an ApiError with a code, a display message and the HTTP status;
 * from is the single entry point and passes an ApiError through unchanged. An HTTP error starts
 * from a status-based code and a generic message, then takes "error" and "message" from a JSON
 * body when present. An IOException becomes the network code with status 0, and anything else
 * keeps its class name and message.
 */
package framework.http.base;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import retrofit2.HttpException;
import tv.teldetia.VideoShop.ErrorCodes;

/**
 * A failed request: error is the code of the server's body {"error","message"} (see ErrorCodes),
 * getMessage() the text to show.
 */
public class ApiError extends RuntimeException {
    private final String error;
    private final int status;

    public ApiError(String error, String message, int status) {
        super(message);
        this.error = error;
        this.status = status;
    }

    public String getError() {
        return error;
    }

    /** HTTP status, 0 when no response came. */
    public int getStatus() {
        return status;
    }

    public static ApiError from(Throwable e) {
        if (e instanceof ApiError) {
            return (ApiError) e;
        }
        if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            // Only 401 and 404 get ErrorCodes constants; for example status 500 starts as
            // "HttpError" with a message containing (500).
            String error = code == 401 ? ErrorCodes.UNAUTHORIZED : code == 404 ? ErrorCodes.DATA_NOT_FOUND : "HttpError";
            String message = "请求失败(" + code + ")";
            try {
                JsonObject body = new JsonParser().parse(((HttpException) e).response().errorBody().string()).getAsJsonObject();
                // Each key overrides its default on its own, so body {"message":"x"} with status
                // 404 gives code DATA_NOT_FOUND and message "x".
                if (body.has("error")) error = body.get("error").getAsString();
                if (body.has("message")) message = body.get("message").getAsString();
            } catch (Exception ignored) {
                // not a JSON error body: keep the status-based code
            }
            return new ApiError(error, message, code);
        }
        if (e instanceof IOException) {
            return new ApiError(ErrorCodes.NEW_WORK_ANOMALY, "网络异常，请检查网络连接", 0);
        }
        // String.valueOf turns a null message into the text "null" rather than passing null to the
        // constructor.
        return new ApiError(e.getClass().getSimpleName(), String.valueOf(e.getMessage()), 0);
    }
}
