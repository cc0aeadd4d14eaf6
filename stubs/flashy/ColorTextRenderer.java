// Stand-in for the client's TrueType text renderer (built by FontRegistry from an AWT font) over the first commit's glyph atlas (GlyphAtlas, same constructor): measures with the atlas and wraps by it; drawing draws nothing and answers the end position.
package flashy;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

public class ColorTextRenderer extends GlyphAtlas {
	public ColorTextRenderer(Font font, boolean antiAlias, boolean fractionalMetrics) {
		super(font, antiAlias, fractionalMetrics);
	}

	public int getStringWidth(String text) {
		if (text == null || text.isEmpty()) return 0;
		return getWidth(FontRenderer.stripCodes(text));
	}
	public int getTrimmedStringWidth(String text) { return getStringWidth(text.trim()); }
	public int getLineHeight() { return getHeight(); }
	public int getStringHeight(String text) { return getHeight(text); }

	public List<String> wrapText(String text, double width) {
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
	public List<String> wrapLines(String text, double width) { return wrapText(text, width); }
	public List<String> wrap(String text, double width) { return wrapText(text, width); }

	public float drawString(String text, double x, double y, int color) { return (float) x + getStringWidth(text); }
	public float drawText(String text, double x, double y, int color) { return drawString(text, x, y, color); }
	public float drawCenteredString(String text, double x, double y, int color) { return drawString(text, x - getStringWidth(text) / 2.0, y, color); }
	public float drawCentered(String text, double x, double y, int color) { return drawCenteredString(text, x, y, color); }
}
