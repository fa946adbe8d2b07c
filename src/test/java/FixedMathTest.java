/*
 * Checks the 16.16 fixed-point helpers in FixedMath against exact integers and java.lang.Math,
 * with small tolerances for the approximations.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedMathTest {

	/**
	 * ONE is 1.0 in this 16.16 scale, which is why results are divided by 65536.0 to compare with
	 * doubles; PI is pi in the same scale.
	 */
	private static final int ONE = 65536, PI = 205887;

	@Test
	public void multiplyAndDivideKeepTheSign() {
		assertEquals(3 * ONE, FixedMath.fixedMul(3 * ONE / 2, 2 * ONE));
		assertEquals(-3 * ONE, FixedMath.fixedMul(-3 * ONE / 2, 2 * ONE));
		assertEquals(3 * ONE, FixedMath.fixedMul(-3 * ONE / 2, -2 * ONE));
		assertEquals(-3 * ONE / 2, FixedMath.parseFixed("-1.5"), 8);
		assertEquals(-ONE / 4, FixedMath.fixedDiv(ONE, -4 * ONE));
		assertEquals(ONE / 4, FixedMath.fixedDiv(-ONE, -4 * ONE));
		assertEquals(5 * ONE, FixedMath.toFixed(5));
		// -1.5 parses to -98304, and toInteger must give -2, so it rounds down rather than toward
		// zero.
		assertEquals(-2, FixedMath.toInteger(FixedMath.parseFixed("-1.5")));
	}

	@Test
	public void squareRoot() {
		assertEquals(0, FixedMath.fixedSqrt(0));
		assertEquals(3 * ONE, FixedMath.fixedSqrt(9 * ONE), 2);
		assertEquals(ONE / 2, FixedMath.fixedSqrt(ONE / 4), 2);
	}

	@Test
	public void sineAndCosineOverTheWholeCircle() {
		// PI / 12 truncates to 17157, so the loop visits 49 angles from -2PI to just under 2PI,
		// including angles past one turn each way.
		for (int angle = -2 * PI; angle <= 2 * PI; angle += PI / 12) {
			double radians = angle / 65536.0;
			assertEquals("sin " + radians, Math.sin(radians), FixedMath.fixedSin(angle) / 65536.0, 0.002);
			assertEquals("cos " + radians, Math.cos(radians), FixedMath.fixedCos(angle) / 65536.0, 0.002);
		}
	}

	@Test
	public void arccosineFromMinusOneToOne() {
		// Steps of ONE / 8 give 17 inputs, both ends -1 and 1 included.
		for (int x = -ONE; x <= ONE; x += ONE / 8) {
			assertEquals("acos " + x, Math.acos(x / 65536.0), FixedMath.fixedAcos(x) / 65536.0, 0.002);
		}
	}
}
