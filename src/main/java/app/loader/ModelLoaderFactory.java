package app.loader;

public interface ModelLoaderFactory {

    ModelLoader build(MultiModelLoaderFactory multiFactory);

    void teardown();
}
