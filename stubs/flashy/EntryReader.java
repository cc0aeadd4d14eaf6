// Stand-in for the host game's resource pack metadata section: the pack format and its description.
package flashy;

public class EntryReader implements Resource {
	private final Expression info;
	private final int code;

	public EntryReader(Expression info, int code) {
		this.info = info;
		this.code = code;
	}

	public Expression getInfo() {
		return this.info;
	}

	public int getCode() {
		return this.code;
	}
}
