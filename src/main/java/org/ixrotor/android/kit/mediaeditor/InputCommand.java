/*
 * Builds arguments for a path: asInput 1 emits -i and the path; any other value emits -c copy and
 * then the path.
 */
package org.ixrotor.android.kit.mediaeditor;

import java.util.LinkedList;

public final class InputCommand extends EditCommand {

    public String inputPath = null;

    public final int asInput;

    public InputCommand(int asInput) {
        super();
        this.asInput = asInput;
    }

    @Override
    public final void buildArgs(LinkedList<String> result) {
        if (1 == asInput) {
            result.add("-i");
        } else {
            result.add("-c");
            result.add("copy");
        }
        result.add(this.inputPath);
    }

}
