/*
 * Abstraction over input-method content that exposes its content and link URIs, its description,
 * the wrapped platform object and a permission request.
 */
package app.zentatra;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * 实现输入法插入的融合类库
 */
public interface InputContentInfoCompat {

    ClipDescription getDescription();

    Uri getContentUri();

    Object getInputContentInfo();

    void requestPermission();

    Uri getLinkUri();
}
