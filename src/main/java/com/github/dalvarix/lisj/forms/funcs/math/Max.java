package com.github.dalvarix.lisj.forms.funcs.math;

import com.github.dalvarix.lisj.forms.FormUtils;

import java.math.BigDecimal;

import static com.github.dalvarix.lisj.core.Kernel.KERNEL;

public class Max extends NumericFunc {
  private static final long serialVersionUID = -6108102372362412436L;

  /**
   * The lowest starting value per type, so max(start, x) returns x for a single argument. Float
   * uses negative infinity; double uses the most negative finite value, as it also seeds the
   * BigDecimal start, which cannot hold an infinity.
   */
  private static final Number FIRST_VALUE = new Number() {
    public byte byteValue() {
      return Byte.MIN_VALUE;
    }

    public short shortValue() {
      return Short.MIN_VALUE;
    }

    public int intValue() {
      return Integer.MIN_VALUE;
    }

    public long longValue() {
      return Long.MIN_VALUE;
    }

    public float floatValue() {
      return Float.NEGATIVE_INFINITY;
    }

    public double doubleValue() {
      return -Double.MAX_VALUE;
    }
  };

  @Override
  protected Number firstValue() {
    return FIRST_VALUE;
  }

  @Override
  protected double calcDouble(double v, double w) {
    // With NaN, v > w is false, so the result depends on where the NaN sits.
    return v > w ? v : w;
  }

  @Override
  protected float calcFloat(float v, float w) {
    return v > w ? v : w;
  }

  @Override
  protected int calcInt(int v, int w) {
    return v > w ? v : w;
  }

  @Override
  protected long calcLong(long v, long w) {
    return v > w ? v : w;
  }

  @Override
  protected int calcShort(int v, short w) {
    return v > w ? v : w;
  }

  @Override
  protected int calcByte(int v, byte w) {
    return v > w ? v : w;
  }

  @Override
  protected BigDecimal calcBigDecimal(BigDecimal v, BigDecimal w) {
    // compareTo ignores scale, so on a tie such as 2.0 against 2.00 the later argument w is kept.
    return v.compareTo(w) > 0 ? v : w;
  }

  @Override
  public Object checkRuntime(Object form) {
    super.checkRuntime(form);
    // At least one argument is required, so the starting value itself is never returned as a
    // result.
    if (KERNEL.$length(form) < 1)
      throw new IllegalArgumentException(FormUtils.msgParameterLengthWrong(name(),
          ">=1", form));
    return form;
  }

}
