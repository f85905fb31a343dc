/*
 * Divides the first argument by each following one, left to right, in the widest type that
 * NumericFunc picks: (8, 2, 2) as ints gives 2. A single argument x becomes 1 / x, so int 4 yields
 * 0 by truncation while 4.0 yields 0.25. Integer and BigDecimal division by zero throw
 * ArithmeticException, whereas float and double give infinity or NaN.
 */
package com.github.dalvarix.lisj.forms.funcs.math;

import java.math.BigDecimal;
import java.math.MathContext;

import static com.github.dalvarix.lisj.core.Kernel.KERNEL;

public class Div extends NumericFunc {
  private static final long serialVersionUID = 6928768884538561677L;

  private static final Number FIRST_VALUE = 1;

  @Override
  protected Number firstValue() {
    return FIRST_VALUE;
  }

  @Override
  protected BigDecimal calcBigDecimal(BigDecimal v, BigDecimal w) {
    // A non-terminating quotient such as 1 / 3 is rounded to 34 digits (DECIMAL128).
    return v.divide(w, MathContext.DECIMAL128);
  }

  @Override
  protected double calcDouble(double v, double w) {
    return v / w;
  }

  @Override
  protected float calcFloat(float v, float w) {
    return v / w;
  }

  @Override
  protected long calcLong(long v, long w) {
    return v / w;
  }

  @Override
  protected int calcInt(int v, int w) {
    return v / w;
  }

  @Override
  protected int calcShort(int v, short w) {
    return v / w;
  }

  @Override
  protected int calcByte(int v, byte w) {
    return v / w;
  }

  @Override
  public Object checkRuntime(Object form) {
    super.checkRuntime(form);
    // Runs the parent's null check first, then rejects an empty argument list.
    if (KERNEL.$length(form) < 1)
      throw new IllegalArgumentException();
    return form;
  }

}
