/*
 * Checks NumberFormatter.format on whole and two-decimal doubles and on a float widened to double.
 */
package shared.lib.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberFormatterTest {

    @Test
    public void writesValuesWithoutTrailingZeros() {
        assertEquals("15", NumberFormatter.format(15));
        assertEquals("16.74", NumberFormatter.format(16.74));
    }

    @Test
    public void writesAFloatReadValueAsTheFloat() {
        // 8.1f widens to 8.100000381469727, yet the float path still writes "8.1".
        assertEquals("8.1", NumberFormatter.format(8.1f));
    }
}
