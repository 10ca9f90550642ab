/*
 * Maps a resource to another resource under the given load options.
 */
package app.pipeline;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public interface Transformation {
    Resource transform(Resource resource, Options options);
}
