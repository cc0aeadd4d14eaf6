/*
 * Implements a single-line editable text field that keeps a string, a cursor and a selection
 * anchor, scrolls horizontally and draws itself through a FontRenderer. Key presses come in
 * through keyTyped and mouse clicks through mouseClicked, which turn them into cursor moves,
 * selection changes or edits. Edits go through writeText or deleteFromCursor, which build the
 * candidate string, check it with the validator, and notify the Host listener with the component
 * id. setCursorPosition and setSelectionEnd clamp every position to the text and keep scrollOffset
 * so the moving end stays in view. drawTextBox reads that shared state and needs tick to be called
 * repeatedly to animate the cursor.
 */
package flashy;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

public class TextInputField2 extends ShapeRenderer2
{
    /**
     * Passed to the listener with each text change so one Host can tell several fields apart.
     */
    private final int componentId;

    private final int height;

    private final FontRenderer fontRenderer;

    public int xPos;

    public int yPos;

    private final int width;

    private boolean enableBackgroundDrawing = true;

    private boolean focused;

    private boolean focusOnClick = true;

    private boolean editable = true;

    private int enabledColor = 14737632;

    private int disabledColor = 7368816;

    private boolean visible = true;

    private int maxLength = 32;

    /**
     * Counts tick calls and drives the cursor blink. setFocused resets it to zero when focus is
     * gained.
     */
    private int cursorCounter;

    /**
     * Index of the first character drawn. Text before it is scrolled off the left edge.
     */
    private int scrollOffset;

    /**
     * Anchor end of the selection. The selection is the range between it and selectionEnd, in
     * either order.
     */
    private int cursorPosition;

    /**
     * Moving end of the selection. Arrow keys and moveCursorBy work relative to this value, not to
     * cursorPosition.
     */
    private int selectionEnd;

    private String text = "";

    private Host listener;

    /**
     * Checked against every candidate string in setText, writeText and deleteFromCursor. A
     * rejected string leaves the text unchanged. The default accepts everything.
     */
    private Predicate validator = Predicates.alwaysTrue();


    public TextInputField2(final int componentId, final FontRenderer fontRenderer, final int xPos, final int yPos, final int width, final int height)
    {
        this.componentId = componentId;
        this.fontRenderer = fontRenderer;
        this.xPos = xPos;
        this.yPos = yPos;
        this.width = width;
        this.height = height;
    }


    public void tick()
    {
        // Must be called periodically for the cursor to blink in drawTextBox.
        ++this.cursorCounter;
    }


    public void setText(String text)
    {
        // A rejected string is ignored entirely, and the cursor is not moved.
        if (!this.validator.apply(text))
            return;

        if (text.length() > this.maxLength)
            this.text = text.substring(0, this.maxLength);
        else
            this.text = text;

        // Collapses any selection and places both ends after the last character. Unlike writeText,
        // this does not notify the listener.
        this.moveCursorToEnd();
    }


    public String getSelectedText()
    {
        // Orders the two ends so it works whichever way the selection was made. It returns an
        // empty string when they are equal.
        final int k = Math.min(this.cursorPosition, this.selectionEnd);
        final int l = Math.max(this.cursorPosition, this.selectionEnd);
        return this.text.substring(k, l);
    }


    public String getText()
    {
        return this.text;
    }


    public void deleteWords(int n)
    {
        if (this.text.length() == 0)
            return;

        // With a selection, the selection is deleted instead of whole words. Otherwise it deletes
        // from the cursor to the word boundary n words away, so a negative n deletes backwards.
        if (this.selectionEnd != this.cursorPosition)
            this.writeText("");
        else
            this.deleteFromCursor(this.getNthWordPosition(n) - this.cursorPosition);
    }


    public void deleteFromCursor(final int count)
    {
        if (this.text.length() == 0)
            return;

        if (this.selectionEnd != this.cursorPosition)
        {
            this.writeText("");
            return;
        }

        // A negative count removes characters before the cursor, a positive one those after it.
        // For example, with "hello", cursor 3 and count -1, i=2 and j=3 give "he"+"lo"="helo".
        final boolean backwards = count < 0;
        final int i = backwards ? this.cursorPosition + count : this.cursorPosition;
        final int j = backwards ? this.cursorPosition : this.cursorPosition + count;

        String newText = "";

        if (i >= 0)
            newText = this.text.substring(0, i);

        if (j < this.text.length())
            newText += this.text.substring(j);

        if (!this.validator.apply(newText))
            return;

        this.text = newText;

        // Only a backward delete moves the cursor, for example from 3 to 2. After a forward delete
        // the following text slides under the unchanged cursor.
        if (backwards)
            this.moveCursorBy(count);

        if (this.listener != null)
            this.listener.onTextChanged(this.componentId, this.text);
    }


