/*
 * Creates model loaders from a multi-model factory and has a teardown step.
 */
package app.loader;

public interface ModelLoaderFactory {

    ModelLoader build(com.bumptech.glide.load.model.MultiModelLoaderFactory multiFactory);

    void teardown();
}
