/*
 * Runs an upload on a TaskExecutors worker thread as a chain of blocking OkHttp calls. Every call
 * goes through call(), which parses JSON with GsonProvider's Gson and turns any error answer into
 * an IOException. The state that is shared is the request's TUploadInfo: upload changes it in
 * place and passes it to VideoManager through handOn after each step, so the list shows progress.
 * The steps must run in order, because the create step supplies the upload token and server that
 * every later URL needs. Any exception jumps to the catch, and the final handOn runs on both
 * outcomes.
 */
package org.ixrotor.android.kit.srs.domain.manager;

import com.bumptech.glide.AppUtils;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.TaskHandler;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.client.TaskExecutors;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.ixrotor.android.kit.srs.domain.entity.ARequest;
import org.ixrotor.android.kit.srs.domain.entity.TUploadInfo;
import org.ixrotor.android.kit.srs.domain.entity.youku.TYoukuResponse;
import org.ixrotor.android.kit.srs.domain.entity.youku.YoukuCheckResponse;
import org.ixrotor.android.kit.srs.domain.entity.youku.YoukuCommitRequest;
import org.ixrotor.android.kit.srs.domain.entity.youku.YoukuCommitResponse;
import org.ixrotor.android.kit.srs.domain.entity.youku.YoukuCreateFileRequest;
import org.ixrotor.android.kit.srs.domain.entity.youku.YoukuCreateSliceResponse;
import org.ixrotor.android.kit.srs.domain.entity.youku.YoukuCreateVideoRequest;
import org.ixrotor.android.kit.srs.domain.entity.youku.YoukuCreateVideoResponse;
import org.ixrotor.android.kit.srs.domain.entity.youku.YoukuUploadSliceRequest;
import org.ixrotor.android.kit.srs.domain.entity.youku.YoukuVideoRequest;
import org.ixrotor.android.kit.srs.domain.item.VideoItem;
import org.ixrotor.android.kit.srs.domain.json.GsonProvider;

/**
 * Handler of the "action_http_data_source" tasks, registered with ComponentRegistry by the
 * application. Index 257 (a YoukuVideoRequest from the publish form) runs the upload on a worker
 * thread: create the video, create the upload file, upload its slices, check, commit. The item's
 * TUploadInfo is kept current and handed on through VideoManager after each step; a failed step
 * leaves STATE_ERROR with the reason in extra. The API address is the setting srs.upload.url (a
 * Java system property); the upload server is the one the create step names.
 */
public final class HttpDataSource implements TaskHandler {
    /**
     * Read at the start of each upload, so changing the property affects later uploads only. When
     * it is unset, DEFAULT_URL is used.
     */
    public static final String SETTING_URL = "srs.upload.url";
    private static final String DEFAULT_URL = "https://openapi.youku.com/v2";
    private static final HttpDataSource INSTANCE = new HttpDataSource();

