// Stand-in for the host game's chat hover event: what kind of hover and the component it shows.
package flashy;

public class Attribute {
	private final AttributeKind kind;
	private final Expression value;

	public Attribute(AttributeKind kind, Expression value) {
		this.kind = kind;
		this.value = value;
	}
}
