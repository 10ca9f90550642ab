/*
 * Command that builds no arguments, so only its args list contributes.
 */
package org.ixrotor.android.kit.mediaeditor;

import java.util.LinkedList;

public final class NoOpCommand extends EditCommand {

    @Override
    public final void buildArgs(LinkedList<String> args) {
        // do nothing
    }

}
