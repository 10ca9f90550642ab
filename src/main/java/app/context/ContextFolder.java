/*
 * Fold operations for contexts, picked by an integer kind. Kind 0 turns a context's elements into
 * one comma-separated string. Any other kind merges one element into an accumulated context. The
 * two shared instances are passed as the operation to fold: merging passes CONTEXT_COMBINER.
 */
package app.context;

import app.collect.LambdaBase;
import app.function.Combiner;

public final class ContextFolder extends LambdaBase implements Combiner {
    public static final ContextFolder NAME_JOINER = new ContextFolder(0);
    public static final ContextFolder CONTEXT_COMBINER = new ContextFolder(1);

    public final int kind;

    public ContextFolder(int kind) {
        this.kind = kind;
    }

    // kind 0 joins the elements' names, any other kind merges an element into a context
    @Override
    public final Object combine(Object p1, Object p2) {
        switch (kind) {
            case 0: {
                String acc = (String) p1;
                Element element = (Element) p2;
                com.bumptech.glide.Utils.checkParameterNotNull(acc, "acc");
                com.bumptech.glide.Utils.checkParameterNotNull(element, "element");
                // An empty accumulator gets no leading separator. For example, "" with A gives
                // "A", then "A" with B gives "A, B".
                return acc.length() == 0 ? element.toString() : acc + ", " + element;
            }
            default: {
                Context2 acc = (Context2) p1;
                Element element = (Element) p2;
                com.bumptech.glide.Utils.checkParameterNotNull(acc, "acc");
                com.bumptech.glide.Utils.checkParameterNotNull(element, "element");
                // The element's key is removed first, so a later element replaces an earlier one
                // with the same key instead of sitting next to it.
                Context2 minusKey = acc.minusKey(element.getKey());
                EmptyContext emptyContext = EmptyContext.EMPTY;
                if (minusKey == emptyContext) {
                    return element;
                } else {
                    // When an interceptor is present, it is taken out and always becomes the first
                    // argument of the outermost CombinedContext. The new element is combined with
                    // whatever remains.
                    PriorityTask interceptor = (PriorityTask) minusKey.get(InterceptorKey.INSTANCE);
                    if (interceptor == null) {
                        return new CombinedContext(element, minusKey);
                    } else {
                        Context2 left = minusKey.minusKey(InterceptorKey.INSTANCE);
                        if (left == emptyContext) {
                            return new CombinedContext(interceptor, element);
                        } else {
                            return new CombinedContext(interceptor, new CombinedContext(element, left));
                        }
                    }
                }
            }
        }
    }
}
