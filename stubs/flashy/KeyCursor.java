// Stand-in for the host game's plain-text chat component.
package flashy;

import java.util.Iterator;

public class KeyCursor extends AbstractNode2 {
	private final String value;

	public KeyCursor(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String getText() {
		return value;
	}

	public KeyCursor append(Expression sibling) {
		setNext(sibling);
		return this;
	}

	public KeyCursor appendText(String text) {
		setTag(text);
		return this;
	}

	/** A deep copy: own text, a copy of the style, copies of the children. */
	@Override
	public Expression getNext() {
		KeyCursor copy = new KeyCursor(value);
		copy.setMeta(getMeta().copy());
		for (Iterator it = getChildren().iterator(); it.hasNext();) {
			copy.setNext(((Expression) it.next()).getNext());
		}
		return copy;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof KeyCursor && value.equals(((KeyCursor) other).value) && super.equals(other);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + value.hashCode();
	}
}
