/*
 * Turns a double into its shortest decimal text by taking the float or double string form and
 * passing it through BigDecimal.
 */
package shared.lib.ui;

import java.math.BigDecimal;

/**
 * Formats the numbers shown in percent, people and share fields.
 */
public class NumberFormatter {

    /**
     * Returns the shortest plain text of the value, without trailing zeros, so 15 gives "15" and
     * 9.75 gives "9.75". A value that a float holds exactly is written as that float, so a
     * percent read back from a float preference, such as 8.1000004, gives "8.1".
     *
     * @param value the value to format
     * @return the text of the value
     */
    public static String format(double value) {
        // NaN and the infinities have no BigDecimal form, so their Double text is returned as it
        // is.
        if (Double.isNaN(value) || Double.isInfinite(value))
            return Double.toString(value);
        // When the cast to float loses nothing, Float.toString gives the shortest digits that read
        // back as that float. For example, 8.1f widened gives "8.1" here, where Double.toString
        // would give "8.100000381469727".
        String text = ((float) value == value) ? Float.toString((float) value) : Double.toString(value);
        // stripTrailingZeros turns "100.0" into 1E+2, so toPlainString is needed to write it back
        // as "100".
        return new BigDecimal(text).stripTrailingZeros().toPlainString();
    }
}
