package ads;

import app.loader.ImplLoader;

/**
 * Creates ads by the class name of their implementation; null when it is not in the app.
 */
public final class AdsFactory {
    private static final AdsFactory instance = new AdsFactory();

    public static AdsFactory getInstance() {
        return instance;
    }

    public Object create(String className) {
        return ImplLoader.getInstance().loadImpl(className);
    }
}
