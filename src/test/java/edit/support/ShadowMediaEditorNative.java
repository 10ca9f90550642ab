package edit.support;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Binds the JNI methods of MediaEditorNative to the Java core that stands in for
 * libMediaEditorCore.so (registered for every run in robolectric.properties; named by strings so
 * the test sources compile whatever part of the app is in the build).
 */
@Implements(className = ShadowMediaEditorNative.NATIVE, isInAndroidSdk = false)
public class ShadowMediaEditorNative {
    static final String PACKAGE = "org.ixrotor.android.kit.mediaeditor.";
    static final String NATIVE = PACKAGE + "MediaEditorNative";
    static final String LISTENER = PACKAGE + "MediaEditor$OnExecuteListener";

    static Object core(String method, Class<?>[] types, Object... args) {
        try {
            return Class.forName(PACKAGE + "MediaEditorCore").getMethod(method, types).invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    public static String getFFMpegVersion() {
        return (String) core("getFFMpegVersion", new Class<?>[0]);
    }

    @Implementation
    public static void exeFFMpegCommand(int size, String[] cmdArray, @ClassName(LISTENER) Object listener) throws ClassNotFoundException {
        core("exeFFMpegCommand", new Class<?>[]{int.class, String[].class, Class.forName(LISTENER)}, size, cmdArray, listener);
    }
}