    public int getNthWordPosition(int count)
    {
        return this.findWordBoundary(count, this.getCursorPosition());
    }


    public int findWordBoundary(int count, int position)
    {
        return this.findWordBoundary(count, position, true);
    }


    /**
     * Moves words steps from origin, where a negative value means leftwards, and splits words on
     * the space character (code 32). With trimSpace, runs of spaces are skipped as part of each
     * step. For "ab cd", forward from 0 finds the space at 2 and skips to 3. Backward from 3 steps
     * over the space to 2, then over "ab" to 0.
     */
    public int findWordBoundary(int words, int origin, boolean trimSpace)
    {
        int i = origin;
        boolean flag = words < 0;
        final int j = Math.abs(words);

        for (int k = 0; k < j; ++k)
        {
            if (flag)
            {
                while (true)
                {
                    if (!trimSpace || i <= 0 || this.text.charAt(i - 1) != 32)
                    {
                        while (i > 0 && this.text.charAt(i - 1) != 32)
                            --i;

                        break;
                    }

                    --i;
                }
            }
            else
            {
                final int l = this.text.length();
                // If no space remains, the boundary is the end of the text.
                i = this.text.indexOf(32, i);

                if (i == -1)
                {
                    i = l;
                }
                else
                {
                    while (trimSpace && i < l && this.text.charAt(i) == 32)
                        ++i;
                }
            }
        }

        return i;
    }


    public void writeText(String str)
    {
        String s1 = "";
        final String s2 = CharFilter.filterChars(str);
        // i and j are the selection bounds in ascending order, and the selected range [i, j) is
        // replaced by the new text.
        final int i = this.cursorPosition < this.selectionEnd ? this.cursorPosition : this.selectionEnd;
        final int j = this.cursorPosition < this.selectionEnd ? this.selectionEnd : this.cursorPosition;
        // Room left for the insertion, where subtracting (i - j) adds back the length of the
        // replaced selection. For example, with maxLength 32, a 5-character text and 3 selected
        // characters, k is 30.
        final int k = this.maxLength - this.text.length() - (i - j);
        int l = 0;

        if (this.text.length() > 0)
            s1 += this.text.substring(0, i);

        final int i1;

        // Inserted text that does not fit is cut to the remaining room.
        if (k < s2.length())
        {
            s1 += s2.substring(0, k);
            i1 = k;
        }
        else
        {
            s1 += s2;
            i1 = s2.length();
        }

        if (this.text.length() > 0 && j < this.text.length())
            s1 += this.text.substring(j);

        if (!this.validator.apply(s1))
            return;

        this.text = s1;
        // Because selectionEnd is added back inside moveCursorBy, this places the cursor at i +
        // i1, right after the inserted text. For "hello" with selection 1..4 and "X" typed, the
        // text becomes "hXo" and the cursor lands at 2.
        this.moveCursorBy(i - this.selectionEnd + i1);

        if (this.listener != null)
            this.listener.onTextChanged(this.componentId, this.text);
    }


    public void setValidator(Predicate validator)
    {
        this.validator = validator;
    }


