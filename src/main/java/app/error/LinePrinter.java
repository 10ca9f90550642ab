/*
 * Prints one line to a target that is either a PrintStream or a PrintWriter, chosen by kind.
 */
package app.error;

import java.io.PrintStream;
import java.io.PrintWriter;

public final class LinePrinter {
    public final int kind;
    public final Object target;

    public LinePrinter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final void printLine(String line) {
        // Only kind 0 casts to PrintStream; any other value casts to PrintWriter, so a mismatched
        // pair throws ClassCastException.
        switch (kind) {
            case 0:
                ((PrintStream) target).println(line);
                return;
            default:
                ((PrintWriter) target).println(line);
                return;
        }
    }
}
