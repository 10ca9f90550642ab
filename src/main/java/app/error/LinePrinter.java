package app.error;

import java.io.PrintStream;
import java.io.PrintWriter;

public final class LinePrinter {
    public final int kind;
    public final Object target;

    public LinePrinter(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    public final void printLine(String str) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((PrintStream) obj).println((Object) str);
                return;
            default:
                ((PrintWriter) obj).println((Object) str);
                return;
        }
    }
}
