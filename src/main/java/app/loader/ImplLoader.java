package app.loader;

import org.ixrotor.dike.kit.ads.common.AdsLifeManager;

/**
 * Loads optional implementations by class name; a class that is absent or cannot be built gives
 * null. Holds the app's ads life manager once loaded.
 */
public final class ImplLoader {
    private static final ImplLoader instance = new ImplLoader();

    public volatile AdsLifeManager adsLifeManager;

    public static ImplLoader getInstance() {
        return instance;
    }

    public Object loadImpl(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