    /**
     * One client is shared by all uploads. The 60-second read timeout gives slow slice answers
     * time to arrive.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

    public static HttpDataSource getInstance() {
        return INSTANCE;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getClassName() {
        return getClass().getName();
    }

    @Override
    public boolean handleTask(Task task) {
        // A task is handled only when all three conditions hold. Otherwise nothing runs and false
        // is returned.
        if ("action_http_data_source".equals(task.getKey()) && 257 == task.getIndex()
                && task.isInstanceAt(YoukuVideoRequest.class, 0)) {
            final YoukuVideoRequest request = (YoukuVideoRequest) task.getArgs()[0];
            // Returns true before any upload work is done. The caller learns the outcome only
            // through the VideoManager updates.
            TaskExecutors.getInstance().execute(() -> upload(request));
            return true;
        }
        return false;
    }

    private void upload(YoukuVideoRequest params) {
        final TUploadInfo info = params.getUploadInfo();
        final String path = params.getFilePath();
        try {
            final YoukuCreateVideoRequest create = new YoukuCreateVideoRequest(params);
            // The whole file is hashed before any network call. An unreadable path fails here and
            // ends in STATE_ERROR.
            create.setFileMd5(AppUtils.getFileMd5(path));
            info.setPlatform(TUploadInfo.PLATFORM_YOUKU);
            info.setMd5(create.getFileMd5());
            info.setTotal(create.getFileSize());
            info.setHasUpload(0);
            final String api = System.getProperty(SETTING_URL, DEFAULT_URL);
            final YoukuCreateVideoResponse video = call(post(api + "/uploads/create.json", create), YoukuCreateVideoResponse.class);
            // An absent property becomes null.
            info.setVideoId(video.getProperty(YoukuCreateVideoResponse.PROPERTY_video_id, null));
            info.setUploadToken(video.getProperty(YoukuCreateVideoResponse.PROPERTY_upload_token, null));
            info.setUploadServer(video.getProperty(YoukuCreateVideoResponse.PROPERTY_upload_server_uri, null));
            info.setState(TUploadInfo.STATE_READY);
            handOn(path, info);

            final YoukuCreateFileRequest file = new YoukuCreateFileRequest();
            file.setUploadToken(info.getUploadToken());
            file.setFileSize(create.getFileSize());
            // The extension is the text after the last dot, so "clip.mp4" gives "mp4". With no
            // dot, lastIndexOf returns -1 and the whole name is used.
            file.setExt(create.getFileName().substring(create.getFileName().lastIndexOf('.') + 1));
            file.setUploadServerHost("http://" + info.getUploadServer() + "/gupload/");
            call(post(file.getUploadServerHost() + "create_file", file), TYoukuResponse.class);
            info.setState(TUploadInfo.STATE_ON | TUploadInfo.STATE_UPLOADING);
            handOn(path, info);

            // The new_slice answer names the first slice to send: its task id, offset and length.
            YoukuCreateSliceResponse slice = call(get(file.getUploadServerHost() + "new_slice", null, info), YoukuCreateSliceResponse.class);
            try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
                // slice_task_id 0 or finished: the server holds the whole file.
                while (!slice.<Boolean>getProperty(YoukuCreateSliceResponse.PROPERTY_finished, false)
                        && 0 != slice.<Integer>getProperty(YoukuCreateSliceResponse.PROPERTY_slice_task_id, 0)) {
                    // Each upload_slice answer names the next slice, so the server drives the
                    // loop. With offset 2097152 and length 1048576, bytes 2097152 to 3145727 are
                    // sent.
                    final long offset = slice.getProperty(YoukuCreateSliceResponse.PROPERTY_offset, 0L);
                    final int length = slice.getProperty(YoukuCreateSliceResponse.PROPERTY_length, 0);
                    final YoukuUploadSliceRequest part = new YoukuUploadSliceRequest();
                    part.setSliceTaskId(slice.getProperty(YoukuCreateSliceResponse.PROPERTY_slice_task_id, 0));
                    part.setOffset(offset);
                    part.setLength(length);
                    final byte[] bytes = new byte[length];
                    in.seek(offset);
                    // readFully throws EOFException if the file ends before offset plus length,
                    // which ends the upload with STATE_ERROR.
                    in.readFully(bytes);
                    final Map<String, String> query = part.toMap();
                    // The hex MD5 of just these bytes is sent as "hash", alongside the slice task
                    // id, offset and length taken from part.toMap().
                    query.put("hash", AppUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(bytes)));
                    // get() builds the URL with upload_token and the query values, and
                    // newBuilder().post turns the request into a POST with the raw bytes as its
                    // body.
                    final Request request = get(file.getUploadServerHost() + "upload_slice", query, info).newBuilder()
                            .post(RequestBody.create(bytes, MediaType.get("application/octet-stream"))).build();
                    slice = call(request, YoukuCreateSliceResponse.class);
                    // transferred is the byte count the server holds so far, which becomes the
                    // progress shown.
                    info.setHasUpload(slice.getProperty(YoukuCreateSliceResponse.PROPERTY_transferred, 0L));
                    handOn(path, info);
                }
            }
            info.setState(TUploadInfo.STATE_ON | TUploadInfo.STATE_RELEASING);
            handOn(path, info);

            // The server may still be joining the slices: ask again, a second apart, for a minute.
            YoukuCheckResponse check = call(get(file.getUploadServerHost() + "check", null, info), YoukuCheckResponse.class);
            // At most 60 more checks a second apart. An interrupt during sleep throws
            // InterruptedException, which ends in STATE_ERROR.
            for (int i = 0; i < 60 && !check.<Boolean>getProperty(YoukuCheckResponse.PROPERTY_finished, false); i++) {
                Thread.sleep(1000);
                check = call(get(file.getUploadServerHost() + "check", null, info), YoukuCheckResponse.class);
            }
            if (!check.<Boolean>getProperty(YoukuCheckResponse.PROPERTY_finished, false)) {
                throw new IOException("upload not confirmed by the server");
            }

            final YoukuCommitRequest commit = new YoukuCommitRequest();
            commit.setClientId(params.getClientId());
            commit.setAccessToken(params.getAccessToken());
            commit.setUploadToken(info.getUploadToken());
            // The commit needs the server IP from the last check answer, plus the client id and
            // access token from the request.
            commit.setUploadServerIp(check.getProperty(YoukuCheckResponse.PROPERTY_upload_server_ip, null));
            final YoukuCommitResponse done = call(post(api + "/uploads/commit.json", commit), YoukuCommitResponse.class);
            // Falls back to the video id from the create step if the commit answer has none.
            info.setVideoId(done.getProperty(YoukuCommitResponse.PROPERTY_video_id, info.getVideoId()));
            // extra holds a failure reason, so it is cleared on success.
            info.setExtra(null);
            info.setState(TUploadInfo.STATE_OK | TUploadInfo.STATE_RELEASING);
        } catch (Exception e) {
            // getMessage() can be null, so STATE_ERROR may come with a null extra.
            info.setExtra(e.getMessage());
            info.setState(TUploadInfo.STATE_ERROR);
        }
        handOn(path, info);
    }

    /** The form item at path (the one the publish form stored) now carries info. */
    private static void handOn(String path, TUploadInfo info) {
        // An existing item is passed on as found. When there is none, a new item is built from
        // info, with the path as its URI.
        VideoItem item = VideoManager.getInstance().getVideo(path);
        if (item == null) {
            item = new VideoItem(info);
            item.setUri(path);
        }
        VideoManager.getInstance().update(item);
    }

