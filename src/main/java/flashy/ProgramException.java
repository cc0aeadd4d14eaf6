/*
 * Unchecked exception carrying a message and an Item kind.
 */
package flashy;

public class ProgramException extends RuntimeException {
	
	private final Item kind;

	public ProgramException(Item kind, String message) {
		super(message);
		this.kind = kind;
	}
}
