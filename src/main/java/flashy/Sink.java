package flashy;

/**
 * Where the event bus writes the events that are posted on it.
 */
public interface Sink {
	void write(Object event);
}
