package app.net;

public abstract class Defaults {
    /**
     * One name lookup is built at class load. Every MediaHelper HTTP builder shares it by reference.
     */
    public static final SystemDns systemDns;

    static {
        systemDns = new SystemDns();
    }
}
