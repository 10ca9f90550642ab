/*
 * Shares through the system chooser with an ACTION_SEND intent built from ShareParams. The
 * platform code picks the content: 1 sends text and title, 2 and 3 also attach a local image file
 * when contentType is 1, 5 targets a given component with a given MIME type and media stream, and
 * any other code ends without sending. After starting the chooser, or on giving up, the target
 * finishes its host activity and removes itself from ShareManager, so the next getTarget builds a
 * fresh instance. Only mode 0, set by the (context, name) constructor, has a case in share.
 */
package app.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.File;
import java.util.Objects;

public final class IntentShareTarget extends ShareTarget {
    public final int mode;

    /**
     * Empty: chooser-based sharing has no authorization step.
     */
    @Override
    public final void authorize(Activity activity) {
    }

    @Override
    public final void share(Activity activity, ShareParams params) {
        switch (mode) {
            case 0: {
                final Intent sendIntent = new Intent("android.intent.action.SEND");

                int platform = params.platform;
                String name = this.name;
                Context context = this.context;

                final Bundle extras = params.extras;
                if (1 == platform) {
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra("android.intent.extra.TEXT", params.text);
                    sendIntent.putExtra("android.intent.extra.TITLE", params.title);
                } else if (2 == platform || 3 == platform) {
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra("android.intent.extra.TITLE", params.title);
                    sendIntent.putExtra("android.intent.extra.TEXT", params.text);

                    if (1 == params.contentType) {
                        // imagePath must name an existing regular file, or the intent stays
                        // text/plain with no stream; a null imagePath throws from the File
                        // constructor.
                        File file = new File(params.imagePath);
                        if (file.exists() && file.isFile()) {
                            sendIntent.setType("image/*");
                            sendIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
                        }
                    } else {
                        if (this.activity != null) {
                            this.activity.finish();

                            this.activity = null;
                        }

                        ShareManager.getInstance(context).removeTarget(name);
                    }

                } else if (5 == platform) {
                    // The component comes from the ComponentName extra; the MIME type must suit
                    // the receiver.
                    ComponentName component = extras.getParcelable("ComponentName");

                    sendIntent.setType(params.mimeType);
                    sendIntent.setComponent(component);
                    // lets the receiving app read a content Uri (FileProvider) in the stream
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    sendIntent.putExtra("android.intent.extra.TITLE", params.title);
                    sendIntent.putExtra("android.intent.extra.TEXT", params.text);

                    // Media becomes the stream extra when it is Parcelable, a Uri or a File; other
                    // kinds end the target.
                    if (Parcelable.class.isInstance(params.media)) {
                        Parcelable parcelable = (Parcelable) params.media;

                        sendIntent.putExtra("android.intent.extra.STREAM", parcelable);
                    } else if (Uri.class.isInstance(params.media)) {
                        Uri uri = (Uri) params.media;

                        sendIntent.putExtra("android.intent.extra.STREAM", uri);
                    } else if (File.class.isInstance(params.media)) {
                        File file = (File) params.media;
                        Uri uri;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            uri = Uri.fromFile(file);
                        } else {
                            throw new IllegalArgumentException("7.0以上设备分享File请使用fileprovider");
                        }

                        sendIntent.putExtra("android.intent.extra.STREAM", uri);
                    } else {
                        Objects.toString(params.media);
                        if (this.activity != null) {
                            this.activity.finish();

                            this.activity = null;
                        }

                        ShareManager.getInstance(context).removeTarget(name);
                    }
                } else {
                    // Unknown platform codes finish the host activity, drop the target and return
                    // without starting any intent.
                    if (this.activity != null) {
                        this.activity.finish();

                        this.activity = null;
                    }

                    ShareManager.getInstance(context).removeTarget(name);
                    return;
                }

                // Caller extras are merged after the fields above, so an entry with the same key
                // as EXTRA_TEXT, EXTRA_TITLE or EXTRA_STREAM replaces it.
                if (extras != null) {
                    sendIntent.putExtras(extras);
                }

                // Started from the activity argument, not this.activity; the chooser title is a
                // fixed string.
                activity.startActivity(Intent.createChooser(sendIntent, "分享到"));
                if (this.activity != null) {
                    this.activity.finish();

                    this.activity = null;
                }

                // Removing the target after each share means ShareManager.getTarget creates a new
                // instance for the next request.
                ShareManager.getInstance(context).removeTarget(name);

                return;
            }
        }
    }

    public IntentShareTarget(Context context, String name) {
        super(context, name);

        mode = 0;
    }

    /**
     * Leaves context and name null and mode 1, for which share does nothing.
     */
    public IntentShareTarget() {
        super();

        mode = 1;
    }
}
