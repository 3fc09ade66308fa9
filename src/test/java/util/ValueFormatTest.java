/*
 * Checks ValueFormat. adjustValue picks, for a value and a rule, how many integer and fraction
 * digits to print. It returns the integer count in the second byte and the fraction count in the
 * low byte. getFormat turns such a pair into a number format. In the adjusted cases shown the two
 * counts add up to five, the sign not counted.
 */
package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ValueFormatTest {

	static String format(float value, int rule) {
		// The digit counts are derived from value and then applied to that same value.
		return ValueFormat.getFormat(ValueFormat.adjustValue(value, rule)).format(value);
	}

	@Test
	public void adjustValueFitsTheDigitsOfTheRule() {
		int rule = 0x50305;
		// 123.456 has three integer digits, leaving two for the fraction: 0x0302, printed
		// "123.46". Rounding 99.9996 to two decimals gives 100.00, also three integer digits, so
		// the same 0x0302 follows.
		assertEquals(0x0302, ValueFormat.adjustValue(123.456f, 0x50505));
		assertEquals("123.46", format(123.456f, 0x50505));
		// rounding carries into a new integer digit
		assertEquals(0x0302, ValueFormat.adjustValue(99.9996f, 0x50505));
		// with no fraction digits left the carry takes none away
		assertEquals(0x0500, ValueFormat.adjustValue(99999.6f, 0x50500));
		// 10 gets 2 + 3 digits, "10.000", and -5 gets 1 + 4, "-5.0000".
		assertEquals("10.000", format(10f, rule));
		assertEquals("-5.0000", format(-5f, rule));
		// Below 1 no integer digit is printed, not even 0, leaving all five digits to the
		// fraction.
		assertEquals(".05000", format(0.05f, rule));
		// above 10^int_f the format of the largest fitting value is kept
		assertEquals("12345.00", format(12345f, rule));
	}

	@Test
	public void getFormatMarksOnlyTheLastIntegerDigit() {
		// Asking for three integer digits still prints 5 without leading zeros. 0x0101 likewise
		// does not cut 1234 to one digit.
		assertEquals("5.00", ValueFormat.getFormat(0x0302).format(5));
		assertEquals(".5000", ValueFormat.getFormat(4).format(0.5));
		assertEquals("1234.6", ValueFormat.getFormat(0x0101).format(1234.56));
		// For the same extent the boolean picks either a leading 0 with three decimals or no 0
		// with four.
		assertEquals("0.050", ValueFormat.getFormat(ValueFormat.calcExtent(0.05f), true).format(0.05));
		assertEquals(".0500", ValueFormat.getFormat(ValueFormat.calcExtent(0.05f), false).format(0.05));
		assertEquals("123.5", ValueFormat.getFormat(ValueFormat.calcExtent(123.46f), false).format(123.46));
	}
}
