/*
 * Sends share and login requests to WeChat through its OpenSDK. The constructor looks up the app
 * id stored for this target's name in ShareInfoRegistry, then creates and registers an IWXAPI with
 * it. share builds a WXMediaMessage from ShareParams: platform 1 sends text, 2 an image from the
 * thumbnail bitmap (contentType 3) or a local file (contentType 1), 4 a web page with an optional
 * thumbnail. Each thumbnail is scaled to 150x150 and PNG-encoded. Unsupported combinations finish
 * the host activity and remove the target without sending; a sent share finishes the activity but
 * keeps the target cached.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.lifecycle.ShareInfoRegistry;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import util.FileUtil;

public final class WeChatShareTarget extends ShareTarget {
    public IWXAPI api;

    @Override
    public final void authorize(Activity activity) {
        // The host activity is closed before the request goes out; WeChat returns the state string
        // with its response so the reply can be matched.
        if (activity != null) {
            activity.finish();
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "dshare_wechat_auth";

        api.sendReq(req);
    }

    @Override
    public final void share(Activity activity, ShareParams params) {
        Bundle extras = params.extras;
        String name = this.name;
        Context context = this.context;

        // Null extras, as from ShareParams(int), abort the share, since the scene flag is read
        // from them at the end.
        if (extras == null) {
            if (this.activity != null) {
                this.activity.finish();

                this.activity = null;
            }

            ShareManager.getInstance(context).removeTarget(name);
            return;
        }

        WXMediaMessage msg = new WXMediaMessage();
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        int platform = params.platform;
        String transaction;
        if (1 == platform) {
            String text = params.text;

            WXTextObject textObj = new WXTextObject();
            textObj.text = text;

            msg.mediaObject = textObj;
            msg.title = params.title;
            msg.description = text;

            // This branch only sets the transaction; req.message is assigned for every branch just
            // before sending.
            req.transaction = newTransactionId("text");
        } else {
            String imagePath = params.imagePath;
            Bitmap thumbBmp = params.thumb;
            int contentType = params.contentType;

            if (2 == platform) {
                if (3 == contentType) {
                    if (thumbBmp == null) {
                        if (this.activity != null) {
                            this.activity.finish();

                            this.activity = null;
                        }

                        ShareManager.getInstance(context).removeTarget(name);
                        return;
                    }

                    // The image object is built from the full-size bitmap before that bitmap is
                    // scaled and recycled below.
                    final WXImageObject imgObj = new WXImageObject(thumbBmp);

                    msg.mediaObject = imgObj;
                    Bitmap bitmap = Bitmap.createScaledBitmap(thumbBmp, 150, 150, true);
                    // a thumb already 150x150 comes back as itself, and compressToPng recycles it
                    if (bitmap != thumbBmp) {
                        thumbBmp.recycle();
                    }
                    msg.thumbData = compressToPng(bitmap);

                    transaction = newTransactionId("img");

                    req.transaction = transaction;
                    req.message = msg;
                } else if (1 == contentType) {
                    // imagePath must exist on disk; a null path throws from the File constructor.
                    if (!new File(imagePath).exists()) {
                        if (this.activity != null) {
                            this.activity.finish();

                            this.activity = null;
                        }

                        ShareManager.getInstance(context).removeTarget(name);
                        return;
                    }

                    WXImageObject imgObj = new WXImageObject();
                    imgObj.setImagePath(imagePath);
                    msg.mediaObject = imgObj;

                    // contentType is 1 here, so loadBitmap decodes the local file to build the
                    // thumbnail.
                    Bitmap bitmap = loadBitmap(imagePath, contentType);
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    if (scaled != bitmap) {
                        bitmap.recycle();
                    }
                    msg.thumbData = compressToPng(scaled);

                    transaction = newTransactionId("img");

                    req.transaction = transaction;
                    req.message = msg;
                } else {
                    // A remote image (contentType 2) and any other code end the share the same
                    // way.
                    if (2 == contentType) {
                        if (this.activity != null) {
                            this.activity.finish();

                            this.activity = null;
                        }
                    } else {
                        if (this.activity != null) {
                            this.activity.finish();

                            this.activity = null;
                        }
                    }

                    ShareManager.getInstance(context).removeTarget(name);
                    return;
                }
            } else if (4 == platform) {
                WXWebpageObject webpageObj = new WXWebpageObject();
                webpageObj.webpageUrl = params.url;
                msg.mediaObject = webpageObj;

                msg.title = params.title;
                msg.description = params.text;

                // Without a thumbnail, one is loaded from imagePath, from a local file for
                // contentType 1 or a URL download for contentType 2; if that yields null the page
                // goes out with no thumbnail.
                if (thumbBmp == null) {
                    thumbBmp = loadBitmap(imagePath, contentType);
                }

                // Skips a caller bitmap that was already recycled; scaling then recycles the
                // source unless it comes back unchanged.
                if (thumbBmp != null && !thumbBmp.isRecycled()) {
                    Bitmap bitmap = Bitmap.createScaledBitmap(thumbBmp, 150, 150, true);
                    if (bitmap != thumbBmp) {
                        thumbBmp.recycle();
                    }
                    msg.thumbData = compressToPng(bitmap);
                }

                transaction = newTransactionId("webpage");

                req.transaction = transaction;
                req.message = msg;
            } else {
                if (this.activity != null) {
                    this.activity.finish();

                    this.activity = null;
                }

                ShareManager.getInstance(context).removeTarget(name);
                return;
            }
        }

        // Sends to a chat by default; a true share_to_friends extra switches to the Moments
        // timeline.
        int scene = SendMessageToWX.Req.WXSceneSession;
        boolean wxShare2Friend = extras.getBoolean("share_to_friends");
        if (wxShare2Friend) {
            scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        req.message = msg;
        req.scene = scene;

        api.sendReq(req);
        // Unlike the failure paths, a sent share leaves this target registered in ShareManager.
        if (this.activity != null) {
            this.activity.finish();

            this.activity = null;
        }
    }

    /**
     * Without share info (the WeChat app id) for name, construction ends in ShareException, which
     * getTarget catches and turns into a null, uncached target.
     */
    public WeChatShareTarget(Context context, String name) throws ShareException {
        super(context, name);

        // The registry singleton is created here on first use if nothing created it before.
        if (ShareInfoRegistry.instance == null) {
            ShareInfoRegistry.instance = new ShareInfoRegistry(3);
        }

        String appId = (String) ShareInfoRegistry.instance.infos.get(name);

        // fails with a configuration error when the app id was never put
        if (appId == null) {
            throw new ShareException(FileUtil.concat(name, " not config share info.Please config it by call 'DShareSdk.putShareInfo' method"));
        }
        // The third argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    /**
     * Quality 100 has no effect on lossless PNG. The input is recycled, so callers must not touch
     * the bitmap afterwards. Closing a ByteArrayOutputStream does nothing, so the catch is not
     * reached in practice.
     */
    public static byte[] compressToPng(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        bitmap.recycle();
        byte[] result = output.toByteArray();

        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Label plus current milliseconds, e.g. img followed by the millisecond count; two calls in
     * the same millisecond give the same id.
     */
    public static String newTransactionId(String label) {
        return FileUtil.builder(label).append(System.currentTimeMillis()).toString();
    }

    /**
     * Returns null for any contentType other than 1 or 2, and when decoding or the download fails;
     * for contentType 2 the download runs on the calling thread.
     */
    public static Bitmap loadBitmap(String path, int contentType) {
        Bitmap bitmap = null;
        if (1 == contentType) {
            bitmap = BitmapFactory.decodeFile(path);
        } else if (2 == contentType) {
            try {
                URL url = new URL(path);
                InputStream inputStream = url.openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return bitmap;
    }
}
