/**
 * Q16.16 fixed-point math functions.
 */
public abstract class FixedMath {

  /**
   * Converts an integer to fixed-point representation.
   */
  public static int toFixed(final int value) {
    return value << 16;
  }

  /**
   * Parses a decimal string into Q16.16 fixed-point.
   */
  public static int parseFixed(final String value) {
    int i = 0;
    if (value.charAt(0) == '-') {
      i = 1;
    }

    int j = value.indexOf('.');
    String s;
    if (j >= 0) {
      s = value.substring(j + 1, value.length());
      while (s.length() < 4) {
        s = s + '0';
      }

      if (s.length() > 4) {
        s = s.substring(0, 4);
      }
    } else {
      s = "-1";
      j = value.length();
    }

    int l = 0;
    if (i != j) {
      l = Integer.parseInt(value.substring(i, j));
    }

    l = (l << 16) + (Integer.parseInt(s) + 1 << 16) / 10000;
    if (i == 1) {
      l = -l;
    }

    return l;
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
    boolean flag = (value1 < 0 && value2 > 0) || (value1 > 0 && value2 < 0);
    int result = value1;
    int temp = value2;
    if (value1 < 0) {
      result = -value1;
    }

    if (value2 < 0) {
      temp = -value2;
    }

    if (flag) {
      return (int) (-((long) result * (long) temp) >> 16);
    } else {
      return (int) ((long) result * (long) temp >> 16);
    }
  }

  /**
   * Fixed-point division (Q16.16).
   */
  public static int fixedDiv(final int dividend, int divisor) {
    boolean flag = (dividend < 0 && divisor > 0) || (dividend > 0 && divisor < 0);
    int result = dividend;
    int temp = divisor;
    if (dividend < 0) {
      result = -dividend;
    }

    if (divisor < 0) {
      temp = -divisor;
    }

    if (flag) {
      return (int) -(((long) result << 16) / (long) temp);
    } else {
      return (int) (((long) result << 16) / (long) temp);
    }
  }

  /**
   * Fixed-point square root (Q16.16).
   */
  public static int fixedSqrt(final int value) {
    if (value == 0) {
      return 0;
    }
    int j = 0;
    int k = value + 0x10000 >> 1;
    int l = 0;
    while (l < 16 && j != k) {
      j = k;
      k += fixedDiv(value, k);
      k >>= 1;
      l++;
    }

    return k;
  }

  /**
   * Fixed-point sine of an angle in radians, by polynomial approximation.
   */
  public static int fixedSin(final int value) {
    // radians to degrees, then folded into the range -90..90
    int i1 = fixedMul(value, fixedDiv(11796480, 205887));
    int j = i1 % 23592960;
    int k;
    if (j < 0) {
      k = 23592960 + j;
    } else {
      k = j;
    }

    if (k >= 5898240 && k < 17694720) {
      k = 11796480 - k;
    } else if (k >= 17694720 && k < 23592960) {
      k = -(23592960 - k);
    }

    k /= 90;
    int l = fixedMul(k, k);
    int i2 = fixedMul(-286, l);
    i2 = fixedMul(i2 + 5209, l);
    i2 = fixedMul(i2 - 42331, l);
    return fixedMul(i2 + 102943, k);
  }

  /**
   * Fixed-point arcsine approximation.
   */
  public static int cos(final int value) {
    boolean flag = value < 0;
    int i1 = value;
    if (value < 0) {
      i1 = -value;
    }

    int j1;
    if (flag) {
      j1 = -(102943 - fixedMul(fixedSqrt(0x10000 - i1), fixedMul(fixedMul(fixedMul(fixedMul(566, i1) - 2343, i1) + 5548, i1) - 14032, i1) + 102943));
    } else {
      j1 = 102943 - fixedMul(fixedSqrt(0x10000 - i1), fixedMul(fixedMul(fixedMul(fixedMul(566, i1) - 2343, i1) + 5548, i1) - 14032, i1) + 102943);
    }

    return j1;
  }

  /**
   * Fixed-point cosine, as the sine of the complementary angle.
   */
  public static int fixedCos(final int value) {
    return fixedSin(102943 - value);
  }

  /**
   * Fixed-point arccosine, as the complement of {@link #cos}.
   */
  public static int fixedAcos(final int value) {
    return 102943 - cos(value);
  }
}
