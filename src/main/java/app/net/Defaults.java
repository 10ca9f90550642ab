package app.net;

public abstract class Defaults {
    /**
     * One config is built at class load. Every MediaHelper HTTP builder shares it by reference.
     */
    public static final DefaultConfig defaultConfig;

    static {
        defaultConfig = new DefaultConfig();
    }
}
