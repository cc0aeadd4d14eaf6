/*
 * Adapts a stored EventInvocation and its target object into a handler bound to a class.
 */
package flashy;

import me.hippo.systems.lwjeb.lambda.EventInvocation;

public final class MethodInvoker extends ClassBoundHandler {

    private final Object target;
    private final EventInvocation invocation;

    public MethodInvoker(Object target, EventInvocation invocation, Class clazz) {
        super(clazz);
        this.target = target;
        this.invocation = invocation;
    }

    @Override
    public void handle(Object event) {
        // Delivers each event to the invocation together with the target fixed at construction.
        invocation.invoke(target, event);
    }

    public static boolean assertionsDisabled;
}
