/*
 * Implements Transformation by handing back the given resource unchanged and ignoring the options,
 * with one shared INSTANCE exposed for reuse.
 */
package app.pipeline;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public final class IdentityTransformation implements Transformation {
    public static final IdentityTransformation INSTANCE = new IdentityTransformation();

    @Override
    public final Resource transform(Resource resource, Options options) {
        return resource;
    }
}
