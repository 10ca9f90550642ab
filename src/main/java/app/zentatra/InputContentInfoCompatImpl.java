/*
 * Implements InputContentInfoCompat on top of a platform InputContentInfo, delegating each call to
 * it. The object is either built from a content URI, a description and a link URI, or adopted as
 * an existing instance.
 */
package app.zentatra;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/**
 * 输入法插入的融合定义
 */
public final class InputContentInfoCompatImpl implements InputContentInfoCompat {

    public final InputContentInfo contentInfo;

    public InputContentInfoCompatImpl(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.contentInfo = new InputContentInfo(contentUri, description, linkUri);
    }

    public InputContentInfoCompatImpl(Object inputContentInfo) {
        // The cast throws ClassCastException for anything but an InputContentInfo;
        // CommitContentConnection passes the object it received from the input method.
        this.contentInfo = (InputContentInfo) inputContentInfo;
    }

    @Override
    public Uri getContentUri() {
        return contentInfo.getContentUri();
    }

    @Override
    public ClipDescription getDescription() {
        return contentInfo.getDescription();
    }

    @Override
    public Uri getLinkUri() {
        return contentInfo.getLinkUri();
    }

    @Override
    public Object getInputContentInfo() {
        return contentInfo;
    }

    @Override
    public void requestPermission() {
        // Asks the platform to grant this app temporary read access to the content URI.
        contentInfo.requestPermission();
    }
}
