/**
 * Q16.16 fixed-point math functions.
 */
public abstract class FixedMath {

  /**
   * Converts an integer to fixed-point representation.
   */
  public static int toFixed(final int value) {
    // Moves the integer into the upper 16 bits, so 3 becomes 196608; values outside -32768..32767
    // overflow.
    return value << 16;
  }

  /**
   * Parses a decimal string into Q16.16 fixed-point.
   */
  public static int parseFixed(final String value) {
    // The sign is skipped here and applied only after the magnitude is built, so "-1.5" is the
    // negation of "1.5".
    int start = 0;
    if (value.charAt(0) == '-') {
      start = 1;
    }

    int point = value.indexOf('.');
    String fraction;
    if (point >= 0) {
      fraction = value.substring(point + 1, value.length());
      // The fraction is padded or cut to exactly four digits so it counts ten-thousandths, e.g.
      // ".5" becomes 5000.
      while (fraction.length() < 4) {
        fraction = fraction + '0';
      }

      if (fraction.length() > 4) {
        fraction = fraction.substring(0, 4);
      }
    } else {
      // With no point the whole string is the integer part, and "-1" makes the fraction term
      // (−1+1)<<16 come to zero.
      fraction = "-1";
      point = value.length();
    }

    int result = 0;
    if (start != point) {
      result = Integer.parseInt(value.substring(start, point));
    }

    // The +1 binds before the shift, so the fraction term is (f+1)·65536/10000; for "1.5" that is
    // 32774 plus 65536, giving 98310.
    result = (result << 16) + (Integer.parseInt(fraction) + 1 << 16) / 10000;
    if (start == 1) {
      result = -result;
    }

    return result;
  }

  /**
   * Converts a Q16.16 fixed-point value back to integer.
   */
  public static int toInteger(int value) {
    return value >> 16;
  }

  /**
   * Fixed-point multiplication (Q16.16).
   */
  public static int fixedMul(final int value1, final int value2) {
    // Magnitudes are multiplied as a long so the product cannot overflow before the shift back by
    // 16; e.g. 131072×98304>>16 = 196608. In the negative case the negated product is shifted,
    // rounding toward negative infinity.
    boolean negative = (value1 < 0 && value2 > 0) || (value1 > 0 && value2 < 0);
    int magnitude1 = value1;
    int magnitude2 = value2;
    if (value1 < 0) {
      magnitude1 = -value1;
    }

    if (value2 < 0) {
      magnitude2 = -value2;
    }

    if (negative) {
      return (int) (-((long) magnitude1 * magnitude2) >> 16);
    } else {
      return (int) ((long) magnitude1 * magnitude2 >> 16);
    }
  }

  /**
   * Fixed-point division (Q16.16).
   */
  public static int fixedDiv(final int dividend, int divisor) {
    // The dividend is widened and shifted up 16 bits before dividing to keep the fraction, e.g.
    // (65536<<16)/262144 = 16384; a zero divisor throws ArithmeticException.
    boolean negative = (dividend < 0 && divisor > 0) || (dividend > 0 && divisor < 0);
    int magnitude1 = dividend;
    int magnitude2 = divisor;
    if (dividend < 0) {
      magnitude1 = -dividend;
    }

    if (divisor < 0) {
      magnitude2 = -divisor;
    }

    if (negative) {
      return (int) -(((long) magnitude1 << 16) / magnitude2);
    } else {
      return (int) (((long) magnitude1 << 16) / magnitude2);
    }
  }

  /**
   * Fixed-point square root (Q16.16).
   */
  public static int fixedSqrt(final int value) {
    // Newton's iteration root = (root + value/root)/2 starts from (value+0x10000)/2 and stops
    // after 16 steps or when a step leaves root unchanged; for 262144 it goes 163840, then about
    // 134348, nearing 131072.
    if (value == 0) {
      return 0;
    }
    int previous = 0;
    int root = value + 0x10000 >> 1;
    int step = 0;
    while (step < 16 && previous != root) {
      previous = root;
      root += fixedDiv(value, root);
      root >>= 1;
      step++;
    }

    return root;
  }

  /**
   * Fixed-point sine of an angle in radians, by polynomial approximation.
   */
  public static int fixedSin(final int value) {
    // radians to degrees, then folded into the range -90..90
    int degrees = fixedMul(value, fixedDiv(11796480, 205887));
    // Java's % keeps the dividend's sign, so a negative remainder is shifted up into 0..23592960.
    int turn = degrees % 23592960;
    int angle;
    if (turn < 0) {
      angle = 23592960 + turn;
    } else {
      angle = turn;
    }

    // The middle band is reflected and the top band is moved below zero, so the polynomial sees
    // only values around zero.
    if (angle >= 5898240 && angle < 17694720) {
      angle = 11796480 - angle;
    } else if (angle >= 17694720 && angle < 23592960) {
      angle = -(23592960 - angle);
    }

    // The odd polynomial is evaluated in Horner form on the square, then multiplied once by the
    // scaled angle.
    angle /= 90;
    int square = fixedMul(angle, angle);
    int sum = fixedMul(-286, square);
    sum = fixedMul(sum + 5209, square);
    sum = fixedMul(sum - 42331, square);
    return fixedMul(sum + 102943, angle);
  }

  /**
   * Fixed-point arcsine approximation.
   */
  public static int fixedAsin(final int value) {
    // Both branches evaluate the same expression on the magnitude and the negative branch only
    // negates it, so the result is odd in the input.
    boolean negative = value < 0;
    int magnitude = value;
    if (value < 0) {
      magnitude = -value;
    }

    int angle;
    if (negative) {
      angle = -(102943 - fixedMul(fixedSqrt(0x10000 - magnitude), fixedMul(fixedMul(fixedMul(fixedMul(566, magnitude) - 2343, magnitude) + 5548, magnitude) - 14032, magnitude) + 102943));
    } else {
      angle = 102943 - fixedMul(fixedSqrt(0x10000 - magnitude), fixedMul(fixedMul(fixedMul(fixedMul(566, magnitude) - 2343, magnitude) + 5548, magnitude) - 14032, magnitude) + 102943);
    }

    return angle;
  }

  /**
   * Fixed-point cosine, as the sine of the complementary angle.
   */
  public static int fixedCos(final int value) {
    return fixedSin(102943 - value);
  }

  /**
   * Fixed-point arccosine, as the complement of {@link #fixedAsin}.
   */
  public static int fixedAcos(final int value) {
    return 102943 - fixedAsin(value);
  }
}
