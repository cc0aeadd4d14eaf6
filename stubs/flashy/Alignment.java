// Stand-in for the host game's text formatting codes: each constant is the section sign (CharFilter's marker) and a code character of its own, its place in base 36 (the project gives no codes).
package flashy;

import java.util.regex.Pattern;

public enum Alignment {
	/* The colours the callers name. */
	BLUE,
	GREEN,
	AQUA,
	RED,
	/** Messages of failure. */
	ERROR,
	YELLOW,
	WHITE,
	GRAY,
	/* The styles the callers name. */
	SMALL_CAPS,
	BOLD,
	STRIKE,
	UNDERLINE,
	ITALIC,
	/** Ends the formatting of a styled part. */
	SUFFIX,
	/* Names the callers use without anything in the project telling their colour. */
	HIGHLIGHT,
	MUTED,
	PREFIX,
	MARKER,
	LEADING,
	TRAILING,
	TITLE,
	ENTRY,
	ACTIVE,
	INACTIVE,
	ROLE,
	PUNISHMENT,
	ADMIN,
	NOTICE;

	/** A section sign and the character after it. */
	private static final Pattern CODES = Pattern.compile("\u00a7.");

	private final char code = Character.forDigit(this.ordinal(), Character.MAX_RADIX);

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

	/** The colour number of a colour (its place among the colours), -1 for the other codes. */
	public int getIndex() {
		return this.ordinal() < SMALL_CAPS.ordinal() ? this.ordinal() : -1;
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
