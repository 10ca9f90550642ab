/*
 * Glide module base whose applyOptions forwards to the overridable onAttachContext hook; both
 * hooks do nothing by default, and nothing here calls onDetachContext.
 */
package app.lifecycle;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;

public abstract class ContextAwareComponent extends AppGlideModule {
    public void onDetachContext() {
    }

    public void onAttachContext(Context context, GlideBuilder config) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        onAttachContext(context, builder);
    }
}
