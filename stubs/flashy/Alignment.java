// Stand-in for the host game's text formatting codes: each constant is the section sign and its code character.
package flashy;

import java.util.regex.Pattern;

public enum Alignment {
	BLUE('9'),
	GREEN('a'),
	AQUA('b'),
	RED('c'),
	/** Messages of failure: red. */
	ERROR('c'),
	YELLOW('e'),
	WHITE('f'),
	GRAY('7'),
	SMALL_CAPS('k'),
	BOLD('l'),
	STRIKE('m'),
	UNDERLINE('n'),
	ITALIC('o'),
	/** Ends the formatting of a styled part. */
	SUFFIX('r'),
	/*
	 * Names the callers use without anything in the project telling their colour: each carries the reset code.
	 */
	HIGHLIGHT('r'),
	MUTED('r'),
	PREFIX('r'),
	MARKER('r'),
	LEADING('r'),
	TRAILING('r'),
	TITLE('r'),
	ENTRY('r'),
	ACTIVE('r'),
	INACTIVE('r'),
	ROLE('r'),
	PUNISHMENT('r'),
	ADMIN('r'),
	NOTICE('r');

	private static final Pattern CODES = Pattern.compile("(?i)\u00a7[0-9a-fk-or]");

	private final char code;

	Alignment(char code) {
		this.code = code;
	}

	public static Alignment byName(String name) {
		if (name == null) {
			return null;
		}
		for (Alignment a : values()) {
			if (a.name().equalsIgnoreCase(name)) {
				return a;
			}
		}
		return null;
	}

	/** The colour number of a colour code (its hex digit), -1 for the other codes. */
	public int getIndex() {
		return Character.digit(this.code, 16);
	}

	/** The lower-case name of the code. */
	public String getName() {
		return name().toLowerCase(java.util.Locale.ROOT);
	}

	public static String stripFormatting(String text) {
		return text == null ? null : CODES.matcher(text).replaceAll("");
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
