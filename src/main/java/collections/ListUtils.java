package collections;

import kotlin.sequences.Sequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class ListUtils extends ListBase {
    public static List toList(Sequence sequence) {
        Iterator iterator = sequence.iterator();
        List result = new ArrayList<>();
        while (iterator.hasNext()) {
            result.add(iterator.next());
        }
        // Zero elements give the empty list and one gives an immutable singleton list; only
        // two or more return the mutable ArrayList.
        switch (result.size()) {
            case 0:
                return Collections.emptyList();
            case 1:
                return Collections.singletonList(result.get(0));
            default:
                return result;
        }
    }
}
