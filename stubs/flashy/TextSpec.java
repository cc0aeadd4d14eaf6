// Stand-in for the host game's text-field entry of a paged options list: the check its text must pass.
package flashy;

import com.google.common.base.Predicate;

public class TextSpec extends PageEntry {
	private final Predicate validator;

	public TextSpec(int id, String text, boolean visible, Predicate validator) {
		super(id, text, visible);
		this.validator = validator;
	}

	public Predicate getValidator() {
		return validator;
	}
}
