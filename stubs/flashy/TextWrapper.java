// Stand-in for the host game's chat-text helper: strips formatting codes when asked, and breaks a chat line's text into lines that fit a width (the two flags of its callers are not read).
package flashy;

import java.util.ArrayList;
import java.util.List;

public class TextWrapper {
	public static String processText(String text, boolean keepFormatting) {
		return keepFormatting ? text : Alignment.stripFormatting(text);
	}

	public static List<Expression> wrapText(Expression component, int width, FontRenderer font, boolean flagA, boolean flagB) {
		List<Expression> lines = new ArrayList<Expression>();
		for (String line : font.wrapLines(component.getKind(), width)) {
			lines.add(new KeyCursor(line));
		}
		return lines;
	}
}
