/*
 * A fold operation that copies each visited element into a preallocated array. A shared counter
 * serves as the next write index. The accumulator is only checked for null, and Unit is returned.
 */
package app.context;

import app.collect.IntHolder;
import app.collect.LambdaBase;
import app.function.Combiner;
import util.value.Unit;

public final class ElementCollector extends LambdaBase implements Combiner {
    public ElementCollector(Context2[] elements, IntHolder counter) {
        this.elements = elements;
        this.counter = counter;
    }

    @Override
    public final Object combine(Object p1, Object p2) {
        Unit invoke = (Unit) p1;
        Element element = (Element) p2;
        com.bumptech.glide.Utils.checkParameterNotNull(invoke, "<anonymous parameter 0>");
        com.bumptech.glide.Utils.checkParameterNotNull(element, "element");
        int i = counter.value;
        counter.value = i + 1;
        // The counter's old value is the write slot, so after n elements the counter equals n. The
        // array must have room for every element.
        elements[i] = element;
        return Unit.INSTANCE;
    }

    public final Context2[] elements;
    public final IntHolder counter;
}
