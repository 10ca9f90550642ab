/*
 * Base of the FFmpeg argument builders: each subclass writes its own arguments in buildArgs, and
 * args holds extra arguments placed after them. mergeCommand folds another command into this one's
 * args and joins the two -filter_complex graphs with a comma, so one option carries both.
 */
package org.ixrotor.android.kit.mediaeditor;

import java.util.LinkedList;

public abstract class EditCommand {

    /**
     * Extra arguments that follow whatever buildArgs produces; mergeCommand also writes into this
     * list.
     */
    public final LinkedList<String> args = new LinkedList<>();

    public abstract void buildArgs(LinkedList<String> result);

    /**
     * 返回 -filter_complex 之后那一项的位置，没有则返回 -1
     */
    public static int indexOfFilterComplex(LinkedList<String> list) {
        if (null == list || list.size() <= 0) {
            return -1;
        }
        int size = list.size();
        // Only the first -filter_complex counts; a list that ends with it returns size(), which
        // callers treat as having no graph.
        for (int i = 0; i < size; ++i) {
            String cmd = list.get(i);
            if ("-filter_complex".equals(cmd)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * 将新命令合并
     */
    public final void mergeCommand(EditCommand cmd) {
        LinkedList<String> list = this.args;
        int index = indexOfFilterComplex(list);
        // Without a graph here, the other command's built and extra arguments are appended
        // unchanged.
        if (-1 == index) {//unavailable
            LinkedList<String> args = new LinkedList<>();
            cmd.buildArgs(args);
            args.addAll(cmd.args);
            list.addAll(args);
            return;
        } else {
            // A trailing -filter_complex with nothing after it is dropped, and the other command
            // is not merged.
            if (list.size() <= index) {
                list.remove(index - 1);
                return;
            }
        }
        LinkedList<String> args = new LinkedList<>();
        cmd.buildArgs(args);
        args.addAll(cmd.args);
        int argsIndex = indexOfFilterComplex(args);
        if (-1 != argsIndex) {
            if (args.size() <= argsIndex) {
                args.remove(argsIndex - 1);
            } else {
                // Example: this list has -filter_complex a and the other has -filter_complex b;
                // the graph becomes a,b, and both entries are removed from the other list before
                // it is appended.
                StringBuilder sb = new StringBuilder(list.get(index));
                sb.append(",");
                sb.append(args.remove(argsIndex));
                args.remove(argsIndex - 1);
                list.set(index, sb.toString());
            }
        }
        list.addAll(args);
    }

}
