package app.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;

import app.bitmap.BitmapPool;
import app.callback.ResponseCallback;
import app.core.AppContext;
import app.media.util.MediaUtil;
import app.net.MediaHelper;
import app.net.HttpRequest;
import app.result.ResultHolder;
import app.util.CacheConfig;
import app.util.HexUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * run() writes the request's url, path, fileName, cacheDir and result fields, and does so only
 * while holding request.lock.
 */
public final class ImageLoadThread extends Thread {
    public final ImageLoader loader;
    public final ImageRequest request;
    /**
     * Wall-clock milliseconds taken in the constructor.
     */
    public final long startTime;

    public ImageLoadThread(ImageLoader imageLoader, ImageRequest imageRequest) {
        this.loader = imageLoader;
        this.request = imageRequest;
        // The lowest priority lets loads yield to other work. startTime is taken when the
        // thread is built, not when it runs.
        setPriority(Thread.MIN_PRIORITY);
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public final void run() {
        ImageLoader imageLoader = this.loader;
        getPriority();
        try {
            // Waits half a second before loading; an interrupt only ends the wait early, and
            // loading still proceeds.
            Thread.sleep(500L);
        } catch (InterruptedException ignored) {
        }
        ImageRequest imageRequest = this.request;
        ReentrantLock reentrantLock = imageRequest.lock;
        if (reentrantLock.isLocked()) {
            imageRequest.key();
        }
        // Blocks until any other holder of this request's lock releases it; the finally block
        // unlocks it on every path, including OutOfMemoryError.
        reentrantLock.lock();
        // Taken from the shared Message pool; obj hands the request back to the handler, and what
        // is set only inside the try.
        Message message = Message.obtain();
        message.obj = imageRequest;
        try {
            // Cancellation is checked once here; a cancel that arrives mid-load does not stop the
            // work, but it changes what the finally block does.
            if (!imageRequest.cancelled) {
                String key = imageRequest.key();
                // A memory hit skips all decoding, and the entry is cast to BitmapImage to copy
                // its file path onto the request.
                CachedImage cachedImage = imageLoader.cache.get(key);
                if (cachedImage != null) {
                    imageRequest.result = cachedImage;
                    imageRequest.path = ((BitmapImage) cachedImage).path;
                } else {
                    // The decoder supplies decodeFile and the bitmapPool used for bitmap reuse in
                    // the asset and download branches.
                    BitmapDecoder decoder = BitmapDecoder.create(imageLoader.cache);
                    if (!TextUtils.isEmpty(imageRequest.url)) {
                        String url = imageRequest.url;
                        if (!TextUtils.isEmpty(url)) {
                            if (imageRequest.alternateUrls == null) {
                                imageRequest.alternateUrls = new LinkedList<>();
                            }
                            // Puts the primary url at the head of the list so it is tried first;
                            // for url a and alternates [b] the order becomes [a, b].
                            imageRequest.alternateUrls.add(0, url);
                        }
                    }
                    LinkedList<String> urls = imageRequest.alternateUrls;
                    if (urls != null && urls.size() > 0) {
                        // Saved because the loop overwrites request.url with each candidate; it is
                        // restored once the loop ends.
                        String originalUrl = imageRequest.url;
                        Iterator<String> iterator = imageRequest.alternateUrls.iterator();
                        // try each candidate url until one yields a bitmap
                        while (iterator.hasNext()) {
                            String candidate = iterator.next();
                            // Empty entries are passed over without touching the request.
                            if (TextUtils.isEmpty(candidate)) {
                                continue;
                            }
                            // Set before dispatch because the download branch reads the url back
                            // from the request.
                            imageRequest.url = candidate;
                            Bitmap bitmap;
                            if (candidate.startsWith("file://")) {
                                imageRequest.path = candidate.substring(candidate.indexOf("file://") + 7);
                                bitmap = decoder.decodeFile(imageRequest.path, imageRequest.width,
                                        imageRequest.height, imageRequest.sampling);
                            } else if (candidate.startsWith("video://")) {
                                String videoPath = candidate.substring(candidate.indexOf("video://") + 8);
                                imageRequest.path = videoPath;
                                int width = imageRequest.width;
                                int height = imageRequest.height;
                                if (TextUtils.isEmpty(videoPath)) {
                                    bitmap = null;
                                } else {
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    try {
                                        retriever.setDataSource(videoPath);
                                        // May return null, in which case no scaling happens and
                                        // the candidate is skipped.
                                        bitmap = retriever.getFrameAtTime();
                                        // Scales only when at least one bound is positive; a
                                        // missing bound is filled from the frame's own size.
                                        if (bitmap != null && (width > 0 || height > 0)) {
                                            if (width <= 0) {
                                                width = bitmap.getWidth();
                                            }
                                            if (height <= 0) {
                                                height = bitmap.getHeight();
                                            }
                                            // fit the frame into the requested bounds keeping its aspect ratio
                                            float ratio = bitmap.getWidth() * 1.0F / bitmap.getHeight();
                                            // For a 1920x1080 frame and a 400x0 request: height
                                            // becomes 1080, ratio is 1.777, and scaledWidth is
                                            // 1920, which exceeds 400. So height becomes 225 and
                                            // the result is 400x225.
                                            float scaledWidth = height * ratio;
                                            float maxWidth = width;
                                            if (scaledWidth > maxWidth) {
                                                height = (int) (maxWidth / ratio);
                                            } else {
                                                width = (int) scaledWidth;
                                            }
                                            // filter false uses nearest-neighbour sampling.
                                            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
                                            // at the frame's own size the same bitmap comes back
                                            if (scaled != bitmap) {
                                                bitmap.recycle();
                                            }
                                            bitmap = scaled;
                                        }
                                    } finally {
                                        // Runs even when setDataSource throws; that exception then
                                        // leaves the loop for the outer catch, so later candidates
                                        // are not tried.
                                        retriever.release();
                                    }
                                }
                            } else if (candidate.startsWith("assets://")) {
                                String assetPath = candidate.substring(candidate.indexOf("assets://") + 9);
                                imageRequest.path = assetPath;
                                int width = imageRequest.width;
                                int height = imageRequest.height;
                                int sampling = imageRequest.sampling;
                                bitmap = null;
                                if (!TextUtils.isEmpty(assetPath)) {
                                    try {
                                        InputStream stream = AppContext.context.getApplicationContext()
                                                .getResources().getAssets().open(assetPath);
                                        BitmapPool pool = decoder.bitmapPool;
                                        Bitmap.Config config = Bitmap.Config.RGB_565;
                                        try {
                                            // Reads the whole asset into memory so the same bytes
                                            // can be decoded twice: once for bounds and once for
                                            // pixels.
                                            byte[] bytes = MediaUtil.readBytes(stream);
                                            int length = bytes.length;
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inJustDecodeBounds = true;
                                            // A bounds-only decode fills outWidth and outHeight
                                            // without allocating pixels.
                                            BitmapFactory.decodeByteArray(bytes, 0, length, options);
                                            // Must follow the bounds pass, since it receives the
                                            // options that now hold the source dimensions.
                                            MediaUtil.prepareOptions(options, width, height, sampling, config);
                                            // bitmap reuse is skipped on API 23
                                            if (pool != null && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
                                                // A bitmap decoded into an inBitmap must be mutable,
                                                // so inMutable is set before looking one up.
                                                options.inMutable = true;
                                                // No matching pooled bitmap leaves inBitmap unset,
                                                // and the decode allocates a new one.
                                                Bitmap reusable = pool.getReusable(options);
                                                if (reusable != null) {
                                                    options.inBitmap = reusable;
                                                }
                                            }
                                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, length, options);
                                        } catch (IOException e) {
                                            // A read failure is printed and leaves bitmap null, so
                                            // the loop moves to the next candidate.
                                            e.printStackTrace();
                                        }
                                    } catch (IOException ignored) {
                                        // asset could not be opened; no bitmap
                                    }
                                }
                            } else if (!candidate.startsWith("http://") && !candidate.startsWith("https://")) {
                                // Any string without a known scheme is treated as a plain
                                // filesystem path.
                                imageRequest.path = candidate;
                                bitmap = decoder.decodeFile(candidate, imageRequest.width, imageRequest.height,
                                        imageRequest.sampling);
                            } else {
                                String cacheDir;
                                // With no cacheDir on the request, the base is the external dir if
                                // enabled and non-empty, else the internal dir, else the app files
                                // dir.
                                if (TextUtils.isEmpty(imageRequest.cacheDir)) {
                                    CacheConfig cacheConfig = CacheConfig.get(AppContext.context);
                                    String baseDir;
                                    if (cacheConfig.externalEnabled && !TextUtils.isEmpty(cacheConfig.externalDir)) {
                                        baseDir = cacheConfig.externalDir;
                                    } else {
                                        baseDir = null;
                                    }
                                    if (baseDir == null && !TextUtils.isEmpty(cacheConfig.internalDir)) {
                                        baseDir = cacheConfig.internalDir;
                                    }
                                    if (baseDir == null) {
                                        baseDir = cacheConfig.context.getFilesDir().getAbsolutePath();
                                    }
                                    // The base directory is followed by /ldcache/, so every
                                    // derived cache lives in that subfolder.
                                    cacheDir = baseDir + "/ldcache/";
                                } else {
                                    cacheDir = imageRequest.cacheDir;
                                }
                                String fileName;
                                if (TextUtils.isEmpty(imageRequest.fileName)) {
                                    // Deriving the name from the candidate url maps the same url
                                    // to the same cache file on every load.
                                    fileName = HexUtils.hash(candidate);
                                    if (!TextUtils.isEmpty(fileName)) {
                                        // Strips / : * ? " < > | so the hash is usable as a file
                                        // name.
                                        fileName = Pattern.compile("[///:*?\"<>|]")
                                                .matcher(fileName).replaceAll("").trim();
                                    }
                                } else {
                                    fileName = imageRequest.fileName;
                                }
                                File file = new File(cacheDir, fileName);
                                boolean download;
                                bitmap = null;
                                // A cached file is decoded first; if it fails to decode it is
                                // deleted and downloaded again.
                                if (file.exists()) {
                                    file.getAbsolutePath();
                                    // These fields are recorded before the decode, so they stay
                                    // set even when the decode fails.
                                    imageRequest.fileName = fileName;
                                    imageRequest.cacheDir = cacheDir;
                                    imageRequest.path = file.getAbsolutePath();
                                    bitmap = decoder.decodeFile(file.getPath(), imageRequest.width,
                                            imageRequest.height, imageRequest.sampling);
                                    if (bitmap != null) {
                                        download = false;
                                    } else {
                                        file.delete();
                                        download = true;
                                    }
                                } else {
                                    download = true;
                                }
                                if (download) {
                                    File dir = new File(cacheDir);
                                    // The result is ignored; if the directory cannot be made,
                                    // listFiles below returns null and the size counts as zero.
                                    dir.mkdirs();
                                    // clear the cache when its files exceed 100 MB or less than 2 MB are free
                                    long cacheSize = 0L;
                                    // Sums the lengths of top-level entries only.
                                    File[] cached = dir.listFiles();
                                    if (cached != null) {
                                        for (File cachedFile : cached) {
                                            cacheSize += cachedFile.length();
                                        }
                                    }
                                    if (cacheSize <= 104857600L) {
                                        // Starts at -1 so that a StatFs failure counts as under 2
                                        // MB and also clears the cache.
                                        long availableBytes = -1L;
                                        if (!TextUtils.isEmpty(cacheDir)) {
                                            try {
                                                StatFs statFs = new StatFs(cacheDir);
                                                long blockSize = statFs.getBlockSizeLong();
                                                // Free bytes are available blocks times block size,
                                                // for example 1000 blocks of 4096 gives 4,096,000.
                                                availableBytes = statFs.getAvailableBlocksLong() * blockSize;
                                            } catch (Exception ignored) {
                                                // free space unknown
                                            }
                                        }
                                        if (availableBytes < 2097152L) {
                                            BitmapDecoder.clearCache(cacheDir);
                                        }
                                    } else {
                                        BitmapDecoder.clearCache(cacheDir);
                                    }

                                    String requestUrl = imageRequest.url;
                                    // hostStart is the index just past the first "//"; for an
                                    // https url it is 8.
                                    int hostStart = requestUrl.indexOf("//") + 2;
                                    int lastSlash = requestUrl.substring(hostStart).lastIndexOf("/");
                                    int refererEnd;
                                    if (lastSlash == -1) {
                                        // With no slash after the host, the whole url is used as
                                        // the Referer.
                                        refererEnd = requestUrl.length();
                                    } else {
                                        refererEnd = lastSlash + hostStart;
                                    }
                                    // The first slash after the host ends the host, giving just
                                    // host for the Host value.
                                    int firstSlash = requestUrl.substring(hostStart).indexOf("/");
                                    int hostEnd;
                                    if (firstSlash == -1) {
                                        // A url with no path uses everything after "//" as the
                                        // host.
                                        hostEnd = requestUrl.length();
                                    } else {
                                        hostEnd = firstSlash + hostStart;
                                    }
                                    HttpRequest httpRequest = new HttpRequest();
                                    httpRequest.method = 2;
                                    httpRequest.url = requestUrl;
                                    // Both values are passed as params named Referer and Host, and
                                    // buildRequest receives them with the url and method.
                                    httpRequest.addParam("Referer", requestUrl.substring(0, refererEnd));
                                    httpRequest.addParam("Host", requestUrl.substring(hostStart, hostEnd));
                                    // Forces the blocking branch below, so the response is
                                    // available as soon as the call returns.
                                    httpRequest.sync = true;
                                    MediaHelper manager = MediaHelper.getInstance();
                                    ResultHolder holder;
                                    if (httpRequest.sync) {
                                        Request call = MediaHelper.buildRequest(httpRequest.url,
                                                httpRequest.params, httpRequest.method);
                                        Response syncResponse;
                                        try {
                                            OkHttpClient client = manager.getClient();
                                            // Blocks this worker thread; an IOException leaves the
                                            // response null, which the code below treats as no
                                            // bitmap.
                                            syncResponse = client.newCall(call).execute();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            syncResponse = null;
                                        }
                                        holder = new ResultHolder(19, syncResponse, null);
                                    } else {
                                        String callUrl = httpRequest.url;
                                        String tag;
                                        if (TextUtils.isEmpty(null)) {
                                            tag = httpRequest.toString();
                                        } else {
                                            tag = null;
                                        }
                                        Request call = MediaHelper.buildRequest(callUrl,
                                                httpRequest.params, httpRequest.method);
                                        Call asyncCall = null;
                                        try {
                                            OkHttpClient client = manager.getClient();
                                            asyncCall = client.newCall(call);
                                            asyncCall.enqueue(new ResponseCallback(manager, tag));
                                            ((Map) manager.state).put(tag, asyncCall);
                                        } catch (Exception e) {
                                            ((Map) manager.state).remove(tag);
                                            e.printStackTrace();
                                        }
                                        holder = new ResultHolder(19, null, asyncCall);
                                    }

                                    // Reads the response the sync branch stored in the holder.
                                    Response response = (Response) holder.value;
                                    if (response == null) {
                                        bitmap = null;
                                    } else {
                                        int code = response.code();
                                        // Non-2xx responses are closed unread and yield no bitmap,
                                        // so the next candidate is tried.
                                        if (code < 200 || code >= 300) {
                                            response.close();
                                            bitmap = null;
                                        } else {
                                            byte[] bytes = null;
                                            try {
                                                // Streams the body into the cache file and returns
                                                // the bytes to decode; null or an IOException means
                                                // no bitmap.
                                                bytes = BitmapDecoder.writeToFile(response.body().byteStream(), file);
                                            } catch (IOException ignored) {
                                                // download failed; no bitmap
                                            }
                                            if (bytes != null) {
                                                int length = bytes.length;
                                                int width = imageRequest.width;
                                                int height = imageRequest.height;
                                                int sampling = imageRequest.sampling;
                                                BitmapPool pool = decoder.bitmapPool;
                                                Bitmap.Config config = Bitmap.Config.RGB_565;
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                options.inJustDecodeBounds = true;
                                                // Same two-pass decode as the asset branch: bounds
                                                // first, then options, then pixels.
                                                BitmapFactory.decodeByteArray(bytes, 0, length, options);
                                                MediaUtil.prepareOptions(options, width, height, sampling, config);
                                                // bitmap reuse is skipped on API 23
                                                if (pool != null && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
                                                    options.inMutable = true;
                                                    Bitmap reusable = pool.getReusable(options);
                                                    if (reusable != null) {
                                                        options.inBitmap = reusable;
                                                    }
                                                }
                                                bitmap = BitmapFactory.decodeByteArray(bytes, 0, length, options);
                                            } else {
                                                bitmap = null;
                                            }
                                            // Closed after the body has been consumed, whether or
                                            // not decoding succeeded.
                                            response.close();
                                        }
                                    }
                                    // Cache location fields are recorded only when the download
                                    // decoded into a bitmap.
                                    if (bitmap != null) {
                                        imageRequest.fileName = fileName;
                                        imageRequest.cacheDir = cacheDir;
                                        imageRequest.path = file.getAbsolutePath();
                                    }
                                }
                            }
                            // A null bitmap moves on to the next candidate, keeping any
                            // request.path set by the failed attempt.
                            if (bitmap == null) {
                                continue;
                            }
                            Resources resources = AppContext.context.getResources();
                            // Wraps the bitmap with app resources and the recorded path; the break
                            // stops at the first success.
                            imageRequest.result = new BitmapImage(resources, bitmap, imageRequest.path);
                            break;
                        }
                        // Restores the url so the request ends with its original url whether a
                        // candidate succeeded or all failed.
                        imageRequest.url = originalUrl;
                    }
                    // The result is put under the key whether or not a candidate succeeded.
                    imageLoader.cache.put(key, imageRequest.result);
                }
                // 11: loaded, 12: failed
                message.what = imageRequest.result == null ? 12 : 11;
            }
        } catch (OutOfMemoryError e) {
            // Memory exhaustion is reported as 13, separate from the general failure code 12.
            message.what = 13;
        } catch (Exception e) {
            // Any other exception, for example from the frame retriever or a decode, ends the loop
            // and reports failure.
            message.what = 12;
        } finally {
            // Unlocking comes first, so the lock is free before the handler or finish() sees the
            // request.
            reentrantLock.unlock();
            if (!imageRequest.cancelled) {
                // Cancellation is checked again here, so a cancel made during the load suppresses
                // the message.
                imageLoader.handler.sendMessage(message);
            } else {
                // A cancelled request gets finish() instead of a message, so the handler never
                // sees it.
                imageRequest.finish();
            }
        }
    }
}
