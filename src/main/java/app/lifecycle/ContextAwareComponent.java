package app.lifecycle;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;

public abstract class ContextAwareComponent extends e_2 {
    /**
     * Both hooks are no-ops by default; subclasses override only the ones they need.
     */
    public void onDetachContext() {
    }

    public void onAttachContext(Context context, f_2 config) {
    }
}
