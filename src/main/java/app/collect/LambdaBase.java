/*
 * Base for serializable function objects whose toString names the first interface the concrete
 * class declares.
 */
package app.collect;

import java.io.Serializable;

public abstract class LambdaBase implements Serializable {
    @Override
    public final String toString() {
        // Renders the implemented function interface without its package prefix.
        String renderLambdaToString = getClass().getGenericInterfaces()[0].toString();
        if (renderLambdaToString.startsWith("kotlin.jvm.functions.")) {
            // 21 is the prefix length, so kotlin.jvm.functions.Function1<...> becomes
            // Function1<...>.
            renderLambdaToString = renderLambdaToString.substring(21);
        }
        return renderLambdaToString;
    }
}