    public boolean keyTyped(final char c, final int keyCode)
    {
        // Returns true when the key was consumed. An unfocused field consumes nothing.
        if (!this.focused)
            return false;
        else if (BaseScreen.isSelectAllKey(keyCode))
        {
            // Order matters here, because setCursorPosition collapses the selection. Moving to the
            // end first and then setting selectionEnd to 0 selects everything.
            this.moveCursorToEnd();
            this.setSelectionEnd(0);
            return true;
        }
        else if (BaseScreen.isCopyKey(keyCode))
        {
            // Copy works even when the field is not editable.
            BaseScreen.setClipboardText(this.getSelectedText());
            return true;
        }
        else if (BaseScreen.isPasteKey(keyCode))
        {
            if (!this.editable)
                return true;

            this.writeText(BaseScreen.getClipboardText());
            return true;
        }
        else if (BaseScreen.isCutKey(keyCode))
        {
            // Cut always copies the selection, but deletes it only when the field is editable.
            BaseScreen.setClipboardText(this.getSelectedText());

            if (!this.editable)
                return true;

            this.writeText("");
            return true;
        }
        else
        {
            // Each named key code is consumed even when nothing changes. With Shift held, only
            // selectionEnd moves, which extends the selection. Without Shift, the cursor moves and
            // the selection collapses. Ctrl switches to word steps.
            switch (keyCode)
            {
                case 14:
                    if (BaseScreen.isCtrlKeyDown())
                    {
                        if (this.editable)
                            this.deleteWords(-1);
                    }
                    else if (this.editable)
                        this.deleteFromCursor(-1);

                    return true;
                case 199:
                    if (BaseScreen.isShiftKeyDown())
                        this.setSelectionEnd(0);
                    else
                        this.moveCursorHome();

                    return true;
                case 203:
                    if (BaseScreen.isShiftKeyDown())
                        if (BaseScreen.isCtrlKeyDown())
                            this.setSelectionEnd(this.findWordBoundary(-1, this.getSelectionEnd()));
                        else
                            this.setSelectionEnd(this.getSelectionEnd() - 1);
                    else if (BaseScreen.isCtrlKeyDown())
                        this.setCursorPosition(this.getNthWordPosition(-1));
                    else
                        this.moveCursorBy(-1);

                    return true;
                case 205:
                    if (BaseScreen.isShiftKeyDown())
                        if (BaseScreen.isCtrlKeyDown())
                            this.setSelectionEnd(this.findWordBoundary(1, this.getSelectionEnd()));
                        else
                            this.setSelectionEnd(this.getSelectionEnd() + 1);
                    else if (BaseScreen.isCtrlKeyDown())
                        this.setCursorPosition(this.getNthWordPosition(1));
                    else
                        this.moveCursorBy(1);

                    return true;
                case 207:
                    if (BaseScreen.isShiftKeyDown())
                        this.setSelectionEnd(this.text.length());
                    else
                        this.moveCursorToEnd();

                    return true;
                case 211:
                    if (BaseScreen.isCtrlKeyDown())
                    {
                        if (this.editable)
                            this.deleteWords(1);
                    }
                    else if (this.editable)
                        this.deleteFromCursor(1);

                    return true;
                default:
                    // Any other key is consumed only if CharFilter allows the character. A
                    // non-editable field still swallows it without writing.
                    if (CharFilter.isAllowed(c))
                    {
                        if (this.editable)
                            this.writeText(Character.toString(c));

                        return true;
                    }
                    else
                        return false;
            }
        }
    }


