package app.share;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.JoinGroupObject;

import request.BaseRequest;

public final class JoinGroupArgs extends BaseRequest {
    public JoinGroupObject groupObject;

    public JoinGroupArgs(Bundle bundle) {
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
        if (this.groupObject != null) {
            this.groupObject.serialize(bundle);
        }
    }
}
