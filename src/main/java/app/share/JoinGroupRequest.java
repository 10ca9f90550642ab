/*
 * Request carrying a JoinGroupObject that round-trips through a Bundle: reading restores the base
 * fields and then unserializes the object from the same Bundle, and writing does the reverse.
 */
package app.share;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.JoinGroupObject;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;

public final class JoinGroupRequest extends BaseReq {
    public JoinGroupObject groupObject;

    public JoinGroupRequest(Bundle bundle) {
        fromBundle(bundle);
        super.fromBundle(bundle);
        this.groupObject = JoinGroupObject.unserialize(bundle);
    }

    @Override
    public final void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        this.groupObject = JoinGroupObject.unserialize(bundle);
    }

    @Override
    public final void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        // A null groupObject writes only the base fields.
        if (this.groupObject != null) {
            this.groupObject.serialize(bundle);
        }
    }
}
