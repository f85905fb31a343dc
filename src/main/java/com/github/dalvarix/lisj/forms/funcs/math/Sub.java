/*
 * Subtracts each later argument from the first, left to right, in the widest type that NumericFunc
 * picks, so (10, 3, 2) gives 5. A single argument x is computed as 0 - x, which negates it.
 * checkRuntime adds a demand for at least one argument to the parent's null check, and its message
 * shows the offending form.
 */
package com.github.dalvarix.lisj.forms.funcs.math;

import java.math.BigDecimal;

import static com.github.dalvarix.lisj.core.Kernel.KERNEL;

public final class Sub extends NumericFunc {
  private static final long serialVersionUID = 30455154598602132L;

  private static final Number FIRST_VALUE = 0;

  @Override
  protected Number firstValue() {
    return FIRST_VALUE;
  }

  @Override
  protected double calcDouble(double v, double w) {
    return v - w;
  }

  @Override
  protected float calcFloat(float v, float w) {
    return v - w;
  }

  @Override
  protected int calcInt(int v, int w) {
    return v - w;
  }

  @Override
  protected long calcLong(long v, long w) {
    return v - w;
  }

  @Override
  protected int calcShort(int v, short w) {
    return v - w;
  }

  @Override
  protected int calcByte(int v, byte w) {
    return v - w;
  }

  @Override
  protected BigDecimal calcBigDecimal(BigDecimal v, BigDecimal w) {
    return v.subtract(w);
  }

  @Override
  public Object checkRuntime(Object form) {
    super.checkRuntime(form);
    if (KERNEL.$length(form) < 1)
      throw new IllegalArgumentException(tooFewArguments(form));
    return form;
  }

  /**
   * Renders the whole form with KERNEL.$tostr, so the error shows what was actually passed.
   */
  private String tooFewArguments(Object form) {
    return String.format("Too few arguments(%s) are given.", KERNEL.$tostr(form));
  }
}
