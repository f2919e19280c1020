// Stand-in for the Wearable Support Library's ComplicationDrawable, a plain renderer: it draws the
// data's short text, centred in its bounds, in the active or the ambient text colour. The other
// style setters are accepted and not drawn.
package android.support.wearable.complications.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;

/**
 * Unlike the library's drawable, which picks its layout from the data's type and draws icons,
 * titles, ranged values, backgrounds and borders, this one ignores getType() and draws only the
 * short text, on one line sized to a third of the bounds' height.
 */
public class ComplicationDrawable extends Drawable {

    public static final int BORDER_STYLE_SOLID = 1;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ComplicationData complicationData;
    private boolean inAmbientMode;
    private int textColorActive;
    private int textColorAmbient;

    public ComplicationDrawable(Context context) {
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The context is ignored here, while the library's drawable uses it to load its resources.
     */
    public void setContext(Context context) {
    }

    public void setComplicationData(ComplicationData complicationData) {
        this.complicationData = complicationData;
    }

    public void setInAmbientMode(boolean inAmbientMode) {
        this.inAmbientMode = inAmbientMode;
    }

    public void setTextColorActive(int color) {
        textColorActive = color;
    }

    public void setTextColorAmbient(int color) {
        textColorAmbient = color;
    }

    public void draw(Canvas canvas, long currentTimeMillis) {
        if (complicationData == null || !complicationData.isActive(currentTimeMillis)
                || complicationData.getShortText() == null) {
            return;
        }
        Rect bounds = getBounds();
        String text = complicationData.getShortText().toString();
        textPaint.setColor(inAmbientMode ? textColorAmbient : textColorActive);
        textPaint.setTextSize(bounds.height() / 3f);
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() + bounds.height() / 9f, textPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, System.currentTimeMillis());
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setBackgroundColorActive(int color) {
    }

    public void setBackgroundColorAmbient(int color) {
    }

    public void setBorderColorActive(int color) {
    }

    public void setBorderColorAmbient(int color) {
    }

    public void setBorderDashGapActive(int dashGap) {
    }

    public void setBorderDashGapAmbient(int dashGap) {
    }

    public void setBorderDashWidthActive(int dashWidth) {
    }

    public void setBorderDashWidthAmbient(int dashWidth) {
    }

    public void setBorderStyleActive(int borderStyle) {
    }

    public void setBorderStyleAmbient(int borderStyle) {
    }

    public void setBorderWidthActive(int borderWidth) {
    }

    public void setBorderWidthAmbient(int borderWidth) {
    }

    public void setBurnInProtection(boolean burnInProtection) {
    }

    public void setIconColorActive(int color) {
    }

    public void setIconColorAmbient(int color) {
    }

    public void setRangedValuePrimaryColorActive(int color) {
    }

    public void setRangedValuePrimaryColorAmbient(int color) {
    }

    public void setRangedValueSecondaryColorActive(int color) {
    }

    public void setRangedValueSecondaryColorAmbient(int color) {
    }

    public void setTitleColorActive(int color) {
    }

    public void setTitleColorAmbient(int color) {
    }
}
