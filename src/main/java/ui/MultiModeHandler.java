/*
 * Plays one of several roles, chosen by the constructor through the type code and the single value
 * field. Each method casts value to what it needs: UpdateManager for accept, ArrayPool for encode,
 * Resources for transform, and String for type 15 in toString. Calling a method on an instance
 * built for another role therefore fails with ClassCastException. getInstance lazily creates one
 * shared type-0 instance, whose value holds a Gson.
 */
package ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;

import app.pipeline.Transformation;
import app.update.ObjectPair;
import app.update.UpdateManager;

import androidx.core.util.Consumer;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.ixrotor.dike.kit.ads.common.AdCallback;

import seek.SeekChangeListener;

/**
 * 多模式处理器
 */
public final class MultiModeHandler
        implements
        Encoder,
        Transformation,
        AdCallback,
        SeekChangeListener,
        Consumer {

    public int type;

    public Object value;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    public static volatile MultiModeHandler instance;

    public static MultiModeHandler getInstance() {
        // The first check skips the lock once the instance is set; the second check, made under
        // the lock, stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (MultiModeHandler.class) {
                if (instance == null) {
                    instance = new MultiModeHandler(0);
                }
            }
        }
        return instance;
    }

    public MultiModeHandler(int type) {
        this.type = type;
        // Type 9 leaves value null; others hold a Gson that skips HTML escaping and fields without
        // @Expose.
        switch (type) {
            case 9:
                return;
            default:
                this.value = new GsonBuilder().disableHtmlEscaping().excludeFieldsWithoutExposeAnnotation().create();
        }
    }

    public MultiModeHandler(Object value, int type) {
        this.type = type;
        this.value = value;
    }

    public MultiModeHandler(Context context, GestureDetector.OnGestureListener onGestureListener) {
        this(context, onGestureListener, 0);
    }

    /**
     * The int argument is ignored; type is always 4 and value is a new GestureDetector.
     */
    public MultiModeHandler(Context context, GestureDetector.OnGestureListener onGestureListener, int i) {
        this.type = 4;
        this.value = new GestureDetector(context, onGestureListener, (Handler) null);
    }

    public MultiModeHandler(Resources resources) {
        this.type = 14;
        this.value = resources;
    }

    /**
     * 关闭对话框并安装文件
     */
    @Override
    public final void accept(Object object) {
        // object must be an ObjectPair whose first is a Boolean flag and whose second is the file;
        // install receives that flag negated.
        ObjectPair objectPair = (ObjectPair) object;
        UpdateManager updateManager = ((UpdateManager) this.value);

        //关闭对话框
        Dialog dialog = updateManager.getUpdateContext().progressDialog.getDialog(null);
        if (dialog != null) {
            dialog.dismiss();
        }
        //安装文件
        updateManager.install(((File) objectPair.second), !((Boolean) objectPair.first));
        //设置状态更新
        updateManager.state[0] = 1;
    }

    /**
     * Returns a new SHA-256 MessageDigest and rethrows a missing algorithm as an unchecked
     * RuntimeException.
     */
    public final Object createDigest() {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        return digest;
    }

    @Override
    public final boolean encode(Object data, File file, Options options) {
        InputStream input = (InputStream) data;
        boolean success = false;
        // Borrows a 64 KiB buffer from the pool; each exit path hands it back with put.
        byte[] buffer = ((ArrayPool) this.value).get(65536, byte[].class);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            while (true) {
                // Copies in chunks of up to 65536 bytes; for example, a 100000-byte stream takes
                // writes of 65536 and 34464 bytes before read returns -1.
                int read = input.read(buffer);
                if (read != -1) {
                    outputStream.write(buffer, 0, read);
                } else {
                    outputStream.close();
                    // Success is set only after close returns, so a failing close reports false.
                    success = true;
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    ((ArrayPool) this.value).put(buffer);
                    return success;
                }
            }
        } catch (IOException e2) {
			// The IOException is swallowed and execution falls through to close the stream, return
			// the buffer and report false.
			Log.isLoggable("StreamEncoder", Log.DEBUG);
		} catch (Throwable throwable) {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e3) {
				}
			}
			((ArrayPool) this.value).put(buffer);
			// Any other throwable is rethrown after the same cleanup, so the caller sees the
			// original failure.
			throw throwable;
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e4) {
			}
		}
		((ArrayPool) this.value).put(buffer);
		return success;
	}
	
	@Override
    public final Resource transform(Resource resource, Options options) {
        Resources resources = (Resources) this.value;
        if (resource == null) {
            return null;
        }
        // Wraps the bitmap resource in a lazily created drawable resource, using the Resources
        // held in value.
        return LazyBitmapDrawableResource.obtain(resources, resource);
    }


    @Override
    public final String toString() {
        switch (this.type) {
            case 15:
                // Type 15 treats value as a String and shows it in angle brackets, so "id" gives
                // "<id>"; other types use Object's default text.
                return "<" + ((String) this.value) + ">";
            default:
                return super.toString();
        }
    }

}
