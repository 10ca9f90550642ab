package edit.support;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Binds the older editor core's JNI method (Native.execute) to the same Java core. */
@Implements(className = "org.ixrotor.kit.media.editor.Native", isInAndroidSdk = false)
public class ShadowNative {

    @Implementation
    public static void execute(int argc, String[] argv,
                               @ClassName("org.ixrotor.kit.media.editor.MediaEditor$OnExecuteListener") Object listener)
            throws ClassNotFoundException {
        // the older listener has the same two methods: forward the calls by name
        Class<?> type = Class.forName(ShadowMediaEditorNative.LISTENER);
        Class<?> older = Class.forName("org.ixrotor.kit.media.editor.MediaEditor$OnExecuteListener");
        Object adapter = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> older.getMethod(method.getName(), method.getParameterTypes()).invoke(listener, args));
        ShadowMediaEditorNative.exeFFMpegCommand(argc, argv, adapter);
    }
}
