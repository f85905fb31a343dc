/*
 * Multiplies numbers through NumericFunc's widest-type left fold. No arguments yield 1, and one
 * argument x yields 1 * x. Byte and short inputs are multiplied as int, so bytes (100, 100) give
 * 10000 instead of wrapping within a byte.
 */
package com.github.dalvarix.lisj.forms.funcs.math;

import java.math.BigDecimal;

public class Mul extends NumericFunc {
  private static final long serialVersionUID = 8059283467791114034L;

  private static final Number FIRST_VALUE = 1;

  @Override
  protected Number firstValue() {
    return FIRST_VALUE;
  }

  @Override
  protected double calcDouble(double v, double w) {
    return v * w;
  }

  @Override
  protected float calcFloat(float v, float w) {
    return v * w;
  }

  @Override
  protected int calcInt(int v, int w) {
    return v * w;
  }

  @Override
  protected long calcLong(long v, long w) {
    return v * w;
  }

  @Override
  protected int calcShort(int v, short w) {
    return v * w;
  }

  @Override
  protected int calcByte(int v, byte w) {
    return v * w;
  }

  @Override
  protected BigDecimal calcBigDecimal(BigDecimal v, BigDecimal w) {
    return v.multiply(w);
  }

}
