package com.belrelia.sandstormofgiza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws text from a bitmap font strip. The strip is one row of 13 equal cells: cells 0 to 9 hold
 * the digits 0 to 9, cell 10 holds ':' and cells 11 and 12 are blank. Each glyph keeps clear of
 * the outer sixth of its cell on both sides, so neighbouring glyphs may overlap by up to a third
 * of a cell without covering each other.
 */
public class Glyphs {

    private static final String CHARACTERS = "0123456789:";
    private static final int CELLS = 13;

    private final Bitmap font;
    private final int glyphWidth;
    private final int glyphHeight;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Takes the strip, the screen's width and height, and the size of one glyph on screen. The
     * screen size is not needed to draw.
     */
    public Glyphs(Bitmap font, int width, int height, int glyphWidth, int glyphHeight) {
        this.font = font;
        this.glyphWidth = glyphWidth;
        this.glyphHeight = glyphHeight;
    }

    /**
     * Each glyph after the first starts glyphWidth - spacing after the one before it, so the
     * width is that of every glyph less the spacing between each pair.
     */
    public int getTrueWidth(String text, int spacing) {
        if (text.isEmpty()) {
            return 0;
        }
        return text.length() * glyphWidth - (text.length() - 1) * spacing;
    }

    public int getHeight() {
        return glyphHeight;
    }

    /**
     * Draws each character cut from its cell, scaled to the glyph size, left to right from (x, y)
     * as the top left. Characters without a cell leave a gap.
     */
    public void drawString(Canvas canvas, String text, int x, int y, int spacing) {
        int cellWidth = font.getWidth() / CELLS;
        for (int i = 0; i < text.length(); i++) {
            int cell = CHARACTERS.indexOf(text.charAt(i));
            if (cell >= 0) {
                Rect source = new Rect(cell * cellWidth, 0, (cell + 1) * cellWidth, font.getHeight());
                Rect target = new Rect(x, y, x + glyphWidth, y + glyphHeight);
                canvas.drawBitmap(font, source, target, paint);
            }
            x += glyphWidth - spacing;
        }
    }
}
