/*
 * Checks add, sub, mul, div, max and min on evaluated arguments: results, result type following
 * the widest argument type, a single argument, which functions accept none, and refusal of
 * non-numbers.
 */
package com.github.dalvarix.lisj.forms.funcs.math;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.forms.Form;
import org.junit.Test;

import java.math.BigDecimal;

import static com.github.dalvarix.lisj.core.Kernel.KERNEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class NumericFuncTest {
  /**
   * Builds (form . args) and evaluates it in a fresh Context.
   */
  private static Object eval(Form form, Object... args) {
    return KERNEL.$eval(new Context(), form.$(args)).value;
  }

  @Test
  public void arithmetic() {
    // Int, long and double together give the Double 6.5.
    assertEquals(6.5, eval(new Add(), 1, 2L, 3.5));
    // Applied left to right: 10 - 3 - 2 = 5.
    assertEquals(5, eval(new Sub(), 10, 3, 2));
    assertEquals(42, eval(new Mul(), 6, 7));
    // Int division truncates: 7 / 2 gives 3.
    assertEquals(3, eval(new Div(), 7, 2));
    // A BigDecimal quotient comes back rounded instead of failing on the non-terminating 1/3.
    assertEquals(new BigDecimal("0.3333333333333333333333333333333333"),
        eval(new Div(), BigDecimal.ONE, new BigDecimal(3)));
    assertEquals(9, eval(new Max(), 3, 9, 4));
    assertEquals(3, eval(new Min(), 3, 9, 4));
  }

  @Test
  public void widensToTheWidestArgumentType() {
    // Two bytes of 100 give the Integer 200, so small types widen to int and do not wrap.
    assertEquals(200, eval(new Add(), (byte) 100, (byte) 100));
    assertEquals(3, eval(new Add(), (short) 1, (short) 2));
    assertEquals(3L, eval(new Add(), 1, 2L));
    assertEquals(3.5f, eval(new Add(), 1, 2.5f));
    // compareTo ignores scale; one BigDecimal argument makes the result a BigDecimal even with a
    // double present.
    assertEquals(0, new BigDecimal("3.5").compareTo((BigDecimal) eval(new Add(), 1, new BigDecimal("0.5"), 2.0)));
  }

  @Test
  public void singleArgumentIsCombinedWithTheStartValue() {
    // Sub of 5 gives -5 and div of 4 gives the int 0.
    assertEquals(-5, eval(new Sub(), 5));
    assertEquals(0, eval(new Div(), 4));
    // Values beyond the int range come back unchanged from min and max.
    assertEquals(new BigDecimal("3000000000"), eval(new Min(), new BigDecimal("3000000000")));
    assertEquals(new BigDecimal("-5000000000"), eval(new Max(), new BigDecimal("-5000000000")));
  }

  @Test
  public void noArgumentGivesTheStartValueWhereAllowed() {
    // Add and mul of nothing give 0 and 1; the other four refuse an empty list with
    // IllegalArgumentException.
    assertEquals(0, eval(new Add()));
    assertEquals(1, eval(new Mul()));
    for (Form refused : new Form[]{new Sub(), new Div(), new Max(), new Min()}) {
      assertThrows(IllegalArgumentException.class, () -> eval(refused));
    }
  }

  @Test
  public void nonNumberIsRefused() {
    // A string among the numbers fails with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> eval(new Add(), 1, "two"));
  }
}
