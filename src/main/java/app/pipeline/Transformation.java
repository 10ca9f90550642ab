package app.pipeline;

import app.options.Options;
import app.resource.Resource;

/**
 * Maps one resource to another. An implementation may return its input unchanged.
 */
public interface Transformation {
    Resource transform(Resource resource, Options options);
}
