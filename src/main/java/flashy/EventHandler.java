/*
 * A single callback that is given a TabRegistry to handle an event.
 */
package flashy;

public interface EventHandler {
   void handleEvent(TabRegistry registry);
}
