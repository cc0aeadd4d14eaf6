// Stand-in for the host game's screen base (over the first commit's ShapeRenderer2, the drawing base): size, the game, the font, the button list, the draw and key helpers, and the empty hooks its screens override.
package flashy;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

public class BaseScreen extends ShapeRenderer2 {
	public GameClient2 client;
	public GameClient2 mc;
	public GameClient2 minecraft;
	public GameClient2 Client;
	public FontRenderer fontRenderer;
	public FontRenderer font;
	public FontRenderer FontRenderer2;
	public boolean hasBorder;
	public LinkedStrings itemRenderer;
	public int width;
	public int height;
	public int screenWidth;
	public int screenHeight;
	public List<Button> buttonList = new ArrayList<>();
	public List<Button> buttons = buttonList;

	public void setWorldAndResolution(GameClient2 client, int width, int height) {
		this.client = client;
		this.mc = client;
		this.minecraft = client;
		this.Client = client;
		this.fontRenderer = this.font = this.FontRenderer2 = client.fontRenderer;
		this.width = width;
		this.height = height;
		this.screenWidth = width;
		this.screenHeight = height;
		this.buttonList.clear();
		initGui();
	}

	// The other names its screens use for these.
	public void resize(GameClient2 client, int width, int height) { setWorldAndResolution(client, width, height); }
	public void onResize(GameClient2 client, int width, int height) { setWorldAndResolution(client, width, height); }
	public void prepareLayout() { drawDefaultBackground(); }
	public void drawBackground(int tint) { drawDefaultBackground(); }
	public void drawGradient(int left, int top, int right, int bottom, int startColor, int endColor) { drawGradientRect(left, top, right, bottom, startColor, endColor); }

