/*
 * Holds a no-flags constant and, on class load, builds an ordered set of three native library file
 * names.
 */
package app.player;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class PlayerLibraries {


    public static final int FLAG_NONE = 0;


    static {

        Set<String> librarySet = new LinkedHashSet<>();

        librarySet.add("libijkffmpeg.so");
        librarySet.add("libijkplayer.so");
        librarySet.add("libijksdl.so");
    }
}
