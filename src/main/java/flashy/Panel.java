package flashy;

/**
 * Posted on the client's event bus when the overlay is drawn.
 */
public class Panel {
}
