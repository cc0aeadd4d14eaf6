// Stand-in for the host game's font renderer: measures, trims and wraps text (formatting codes take no width); drawing draws nothing and answers the end position.
package flashy;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

public class FontRenderer {
	private final Font font = Font.decode(null);
	private final FontRenderContext context = new FontRenderContext(null, false, false);
	public final java.util.Random random = new java.util.Random();
	public int fontHeight = font.getSize();
	public int lineHeight = font.getSize();
	public int height = font.getSize();
	private boolean unicodeFlag;
	private boolean shadow;

	public int getStringWidth(String text) {
		if (text == null || text.isEmpty()) return 0;
		return (int) Math.ceil(font.getStringBounds(stripCodes(text), context).getWidth());
	}
	public int getWidth(String text) { return getStringWidth(text); }
	public int getLineHeight() { return lineHeight; }
	public void setShadow(boolean shadow) { this.shadow = shadow; }

	static String stripCodes(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\u00a7' && i + 1 < text.length()) i++;
			else out.append(c);
		}
		return out.toString();
	}

	/** The colour of a formatting code: the project gives no colour for any code, so none (-1). */
	public int getColorCode(char code) {
		return -1;
	}

	public String trimToWidth(String text, int width) { return trimToWidth(text, width, false); }
	public String trimToWidth(String text, int width, boolean reverse) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			int index = reverse ? text.length() - 1 - i : i;
			String next = reverse ? text.charAt(index) + out.toString() : out.toString() + text.charAt(index);
			if (getStringWidth(next) > width) break;
			if (reverse) out.insert(0, text.charAt(index)); else out.append(text.charAt(index));
		}
		return out.toString();
	}

	public List<String> wrapLines(String text, int width) {
		List<String> lines = new ArrayList<>();
		for (String paragraph : text.split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ")) {
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && getStringWidth(candidate) > width) {
					lines.add(line.toString());
					line = new StringBuilder(word);
				} else {
					line = new StringBuilder(candidate);
				}
			}
			lines.add(line.toString());
		}
		return lines;
	}
	public List<String> wrapText(String text, int width) { return wrapLines(text, width); }
	public List<String> wrapToWidth(String text, int width) { return wrapLines(text, width); }
	public List<String> splitLines(String text, int width) { return wrapLines(text, width); }
	public boolean getUnicodeFlag() { return unicodeFlag; }
	public void setHighlighted(boolean unicodeFlag) { this.unicodeFlag = unicodeFlag; }

	public int drawString(String text, float x, float y, int color) { return (int) x + getStringWidth(text); }
	public int drawString(String text, float x, float y, int color, boolean dropShadow) { return drawString(text, x, y, color); }
	public int drawStringWithShadow(String text, float x, float y, int color) { return drawString(text, x, y, color); }
	public int drawWithShadow(String text, float x, float y, int color) { return drawString(text, x, y, color); }
	public int draw(String text, float x, float y, int color) { return drawString(text, x, y, color); }
	public int drawSlot(String text, int x, int y, int color) { return drawString(text, x, y, color); }
	public void drawWrapped(String text, int x, int y, int width, int color) { drawSplitString(text, x, y, width, color); }
	public void drawSplitString(String text, int x, int y, int width, int color) {
		for (String line : wrapLines(text, width)) {
			drawString(line, x, y, color);
			y += fontHeight;
		}
	}

	// The formatting codes of the text in order: each section sign (CharFilter's marker) with the character after it.
	public static String getFormatFromString(String text) {
		StringBuilder codes = new StringBuilder();
		for (int i = text.indexOf('\u00a7'); i >= 0 && i + 1 < text.length(); i = text.indexOf('\u00a7', i + 2)) {
			codes.append(text, i, i + 2);
		}
		return codes.toString();
	}

	public static String getFormatting(String text) { return getFormatFromString(text); }
}
