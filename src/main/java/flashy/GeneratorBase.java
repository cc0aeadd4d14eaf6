/*
 * Abstract base type with only a no-argument constructor and no members.
 */
package flashy;

public abstract class GeneratorBase {
	public GeneratorBase() {
		super();
	}
}
