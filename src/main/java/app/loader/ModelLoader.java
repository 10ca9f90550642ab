package app.loader;

public interface ModelLoader {

    LoadData buildLoadData(Object model, int width, int height, app.load.Options options);

    boolean handles(Object model);
}
