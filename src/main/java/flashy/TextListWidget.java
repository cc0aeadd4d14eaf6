package flashy;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class TextListWidget extends ShapeRenderer2
{
    public int posX;
    protected int width;
    protected int height;
    private int textColor;
    public boolean visible;
    public int spacing;
    private FontRenderer font;
    private int highlightColor;
    private boolean bordered;
    private int borderWidth;
    private int borderColor;
    private int shadowColor;
    public int posY;
    private boolean centered;
    /**
     * Holds the already formatted lines in insertion order, which is also the order renderLines
     * draws them top to bottom.
     */
    private List lines;
    private static final long decodeKey = CachedNode.combine(0x3abb743879efe3ddL ^ 0xc5cff83afc8ac1f8L, 0x2a899785c309e697L ^ 0x4012c7dedd623bf2L, MethodHandles.lookup().lookupClass()).findNext(0xb89e9fa7d9d25a6eL ^ 0xb89e1cd75b61fcceL);
    public static boolean assertionsDisabled;
    
    public TextListWidget(final FontRenderer font, final int spacing, final int posX, final int posY, final int width, final int height, final int textColor) {
        // These defaults are overwritten by the constructor arguments just below.
        this.width = (1265220728 ^ 1265220784);
        this.height = (-458165323 ^ -458165343);
        this.visible = ((2002642607 ^ 2002642606) != 0);
        this.font = font;
        this.spacing = spacing;
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        this.lines = Lists.newArrayList();
        // Both flags start false because each XOR is zero, so new widgets draw left-aligned and
        // without a border.
        this.centered = ((-299095695 ^ -299095695) != 0);
        this.bordered = ((-219417681 ^ -219417681) != 0);
        this.borderWidth = (-665236211 ^ -665236211);
        this.textColor = textColor;
        // Each of the three colours works out to -1, all bits set, since a negative operand is the
        // bitwise complement of the positive one.
        this.borderColor = (-569407651 ^ 569407650);
        this.highlightColor = (-1909561664 ^ 1909561663);
        this.shadowColor = (-1208730819 ^ 1208730818);
    }
    
    public void addLine(final String s) {
        this.lines.add(StringFormatter.format(s, new Object[-873486448 ^ -873486448]));
    }
    
    protected void drawBorder(final GameClient2 gameClient2, final int n, final int n2) {
        final long n3 = TextListWidget.decodeKey ^ (0xc815c7c41594bc67L ^ 0xc815e13964c32720L);
        if (this.bordered) {
            // Both multipliers are 2, so the outer box grows by borderWidth on each side. With
            // posX 10, width 100 and borderWidth 3, the box spans x 7 to 113.
            final int n4 = this.width + this.borderWidth * (479165074 ^ 479165072);
            final int n5 = this.height + this.borderWidth * (-247753617 ^ -247753619);
            final int n6 = this.posX - this.borderWidth;
            final int n7 = this.posY - this.borderWidth;
            // The fill goes first so the edge lines drawn after it stay visible on top. Top and
            // left edges take highlightColor, while bottom and right take shadowColor.
            this.drawColoredRect(n6, n7, n6 + n4, n7 + n5, this.borderColor);
            this.drawHorizontalLine(n6, n6 + n4, n7, this.highlightColor);
            this.drawHorizontalLine(n6, n6 + n4, n7 + n5, this.shadowColor);
            this.drawVerticalLine(n6, n7, n7 + n5, this.highlightColor);
            this.drawVerticalLine(n6 + n4, n7, n7 + n5, this.shadowColor);
        }
    }
    
    public void renderLines(final GameClient2 gameClient2, final int n, final int n2) {
        final long n3 = TextListWidget.decodeKey ^ (0x7eda1cef83b213a2L ^ 0x7eda64a980aba384L);
        final boolean flagged = Flags.isFlagged();
        try {
            int n4 = this.visible ? 1 : 0;
            if (!flagged) {
                if (n4 == 0) {
                    return;
                }
                if (TextListWidget.assertionsDisabled) {
                    throw null;
                }
                GlStateManager.enableBlend();
                GlStateManager.tryBlendFuncSeparate(-250813563 ^ -250814329, -1484538595 ^ -1484538338, 2140001556 ^ 2140001557, -1448516955 ^ -1448516955);
                this.drawBorder(gameClient2, n, n2);
                // Middle row is posY + height/2 + borderWidth/2; with posY 20, height 60 and
                // borderWidth 0 it is 50.
                n4 = this.posY + this.height / (1424814150 ^ 1424814148) + this.borderWidth / (-24424530 ^ -24424532);
                if (TextListWidget.assertionsDisabled) {
                    throw null;
                }
            }
            // the block of lines is centred around the computed middle row
            final int n8 = n4 - this.lines.size() * (1130961572 ^ 1130961582) / (-589375018 ^ -589375020);
            int n10 = (-1676003040 ^ -1676003040);
            boolean checkBounds = !flagged;
            // Iterations alternate between a bounds check and a drawing pass, so each line is
            // drawn only after n10 < lines.size() holds.
            while (true) {
                if (checkBounds) {
                    if (n10 >= this.lines.size()) {
                        return;
                    }
                    checkBounds = false;
                }
                else {
                    Label_0577: {
                        if (!flagged) {
                            if (TextListWidget.assertionsDisabled) {
                                throw null;
                            }
                            if (this.centered) {
                                // Centres on posX + width/2; the break skips the left-aligned draw
                                // and goes straight to the index increment.
                                this.drawCenteredString(this.font, (String) this.lines.get(n10), (float) (this.posX + this.width / (327674516 ^ 327674518)), n8 + n10 * (2107442462 ^ 2107442452), this.textColor);
                                break Label_0577;
                            }
                            if (TextListWidget.assertionsDisabled) {
                                throw null;
                            }
                        }
                        // The same 10-pixel step is used here, so both alignments place rows at
                        // identical heights.
                        this.drawStringAt(this.font, (String) this.lines.get(n10), this.posX, n8 + n10 * (-1556321514 ^ -1556321508), this.textColor);
                    }
                    ++n10;
                    checkBounds = true;
                }
            }
        }
        catch (GameException ex) {
            throw rethrow(ex);
        }
    }
    
    /**
     * Returns rather than throws so that throw rethrow(ex) ends the catch branch.
     */
    private static GameException rethrow(final GameException ex) {
        return ex;
    }
    
    public TextListWidget alignLeft() {
        // This evaluates to true, so after this call renderLines takes the centred branch.
        this.centered = ((744137194 ^ 744137195) != 0);
        return this;
    }
}
