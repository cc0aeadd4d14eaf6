package flashy;

/**
 * The sink over a registry whose handler lists are copied on write.
 */
public class BufferedSink extends DirectSink {
	public BufferedSink(HandlerRegistry registry) {
		super(registry);
	}
}
