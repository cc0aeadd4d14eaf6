// Stand-in for the event-bus library's invocation: calls one listener method with an event.
package me.hippo.systems.lwjeb.lambda;

@FunctionalInterface
public interface EventInvocation {
    void invoke(Object target, Object event);
}
