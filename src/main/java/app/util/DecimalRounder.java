package app.util;

import java.math.BigDecimal;

/**
 * Rounds double values to a given number of decimal places.
 */

public class DecimalRounder {

  /**
   * Rounds half up through the decimal string form of the value.
   *
   * @param v     any double value to round
   * @param scale number of decimal places to keep
   * @return rounded double value
   */
  public static double roundTo(double v, int scale) {
    double result;
    // NaN and infinities print as "NaN" and "Infinity", which BigDecimal rejects, so they land in
    // the catch.
    try {
      // Going through Double.toString rounds the shortest decimal form, so 2.675 at scale 2 gives
      // 2.68, not the 2.67 its binary value would give.
      result = new BigDecimal(Double.toString(v)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
      if (result == 0.0) result = v * 0.0; //save sign in case of negative zero
    } catch (NumberFormatException e) {
      if (Double.isInfinite(v)) result = v; else result = Double.NaN; //infinity is kept, NaN stays NaN
    }
    return result;
  }
}
