/*
 * Adds numbers through NumericFunc, which picks the widest argument type and folds left to right
 * with the matching calc method. With no arguments the result is 0, and one argument x gives 0 +
 * x. The int and long sums wrap on overflow, following Java arithmetic.
 */
package com.github.dalvarix.lisj.forms.funcs.math;

import java.math.BigDecimal;

public class Add extends NumericFunc {
  private static final long serialVersionUID = 7188204956641867054L;

  private static final Number FIRST_VALUE = 0;

  @Override
  protected Number firstValue() {
    return FIRST_VALUE;
  }

  @Override
  protected BigDecimal calcBigDecimal(BigDecimal v, BigDecimal w) {
    return v.add(w);
  }

  @Override
  protected double calcDouble(double v, double w) {
    return v + w;
  }

  @Override
  protected float calcFloat(float v, float w) {
    return v + w;
  }

  @Override
  protected long calcLong(long v, long w) {
    return v + w;
  }

  @Override
  protected int calcInt(int v, int w) {
    return v + w;
  }

  @Override
  protected int calcShort(int v, short w) {
    return v + w;
  }

  @Override
  protected int calcByte(int v, byte w) {
    return v + w;
  }
}
