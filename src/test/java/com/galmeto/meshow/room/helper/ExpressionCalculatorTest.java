/*
 * Checks the room chat calculator through its two static calls: isExpression decides whether chat
 * text counts as a sum, and evaluate returns the answer as text with two decimals.
 */
package com.galmeto.meshow.room.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The room chat's calculator command: which text counts as a sum, and what it answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpressionCalculatorTest {

    @Test
    public void chatSumHonoursPrecedenceBracketsAndFractions() throws Exception {
        assertTrue(ExpressionCalculator.isExpression("2*(3+4)="));
        assertFalse(ExpressionCalculator.isExpression("12"));
        // Multiplication and division bind before addition and subtraction: 2+3*4 gives 14.00, not
        // 20.00, and 8-6/2 gives 8-3 = 5.00.
        assertEquals("14.00", ExpressionCalculator.evaluate("2+3*4="));
        assertEquals("5.00", ExpressionCalculator.evaluate("8-6/2="));
        assertEquals("14.00", ExpressionCalculator.evaluate("2*(3+4)="));
        // The closing "=" is optional for evaluate, and 10/3 = 3.333… shows as "3.33".
        assertEquals("3.33", ExpressionCalculator.evaluate("10/3"));
        assertEquals("3.00", ExpressionCalculator.evaluate("1.5*2="));
    }

    @Test
    public void zeroIsAnOperandLikeAnyOther() throws Exception {
        // Zero as either operand still gives a normal answer: 5*0 gives "0.00" and 0+7 gives
        // "7.00".
        assertEquals("0.00", ExpressionCalculator.evaluate("5*0="));
        assertEquals("7.00", ExpressionCalculator.evaluate("0+7="));
    }
}
