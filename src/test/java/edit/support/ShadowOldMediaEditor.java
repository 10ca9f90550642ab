package edit.support;

import java.io.File;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The older core's loader (MediaEditor.loadLibraries, System.load of the downloaded libraries),
 * bound like ShadowMediaEditor: each library file must be there, then the core counts as loaded,
 * its Native.execute being bound to the Java core by ShadowNative.
 */
@Implements(className = ShadowOldMediaEditor.EDITOR, isInAndroidSdk = false)
public class ShadowOldMediaEditor {
    static final String EDITOR = "org.ixrotor.kit.media.editor.MediaEditor";

    @Implementation
    protected static boolean loadLibraries(String dir) throws ClassNotFoundException {
        Class<?> editor = Class.forName(EDITOR);
        Set<String> libs = ReflectionHelpers.getStaticField(editor, "libNames");
        for (String lib : libs) {
            File file = new File(dir + lib);
            if (!file.isFile() || file.length() <= 0) {
                ReflectionHelpers.setStaticField(editor, "initState", 3);
                return false;
            }
        }
        ReflectionHelpers.setStaticField(editor, "initState", 2);
        return true;
    }
}
