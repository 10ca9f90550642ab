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
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((PrintStream) obj).println((Object) line);
                return;
            default:
                ((PrintWriter) obj).println((Object) line);
                return;
        }
    }
}
