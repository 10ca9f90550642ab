/*
 * Bundles several small callback roles into one class that implements many single-method
 * interfaces, so one object can stand in wherever such a callback is needed. The kind field
 * changes behaviour only in accept, onError and toString; every other method acts the same for all
 * kinds. transform copies decoder bytes out of a Glide resource, apply returns its input, run does
 * nothing, call returns a new empty list, and the lifecycle methods either start a listener at
 * once or ignore it.
 */
package app.pipeline;

import android.content.Context;

import app.actions.Action;
import app.actions.Consumer;
import app.array.ArrayView;
import app.buffer.Pool;
import app.callbacks.Callback;
import app.callbacks.Disposer;
import app.decoder.RxErrors;
import app.drawable.Holder;
import app.error.WrappedException;
import app.image.WrappedResource;
import app.log.AppLog;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import app.tasks.Callable;
import app.tasks.Function;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.f_2;
import com.bumptech.glide.manager.m_2;
import com.bumptech.glide.manager.o_2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class SharedCallbacks implements Transformation, Lifecycle, f_2, o_2, m_2, Consumer, Action, Function, Callable, Callback, Disposer {
    /**
     * Selects the branch taken in accept, onError and toString; any value with no matching case
     * uses each switch's default.
     */
    public final int kind;

    public SharedCallbacks(int kind) {
        this.kind = kind;
    }

    /**
     * Reads the Holder's decoder data through a read-only view, then copies it into a new array
     * from index 0 up to the limit and wraps it. Because asReadOnlyBuffer gives an independent
     * position, setting position 0 on the view leaves the source buffer's position as it was. The
     * length is the limit, not remaining(), so bytes before the current position are included; a
     * buffer with limit 0 yields an empty array.
     */
    @Override
    public final Resource transform(Resource resource, Options options) {
        byte[] bytes;
        Holder holder = (Holder)resource.get();
        ByteBuffer buffer = ((RxErrors) holder.state.loader.decoder).data.asReadOnlyBuffer();
        AtomicReference bufferRef = Pool.BUFFER_REF;
        ArrayView attachment;
        if (!buffer.isReadOnly() && buffer.hasArray()) {
            attachment = new ArrayView(buffer.array(), buffer.arrayOffset(), buffer.limit());
        } else {
            attachment = null;
        }
        // Reuse the backing array only when it covers the whole buffer; otherwise copy.
        if (attachment != null && attachment.rows == 0 && attachment.statusCode == ((byte[])attachment.outputs).length) {
            bytes = buffer.array();
        } else {
            ByteBuffer readOnly = buffer.asReadOnlyBuffer();
            bytes = new byte[readOnly.limit()];
            readOnly.position(0);
            readOnly.get(bytes);
        }
        return new WrappedResource(bytes);
    }

    /**
     * Kind 12 discards the value; kind 14 and the default pass it to onError, so for those kinds
     * value must be a Throwable or the cast throws ClassCastException.
     */
    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 12:
                break;
            case 14:
                onError((Throwable)value);
                break;
            case 17:
                // throw null raises a NullPointerException, so kind 17 never returns normally.
                android.support.v4.media.StringHelpers.valueOf(value);
                throw null;
            default:
                onError((Throwable)value);
                return;
        }
    }

    @Override
    public final Object apply(Object value) {
        return value;
    }

    /**
     * Builds a new RequestManager from exactly the four arguments it is given.
     */
    @Override
    public final RequestManager b(Glide glide, Lifecycle lifecycle, o_2 treeNode, Context context) {
        return new RequestManager(glide, lifecycle, treeNode, context);
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 11:
                return "EmptyAction";
            case 12:
                return "EmptyConsumer";
            case 16:
                return "IdentityFunction";
            default:
                return super.toString();
        }
    }

    @Override
    public final void run() {}

    /**
     * Starts the listener immediately by calling its g method; f below registers nothing.
     */
    @Override
    public final void d(LifecycleListener listener) {
        listener.g();
    }

    /**
     * Kind 14 logs the throwable as given; every other kind wraps it first.
     */
    public final void onError(Throwable throwable) {
        switch (this.kind) {
            case 14:
                AppLog.error(throwable);
                return;
            default:
                // A null throwable becomes a WrappedException with a null message and a fresh
                // NullPointerException as the cause, so the log call always receives a non-null
                // cause.
                AppLog.error(new WrappedException((throwable != null) ? throwable.getMessage() : null, (throwable == null) ? new NullPointerException() : throwable));
                return;
        }
    }

    @Override
    public final void f(LifecycleListener listener) {}

    /**
     * Returns a new list on each call, so callers never share one instance.
     */
    @Override
    public final Object call() {
        return new ArrayList<>();
    }
}