	public static boolean isCtrlKeyDown() {
		return Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL);
	}
	public static boolean isShiftKeyDown() {
		return Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
	}
	public static boolean isSelectAllKey(int keyCode) { return keyCode == Keyboard.KEY_A && isCtrlKeyDown() && !isShiftKeyDown(); }
	public static boolean isCopyKey(int keyCode) { return keyCode == Keyboard.KEY_C && isCtrlKeyDown() && !isShiftKeyDown(); }
	public static boolean isPasteKey(int keyCode) { return keyCode == Keyboard.KEY_V && isCtrlKeyDown() && !isShiftKeyDown(); }
	public static boolean isPasteCombo(int keyCode) { return isPasteKey(keyCode); }
	public static boolean isCutKey(int keyCode) { return keyCode == Keyboard.KEY_X && isCtrlKeyDown() && !isShiftKeyDown(); }
	public static String getClipboardText() {
		try {
			Object data = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			return data == null ? "" : (String) data;
		} catch (Exception e) {
			return "";
		}
	}
	public static String getClipboardString() { return getClipboardText(); }
	public static void setClipboardText(String text) {
		try {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
		} catch (Exception e) {
		}
	}

	public void drawString(FontRenderer font, String text, float x, int y, int color) { font.drawStringWithShadow(text, x, y, color); }
	public void drawCenteredText(FontRenderer font, String text, float x, int y, int color) { drawCenteredString(font, text, x, y, color); }
	public void drawCenteredLabel(FontRenderer font, String text, float x, int y, int color) { drawCenteredString(font, text, x, y, color); }

	public static void drawRect(int left, int top, int right, int bottom, int color) {
		drawColoredRect(left, top, right, bottom, color);
	}
	public void drawTexturedRect(int x, int y, int u, int v, int width, int height) {
		float f = 0.00390625F;
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(u * f, (v + height) * f);
		GL11.glVertex3f(x, y + height, zLevel);
		GL11.glTexCoord2f((u + width) * f, (v + height) * f);
		GL11.glVertex3f(x + width, y + height, zLevel);
		GL11.glTexCoord2f((u + width) * f, v * f);
		GL11.glVertex3f(x + width, y, zLevel);
		GL11.glTexCoord2f(u * f, v * f);
		GL11.glVertex3f(x, y, zLevel);
		GL11.glEnd();
	}
	public void drawTexturedModalRect(int x, int y, AnimatedSprite sprite, int width, int height) {
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(sprite.getLeft(), sprite.getBottom());
		GL11.glVertex3f(x, y + height, zLevel);
		GL11.glTexCoord2f(sprite.getRight(), sprite.getBottom());
		GL11.glVertex3f(x + width, y + height, zLevel);
		GL11.glTexCoord2f(sprite.getRight(), sprite.getTop());
		GL11.glVertex3f(x + width, y, zLevel);
		GL11.glTexCoord2f(sprite.getLeft(), sprite.getTop());
		GL11.glVertex3f(x, y, zLevel);
		GL11.glEnd();
	}
	// The project gives no colours for the default background: nothing is drawn.
	public void drawDefaultBackground() {}
	public void drawBackground() { drawDefaultBackground(); }
	public void refreshLayout() { drawDefaultBackground(); }

	public void renderToolTip(ItemStack2 stack, int x, int y) { scheduleTooltip(java.util.Collections.singletonList(stack.getDisplayName()), x, y); }
	public void scheduleTooltip(List<String> lines, int x, int y) {
		int line = 0;
		for (String text : lines) fontRenderer.drawStringWithShadow(text, x + 12, y - 12 + line++ * fontRenderer.lineHeight, -1);
	}
	public void buildTooltip() {}
	public void drawHoverTooltip(List<String> lines, int x, int y) { scheduleTooltip(lines, x, y); }
	public void drawTooltip(String text, int x, int y) { scheduleTooltip(java.util.Collections.singletonList(text), x, y); }
	public void refresh() {}
	public void updateParent(boolean result, int id) {}
	public void setEntries(List names, int lineCount, int charPerLine) {}
	public void setSelected(int index) {}
	public void drawLabel(String label, int centerX, int y) {}
	public void drawLabel(FontRenderer font, String text, int x, int y, int color) { drawStringAt(font, text, x, y, color); }
	public boolean hasEntries() { return !buttons.isEmpty(); }
	public void drawItem(ItemStack2 stack, int x, int y) {}

	protected void actionPerformed(Button a) throws IOException {}
	public void addHeaderRow() {}
	public void buildEntries() {}
	public void close() {}
	public void confirmResult(boolean a, int b) {}
	public void dispose() throws IOException {}
	public boolean doesGuiPauseGame() { return false; }
	public boolean doesPauseGame() { return false; }
	public void draw(int a, int b, float c) {}
	public void drawLabels(int a, int b, float c) {}
	public void drawScreen(int a, int b, float c) {
		for (Button button : buttonList) button.draw(client, a, b);
	}
	public void flush() {}
	protected void handleAction(Button a) throws IOException {}
	protected void handleClick(Button a) throws IOException {}
	protected void handleEntry(Button a) throws IOException {}
	protected void handleEvent(Button a) throws IOException {}
	protected void handleItem(Button a) throws IOException {}
	protected void handleMessage(Button a) throws IOException {}
	protected void handleEntity(Button a) {}
	protected void handleButtonClick(Button a) throws IOException {}
	public void onHover(int mouseX, int mouseY, float partialTicks) { drawScreen(mouseX, mouseY, partialTicks); }
	public void spawnEntities() {}
	protected void handleMouseRelease(int a, int b, int c, long d) {}
	public void handleMouseWheel() throws IOException {}
	// A chat line's hover text is not drawn by the stand-in; a click on it is not handled (false).
	protected void handleHover(Expression message, int mouseX, int mouseY) {}
	protected boolean handleChatClick(Expression message) { return false; }
	// Sends a typed chat line or command as the player's chat message.
	public void sendCommand(String text) {
		if (GameClient2.player != null) {
			GameClient2.player.sendChatMessage(text);
		}
	}
	public static boolean isInvertedScroll() { return isShiftKeyDown(); }
	public void init() {}
	public void initGui() {}
	public void initLines() {}
	public void initWidgets() {}
	public boolean isBlocking() { return false; }
	public boolean isComplete() { return false; }
	public boolean isPauseScreen() { return false; }
	protected void keyTyped(char a, int b) throws IOException {}
	public void load() throws IOException {}
	public void loadCredits() {}
	protected void mouseClicked(int a, int b, int c) throws IOException {}
	protected void mouseDragged(int a, int b, int c) throws IOException {}
	protected void mouseReleased(int a, int b, int c) {}
	protected void onButtonClicked(Button a) throws IOException {}
	protected void onCharTyped(char a, int b) throws IOException {}
	public void onEvent(int a, int b, int c, long d) {}
	public void onGuiClosed() {}
	public void onGuiOpened() {}
	protected void onInput(Button a) throws IOException {}
	public void onKeyPressed(char a, int b) throws IOException {}
	protected void onKeyTyped(char a, int b) throws IOException {}
	protected void onMouseClicked(int a, int b, int c) throws IOException {}
	public void onMouseDragged(int a, int b, int c, int d, int e, int f) {}
	public void onMouseEvent() throws IOException {}
	protected void onMouseReleased(int a, int b, int c) {}
	public void onRemoved() {}
	public void onResize() {}
	public void onToggle(boolean a, int b) {}
	public void populate() {}
	public void postRender() throws IOException {}
	protected void processSegment(Button a) throws IOException {}
	public void rebuildEntries() {}
	public void render() {}
	public void render(int a, int b, float c) {}
	protected void resetFocus(Button a) throws IOException {}
	protected void setText(String a, boolean b) {}
	public void tick() {}
	public void start() {}
	public void onResize(int a, int b, float c) {}
	protected void onPacket(Button a) throws IOException {}
	public void tickFields() {}
	public void update() {}
	public void update(int a, int b, float c) {}
	public void updateLayout() {}
	public void updateScreen() {}
	public void writeName(String a) {}
	public void writeNumber(int a) {}
	public void writeRaw(String a) {}
	public void writeString(String a) {}
}
