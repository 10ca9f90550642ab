/*
 * Builds load data for a model at a size; handles says whether a model applies.
 */
package app.loader;

public interface ModelLoader {

    LoadData buildLoadData(Object model, int width, int height, com.bumptech.glide.load.Options options);

    boolean handles(Object model);
}
