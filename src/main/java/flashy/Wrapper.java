package flashy;

/**
 * Posted on the client's event bus for a packet; a listener may put another packet in its place.
 */
public class Wrapper {
	private Object content;

	public Wrapper(Object content) {
		this.content = content;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}
}
