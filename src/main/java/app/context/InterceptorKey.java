/*
 * The single shared key under which the merge code looks up the interceptor element.
 */
package app.context;

public final class InterceptorKey implements ContextKey {
    public static final InterceptorKey INSTANCE = new InterceptorKey();
}
