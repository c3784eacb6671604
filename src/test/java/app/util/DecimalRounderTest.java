/*
 * Checks DecimalRounder.roundTo on a half-way value and on the special doubles.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DecimalRounderTest {

    @Test
    public void roundsHalfUpThroughTheDecimalText() {
        // 2.675 is stored as a double just under 2.675, so rounding the binary value would give
        // 2.67; getting 2.68 shows the rounding works from the decimal text.
        assertEquals(2.68, DecimalRounder.roundTo(2.675, 2), 0);
    }

    @Test
    public void keepsNegativeZeroInfinitiesAndNaN() {
        // The raw bits are compared because assertEquals on doubles with a delta of 0 treats -0.0
        // and 0.0 as equal.
        assertEquals(Double.doubleToLongBits(-0.0), Double.doubleToLongBits(DecimalRounder.roundTo(-0.001, 2)));
        assertEquals(Double.NEGATIVE_INFINITY, DecimalRounder.roundTo(Double.NEGATIVE_INFINITY, 2), 0);
        assertTrue(Double.isNaN(DecimalRounder.roundTo(Double.NaN, 2)));
    }
}
