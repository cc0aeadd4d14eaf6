// Stand-in for the host game's language entry of the language manager: its code, region and name, and whether it is written right to left; ordered by code.
package flashy;

public class Language implements Comparable<Language> {
	private final String code;
	private final String region;
	private final String name;
	private final boolean bidirectional;

	public Language(String code, String region, String name, boolean bidirectional) {
		this.code = code;
		this.region = region;
		this.name = name;
		this.bidirectional = bidirectional;
	}

	public String getKey() {
		return code;
	}

	/** Whether the language is written right to left. */
	public boolean isEnabled() {
		return bidirectional;
	}

	public boolean isOpaque() {
		return isEnabled();
	}

	@Override
	public int compareTo(Language other) {
		return code.compareTo(other.code);
	}

	/** The name and region, as the language list shows it. */
	@Override
	public String toString() {
		return name + " (" + region + ")";
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Language && code.equals(((Language) other).code);
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}
}
