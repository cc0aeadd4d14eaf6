// Stand-in for the host game's block model description: its elements, texture names by key, the two model flags and the display transforms, kept as values.
package flashy;

import java.util.List;
import java.util.Map;

public class TranslationBundle {
	private final List elements;
	private final Map textures;
	private final boolean ordered;
	private final boolean parallel;
	private final BodyPose settings;

	public TranslationBundle(List elements, Map textures, boolean ordered, boolean parallel, BodyPose settings) {
		this.elements = elements;
		this.textures = textures;
		this.ordered = ordered;
		this.parallel = parallel;
		this.settings = settings;
	}

	public List getElements() {
		return this.elements;
	}

	public boolean isOrdered() {
		return this.ordered;
	}

	public boolean isParallel() {
		return this.parallel;
	}

	public BodyPose getPolicy() {
		return this.settings;
	}

	public BodyPose toSettings() {
		return this.settings;
	}

	/** The texture name under key; a value "#other" stands for the name under "other". Null when there is none. */
	public String translate(String key) {
		Object value = this.textures.get(key);
		for (int i = 0; value instanceof String && ((String) value).startsWith("#") && i < this.textures.size(); i++) {
			value = this.textures.get(((String) value).substring(1));
		}
		return value instanceof String && !((String) value).startsWith("#") ? (String) value : null;
	}

	public boolean matchesValue(String key) {
		return this.translate(key) != null;
	}
}
