package edit.support;

import java.io.File;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Where MediaEditor.loadSoLib System.loads the downloaded core libraries, the JVM can't: this
 * keeps the check that each library file is there (what System.load fails on) and then counts the
 * core as loaded, its native methods being bound to the Java core by ShadowMediaEditorNative.
 */
@Implements(className = ShadowMediaEditorNative.PACKAGE + "MediaEditor", isInAndroidSdk = false)
public class ShadowMediaEditor {

    @Implementation
    protected static boolean loadSoLib(String soPath) throws ClassNotFoundException {
        Class<?> editor = Class.forName(ShadowMediaEditorNative.PACKAGE + "MediaEditor");
        Set<String> libs = ReflectionHelpers.getStaticField(editor, "soLibSet");
        for (String lib : libs) {
            File file = new File(soPath + lib);
            if (!file.isFile() || file.length() <= 0) {
                ReflectionHelpers.setStaticField(editor, "s_errorMsg", "Can't load library: " + file);
                ReflectionHelpers.setStaticField(editor, "initState", 3);
                return false;
            }
        }
        ReflectionHelpers.setStaticField(editor, "initState", 2);
        return true;
    }
}
