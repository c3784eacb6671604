/*
 * Draws a ClassyRadioButton onto a bitmap canvas under Robolectric. The test then reads the shadow
 * canvas's record of lines and text to check what onDraw paints, both checked and unchecked.
 */
package com.evvovex.tipcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class ClassyRadioButtonTest {

    private static ShadowCanvas draw(boolean checked) {
        ClassyRadioButton button = new ClassyRadioButton(RuntimeEnvironment.getApplication());
        button.setText("after tax");
        button.setChecked(checked);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888));
        // Calling onDraw directly skips measure and layout, so the record holds only what this
        // method paints.
        button.onDraw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void drawsASlantedBoxAnXWhenCheckedAndTheLabel() {
        ShadowCanvas checked = draw(true);
        assertEquals(4, checked.getLinePaintHistoryCount());
        assertTrue(checked.getDrawnLine(1).stopX < checked.getDrawnLine(1).startX);
        assertEquals("X", checked.getDrawnTextEvent(0).text);
        assertEquals("after tax", checked.getDrawnTextEvent(1).text);

        ShadowCanvas unchecked = draw(false);
        // Unchecked, the only text drawn is the label, so the X appears only in the checked state.
        assertEquals(1, unchecked.getTextHistoryCount());
        assertEquals("after tax", unchecked.getDrawnTextEvent(0).text);
    }
}
