package com.evvovex.tipcalculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Radio button drawn as a slanted box with an X when checked,
 * scaled for the screen density and enlarged on 480-pixel
 * screens of density 1.
 * 
 */
public class ClassyRadioButton extends RadioButton {

    public float density = 1.0f;
    public float screenScale = 1.0f;
    public float scale = 1.0f;
    public Paint p = new Paint();

    /**
     * Constructor
     * 
     * @param ctx the context
     */
    public ClassyRadioButton(Context ctx) {
        super(ctx);
        initScale();
    }

    /**
     * Constructor
     * 
     * @param ctx the context
     * @param attrs the attributes
     */
    public ClassyRadioButton(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initScale();
    }

    /**
     * Constructor
     * 
     * @param ctx the context
     * @param attrs the attributes
     * @param defStyle the default style (not passed on)
     */
    public ClassyRadioButton(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs);
        initScale();
    }

    /**
     * Initializes information about the hardware/software
     * environment to set up scale for proper drawing.
     */
    public final void initScale() {
        density = getContext().getResources().getDisplayMetrics().density;
        if (Math.min(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources()
                .getDisplayMetrics().heightPixels) == 480
                && getContext().getResources().getDisplayMetrics().density == 1.0) {
            screenScale = 1.5f;
        }
        // Since scale starts at 1, it ends as density × screenScale: 2.0 at density 2, or 1.5 on a
        // 480x800 screen of density 1.
        scale *= density * screenScale;
    }

    /**
     * The box, the X and the label are all drawn here, without calling the superclass drawing.
     */
    @Override public void onDraw(Canvas c) {

        p.setColor(Color.BLACK);
        p.setTypeface(this.getTypeface());
        p.setAntiAlias(true);

        int HORIZONTAL_OFFSET = 6;
        int BOX_HORIZONTAL_OFFSET = HORIZONTAL_OFFSET;
        int BOX_VERTICAL_OFFSET = 8;
        int BOX_SZ = 20;
        int NUM_PIXELS_INDENTED = 2;
        int TEXT_VERTICAL_OFFSET = 24;
        int TEXT_HORIZONTAL_OFFSET = 7;
        int X_OFFSET = 0;
        int X_VERTICAL_OFFSET = 33;
        p.setStrokeWidth(2 * scale);

        // box corners are snapped to whole pixels
        int boxSize = (int) (BOX_SZ * scale);
        // At scale 1.5 the box is 30 px with left 9 and top 12, so its corners span (9,12) to
        // (39,42).
        int boxLeft = (int) (BOX_HORIZONTAL_OFFSET * scale);
        int boxTop = (int) (BOX_VERTICAL_OFFSET * scale);
        float left = boxLeft + X_OFFSET;
        float top = boxTop;
        float right = boxLeft + boxSize + X_OFFSET;
        float bottom = boxTop + boxSize;

        c.drawLine(left, top, right, top, p);
        // The bottom edge is shifted left by 2 × scale, which gives the box its slant.
        c.drawLine(right, top, right - (NUM_PIXELS_INDENTED * scale), bottom, p);
        c.drawLine(right - (NUM_PIXELS_INDENTED * scale), bottom, left - (NUM_PIXELS_INDENTED * scale), bottom, p);
        c.drawLine(left - (NUM_PIXELS_INDENTED * scale), bottom, left, top, p);
        p.setStrokeWidth((int) Math.ceil(1 * scale));
        p.setTextSize(38 * scale);
        // This is measured whether or not the button is checked, so the label does not move when
        // the X appears.
        int textXOffset = (int) p.measureText("X");

        if (this.isChecked()) {
            c.drawText("X", X_OFFSET, X_VERTICAL_OFFSET * scale, p);
        }

        p.setStrokeWidth((int) Math.ceil(1 * scale));
        // The label uses the button's own text size, not the 38 × scale size of the X.
        p.setTextSize(this.getTextSize());
        c.drawText(getText().toString(), textXOffset + (TEXT_HORIZONTAL_OFFSET * scale), (TEXT_VERTICAL_OFFSET * scale), p);
    }
}