    public void drawTextBox()
    {
        if (this.isVisible())
        {
            if (this.isEnableBackgroundDrawing())
            {
                drawColoredRect(this.xPos - 1, this.yPos - 1, this.xPos + this.width + 1, this.yPos + this.height + 1, -6250336);
                drawColoredRect(this.xPos, this.yPos, this.xPos + this.width, this.yPos + this.height, -16777216);
            }

            final int i = this.editable ? this.enabledColor : this.disabledColor;
            // j and k are the cursor and selection end measured from the first visible character,
            // and s is the part of the text that fits the inner width.
            final int j = this.cursorPosition - this.scrollOffset;
            int k = this.selectionEnd - this.scrollOffset;
            String s = this.fontRenderer.trimToWidth(this.text.substring(this.scrollOffset), this.getInnerWidth());
            // The cursor is placed only when it falls inside the visible slice. The blink below
            // shows it while cursorCounter/6 is even, so it is on for 6 ticks and off for 6.
            final boolean flag = j >= 0 && j <= s.length();
            // the cursor blinks while the field is focused
            final boolean flag1 = this.focused && (cursorCounter / 6 % 2 == 0) && (flag);
            // With a background, text is inset 4 pixels and centred vertically on an 8-pixel line.
            int l = this.enableBackgroundDrawing ? (this.xPos + 4) : this.xPos;
            int i1 = this.enableBackgroundDrawing ? (this.yPos + (this.height - 8) / 2) : this.yPos;
            int j1 = l;

            if (k > s.length())
                k = s.length();

            if (s.length() > 0)
            {
                final String s1 = flag ? s.substring(0, j) : s;
                // The text is drawn in two pieces split at the cursor. The value returned by the
                // first drawString is used as the x position for the second piece and for the
                // cursor.
                j1 = this.fontRenderer.drawString(s1, (float) l, (float) i1, i);
            }

            // A thin bar is used when the cursor is inside the text or the field is full.
            // Otherwise an underscore is drawn after the last character.
            final boolean flag2 = this.cursorPosition < this.text.length() || this.text.length() >= this.getMaxLength();
            int k1 = j1;

            // A cursor scrolled out of view is pinned to the right edge when it lies past the
            // visible start, or else to the left edge.
            if (!flag)
                k1 = j > 0 ? (l + this.width) : l;
            else if (flag2)
            {
                k1 = j1 - 1;
                --j1;
            }

            if (s.length() > 0 && flag && j < s.length())
                this.fontRenderer.drawString(s.substring(j), (float) j1, (float) i1, i);

            if (flag1)
                if (flag2)
                    drawColoredRect(k1, i1 - 1, k1 + 1, i1 + 1 + this.fontRenderer.fontHeight, -3092272);
                else
                    this.fontRenderer.drawString("_", (float) k1, (float) i1, i);

            // The selection rectangle spans from the cursor x to the pixel width of the visible
            // text up to selectionEnd, which was clamped to s above.
            if (k != j)
            {
                final int l1 = l + this.fontRenderer.getStringWidth(s.substring(0, k));
                this.drawSelectionRect(k1, i1 - 1, l1 - 1, i1 + 1 + this.fontRenderer.fontHeight);
            }
        }
    }


    private void drawSelectionRect(int left, int top, int right, int bottom)
    {
        int j1;

        // Swaps the pair so that left holds the larger x and top the larger y, whichever order the
        // caller passed.
        if (left < right)
        {
            j1 = left;
            left = right;
            right = j1;
        }

        if (top < bottom)
        {
            j1 = top;
            top = bottom;
            bottom = j1;
        }

        // Keeps the highlight from running past the right edge of the field when the selection
        // extends beyond the visible text.
        if (right > this.xPos + this.width)
            right = this.xPos + this.width;

        if (left > this.xPos + this.width)
            left = this.xPos + this.width;

        RenderManager tessellator = RenderManager.getInstance();
        VertexBuilder vertexBuilder = tessellator.getState();
        // Texturing is turned off and a colour logic op is enabled only for this quad. Both are
        // restored afterwards so later drawing is unaffected.
        GlStateManager.color(0.0F, 0.0F, 255.0F, 255.0F);
        GlStateManager.disableTexture2D();
        GlStateManager.enableColorLogic();
        GlStateManager.colorLogicOp(5387);
        vertexBuilder.begin(7, VertexFormats.POSITION);
        vertexBuilder.pos(left, bottom, 0.0D).endVertex();
        vertexBuilder.pos(right, bottom, 0.0D).endVertex();
        vertexBuilder.pos(right, top, 0.0D).endVertex();
        vertexBuilder.pos(left, top, 0.0D).endVertex();
        tessellator.renderFrame();
        GlStateManager.disableColorLogic();
        GlStateManager.enableTexture2D();
    }


    public void setMaxLength(final int maxLength)
    {
        this.maxLength = maxLength;

        // The text is truncated when it is longer than the new limit.
        if (this.text.length() > maxLength)
            this.text = this.text.substring(0, maxLength);
    }


    public int getMaxLength()
    {
        return this.maxLength;
    }


    public int getCursorPosition()
    {
        return this.cursorPosition;
    }


    public boolean isEnableBackgroundDrawing()
    {
        return this.enableBackgroundDrawing;
    }


    public void setEnableBackgroundDrawing(final boolean drawing)
    {
        this.enableBackgroundDrawing = drawing;
    }


    public void setFocusOnClick(final boolean focusOnClick)
    {
        this.focusOnClick = focusOnClick;
    }


