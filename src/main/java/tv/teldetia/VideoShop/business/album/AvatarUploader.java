/*
 * Replaces the signed-in user's avatar in two phases. awaitCrop waits on RxBus for the next
 * StringPayload, holds it until the given activity reports START or RESUME, then builds an
 * uploader for the file the payload's URI names. upload fetches an upload token, posts the file
 * inside the same Rx chain, and on success asks UserManager to save the returned key as the head
 * image. It then updates the cached user and posts a VoidPayload. Only one wait exists at a time,
 * because each awaitCrop cancels the previous one.
 */
package tv.teldetia.VideoShop.business.album;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.io.File;
import java.io.IOException;

import framework.event.RxBus;
import framework.event.payload.StringPayload;
import framework.event.payload.VoidPayload;
import framework.http.ApiClient;
import framework.http.base.ApiError;
import framework.http.base.BaseManager;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import tv.teldetia.VideoShop.api.callback.ResultCallback;
import tv.teldetia.VideoShop.api.client.UserManager;
import tv.teldetia.VideoShop.api.entity.request.FileApi;
import tv.teldetia.VideoShop.api.entity.response.FileResponse;
import tv.teldetia.VideoShop.api.observer.ApiObserver;
import tv.teldetia.VideoShop.bean.UserInfoBean;

/**
 * Changes the signed-in user's avatar after AlbumLauncher.changeAvatar: the cropped file is uploaded
 * with a token from GET v1/file/token, the returned key is saved as head_image, the cached user takes
 * the new avatar and a VoidPayload tells the profile to redraw.
 */
public class AvatarUploader extends BaseManager {
    /**
     * Static, so a later awaitCrop can cancel an earlier one. It stays set after the upload
     * starts, and unsubscribing it again then has no effect.
     */
    private static Subscription pendingCrop;
    /**
     * Each uploader creates its own FileApi from the shared ApiClient.
     */
    private final FileApi api = ApiClient.getInstance().create(FileApi.class);

    /** Uploads the next crop (a StringPayload) as the avatar once the activity is started again; the album is started by AlbumLauncher.changeAvatar. */
    public static void awaitCrop(final RxAppCompatActivity activity) {
        // Drops an earlier wait so that one crop cannot start two uploads.
        if (pendingCrop != null) {
            pendingCrop.unsubscribe();
        }
        // first() takes only the next StringPayload and then completes, so later payloads on the
        // bus are ignored.
        pendingCrop = RxBus.getInstance().toObservable(StringPayload.class).first()
                // Waits until the activity is started again: UserManager's requests end at its STOP.
                .delay(new Func1<StringPayload, Observable<ActivityEvent>>() {
                    // delay holds the payload until the returned observable emits, that is until
                    // the activity reports START or RESUME; if it never does, no upload runs.
                    @Override
                    public Observable<ActivityEvent> call(StringPayload payload) {
                        return activity.lifecycle().filter(new Func1<ActivityEvent, Boolean>() {
                            @Override
                            public Boolean call(ActivityEvent event) {
                                return event == ActivityEvent.START || event == ActivityEvent.RESUME;
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StringPayload>() {
                    @Override
                    public void call(StringPayload payload) {
                        new AvatarUploader().upload(activity, new File(Uri.parse(payload.text).getPath()));
                    }
                });
    }

    void upload(final RxAppCompatActivity activity, final File image) {
        // Posting inside map makes the token fetch and the file upload a single request for send,
        // so a failure in either step reaches the same ApiObserver.
        send(api.getUploadToken("avatar").map(new Func1<FileResponse, String>() {
            @Override
            public String call(FileResponse token) {
                return post(token, image);
            }
        }), new ApiObserver<String>(new ResultCallback<String>() {
            @Override
            public void onResult(String key) {
                // A second request saves the key on the user; the local cache changes only after
                // it succeeds.
                UserManager.getInstance(activity).updateHeadImage(key, new ApiObserver<UserInfoBean>(new ResultCallback<UserInfoBean>() {
                    @Override
                    public void onResult(UserInfoBean user) {
                        // Only headImage is copied onto the cached self user, so the cached token
                        // and other fields stay as they were.
                        UserInfoBean me = UserInfoBean.getMySelfUserInfo();
                        me.setHeadImage(user.getHeadImage());
                        UserInfoBean.writeToCache(me);
                        // The payload carries no data; subscribers read the cache written just
                        // above, so this post must come after writeToCache.
                        RxBus.getInstance().post(new VoidPayload());
                    }
                }, activity));
            }
        }, activity));
    }

    /** Multipart POST of the file with the token; answers the stored file's key. */
    private static String post(FileResponse token, File image) {
        // The form has a token field and a file part, and the file part is always labelled
        // image/jpeg whatever the file holds.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token.getToken())
                .addFormDataPart("file", image.getName(), RequestBody.create(MediaType.parse("image/jpeg"), image))
                .build();
        // try-with-resources closes the response even when the ApiError below is thrown.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(token.getUploadUrl()).post(body).build()).execute()) {
            // The body is parsed before the status is checked, so the error and message fields of
            // a failed response can be reported.
            JsonObject answer = new JsonParser().parse(response.body().string()).getAsJsonObject();
            if (!response.isSuccessful() || !answer.has("key")) {
                // Without an error or message field, the fixed defaults are used; the HTTP status
                // code is passed as the third argument.
                throw new ApiError(answer.has("error") ? answer.get("error").getAsString() : "UploadFailed",
                        answer.has("message") ? answer.get("message").getAsString() : "上传失败", response.code());
            }
            return answer.get("key").getAsString();
        } catch (IOException e) {
            // IOExceptions from the call or from reading the body are wrapped, so the Rx chain
            // sees an ApiError.
            throw ApiError.from(e);
        }
    }
}