    private static Request post(String url, ARequest body) {
        final FormBody.Builder form = new FormBody.Builder();
        // Every entry of toMap() becomes one form field of the POST body.
        for (Map.Entry<String, String> e : body.toMap().entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }

    /** A GET of url with the upload token and the given query values. */
    private static Request get(String url, Map<String, String> query, TUploadInfo info) {
        // upload_token comes first, then the query entries in the map's iteration order.
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, which upload's catch
        // turns into STATE_ERROR.
        final HttpUrl.Builder builder = HttpUrl.get(url).newBuilder().addQueryParameter("upload_token", info.getUploadToken());
        if (query != null) {
            for (Map.Entry<String, String> e : query.entrySet()) {
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        return new Request.Builder().url(builder.build()).build();
    }

    /** The JSON answer as type; an "error" answer or a failed status is an IOException. */
    private <R extends TYoukuResponse> R call(Request request, Class<R> type) throws IOException {
        // try-with-resources closes the response, and with it the body and connection, even when
        // this method throws.
        try (Response response = client.newCall(request).execute()) {
            // The body is parsed before the status is checked, so an error JSON on a non-2xx
            // answer still gives its description. An empty body parses to null.
            final R result = GsonProvider.getInstance().getGson().fromJson(response.body().string(), type);
            if (result != null && result.getError() != null) {
                throw new IOException(result.getError().getDescription() + " (" + result.getError().getCode() + ")");
            }
            // With no error object, a null result or a non-2xx status gives a message such as
            // "HTTP 500 from /gupload/check".
            if (result == null || !response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + request.url().encodedPath());
            }
            return result;
        }
    }
}