    public void setCursorPosition(int position)
    {
        this.cursorPosition = position;
        final int i = this.text.length();
        // Clamps the position to [0, text length] and then collapses the selection onto it, which
        // also scrolls it into view.
        this.cursorPosition = FastMath.clampInt(this.cursorPosition, 0, i);
        this.setSelectionEnd(this.cursorPosition);
    }


    public void moveCursorHome()
    {
        this.setCursorPosition(0);
    }


    public void moveCursorToEnd()
    {
        this.setCursorPosition(this.text.length());
    }


    public void mouseClicked(final int mouseX, final int mouseY, final int button)
    {
        // The hit test is half-open, so xPos + width and yPos + height fall outside the field.
        final boolean flag = mouseX >= this.xPos && mouseX < this.xPos + this.width && mouseY >= this.yPos && mouseY < this.yPos + this.height;

        // When focusOnClick is set, a click outside unfocuses the field and a click inside focuses
        // it.
        if (this.focusOnClick)
            this.setFocused(flag);

        if (this.focused && flag && button == 0)
        {
            int l = mouseX - this.xPos;

            if (this.enableBackgroundDrawing)
                l -= 4;

            final String s = this.fontRenderer.trimToWidth(this.text.substring(this.scrollOffset), this.getInnerWidth());
            // Subtracting 4 matches the draw inset. The cursor lands after as many visible
            // characters as fit within the click offset, shifted by scrollOffset back into
            // full-text indices.
            this.setCursorPosition(this.fontRenderer.trimToWidth(s, l).length() + this.scrollOffset);
        }
    }


    public void setFocused(final boolean isFocused)
    {
        // Restarting the counter makes the cursor appear in its visible phase as soon as focus
        // arrives.
        if (isFocused && !this.focused)
            this.cursorCounter = 0;

        this.focused = isFocused;
    }


    public boolean isFocused()
    {
        return this.focused;
    }


    public void setEnabledColor(final int color)
    {
        this.enabledColor = color;
    }


    public void setDisabledColor(final int color)
    {
        this.disabledColor = color;
    }


    public void setVisible(final boolean isVisible)
    {
        this.visible = isVisible;
    }


    /**
     * Clamps to [0, text length], then adjusts scrollOffset so this end stays visible, but only
     * once a FontRenderer exists.
     */
    public void setSelectionEnd(int position)
    {
        int i = this.text.length();

        if (position > i)
            position = i;

        if (position < 0)
            position = 0;

        this.selectionEnd = position;

        if (this.fontRenderer != null)
        {
            if (this.scrollOffset > i)
                this.scrollOffset = i;

            final int j = this.getInnerWidth();
            final String s = this.fontRenderer.trimToWidth(this.text.substring(this.scrollOffset), j);
            // k is the index just past the last character that currently fits.
            final int k = s.length() + this.scrollOffset;

            // When the position sits exactly at the scroll offset, the offset is pulled back by
            // the length returned from trimToWidth with a true flag. The clamp below keeps it from
            // going negative.
            if (position == this.scrollOffset)
                this.scrollOffset -= this.fontRenderer.trimToWidth(this.text, j, true).length();

            // For example, with offset 0, 10 visible characters and a position of 13, the offset
            // becomes 3. A position at or before the offset makes the offset equal to the
            // position.
            if (position > k)
                this.scrollOffset += position - k;
            else if (position <= this.scrollOffset)
                this.scrollOffset -= this.scrollOffset - position;

            this.scrollOffset = FastMath.clampInt(this.scrollOffset, 0, i);
        }
    }


    public void setListener(Host listener)
    {
        this.listener = listener;
    }


    public void moveCursorBy(int positionDelta)
    {
        // Works from selectionEnd, so it both moves and collapses any selection.
        this.setCursorPosition(this.selectionEnd + positionDelta);
    }


    public int getSelectionEnd()
    {
        return this.selectionEnd;
    }


    public int getInnerWidth()
    {
        // Subtracts 8 when the background is drawn, while the text itself starts 4 pixels in from
        // xPos.
        return this.isEnableBackgroundDrawing() ? this.width - 8 : this.width;
    }


    public boolean isVisible()
    {
        return this.visible;
    }


    public int getId()
    {
        return this.componentId;
    }


    public void setEditable(final boolean editable)
    {
        this.editable = editable;
    }
}
