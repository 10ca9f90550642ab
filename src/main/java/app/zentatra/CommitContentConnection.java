/*
 * Wraps an InputConnection so that rich content committed by an input method is offered to a
 * MultiActionListener first. The call falls through to the wrapped connection only when that
 * dispatcher returns false.
 */
package app.zentatra;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import holder.ContentHolder;

/**
 * 输入法提交内容方法的包装类
 */
public final class CommitContentConnection extends InputConnectionWrapper {

    public final MultiActionListener dispatcher;

    public CommitContentConnection(InputConnection connection, MultiActionListener dispatcher) {
        super(connection, false);
        this.dispatcher = dispatcher;
    }

    @Override
    public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
        ContentHolder contentHolder = null;
        // On API levels below 25, or when info is null, the dispatcher is still called, with a
        // null holder.
        if (null != info && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            contentHolder = new ContentHolder(new InputContentInfoCompatImpl(info), 4);
        }
        // Because of short-circuiting, the wrapped connection never receives content that the
        // dispatcher already accepted.
        return dispatcher.commitContent(contentHolder, flags, opts) || super.commitContent(info, flags, opts);
    }
}
