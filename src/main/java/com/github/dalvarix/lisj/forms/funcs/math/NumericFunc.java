/*
 * Implements the arithmetic folds that the math functions share. applyLast requires every
 * evaluated argument to be one of seven boxed Number classes and keeps the highest rank found in
 * priorities. It then dispatches to the fold for that rank, which converts every argument to that
 * type and combines them left to right with the subclass's calc method. Subclasses supply only
 * these per-type operations and a starting value from firstValue, which handles the zero- and
 * one-argument cases.
 */
package com.github.dalvarix.lisj.forms.funcs.math;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.core.LisjUtils;
import com.github.dalvarix.lisj.forms.Form.Result;
import com.github.dalvarix.lisj.forms.funcs.BaseFunc;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import static com.github.dalvarix.lisj.core.Kernel.KERNEL;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Abstract class for all arithmetical functions.
 * The operation is done in the widest type among the arguments
 * (byte, short, int, long, float, double, BigDecimal in this order).
 * For example, if a <code>double</code> value comes with
 * <code>int</code>'s, they are converted and the operation is done
 * in <code>double</code>(auto-cast). Operations on <code>byte</code> and
 * <code>short</code> values yield <code>int</code> values.
 * <p>
 * An expression without any argument evaluates to the first value of
 * operation. For example, 0 is the first value of add and 1 is that of multi.
 */
public abstract class NumericFunc extends BaseFunc {
  private static final long serialVersionUID = -4320393403606841222L;
  /**
   * Ranks the supported classes from narrowest (1) to widest (7), and the rank also selects the
   * case in applyLast. Lookup uses the exact runtime class, so any other Number type, such as
   * BigInteger, is rejected.
   */
  private static final Map<Class<? extends Number>, Integer> priorities = new HashMap<Class<? extends Number>, Integer>();
  private static final Integer ZERO;

  static {
    priorities.put(Byte.class, 1);
    priorities.put(Short.class, 2);
    priorities.put(Integer.class, 3);
    priorities.put(Long.class, 4);
    priorities.put(Float.class, 5);
    priorities.put(Double.class, 6);
    priorities.put(BigDecimal.class, 7);

    ZERO = 0;
  }

  @Override
  protected Result applyLast(Context c, Object[] evaluatedArgs) {
    Number[] evaluatedNumArgs = new Number[evaluatedArgs.length];
    int i = 0;
    // Starts below every rank. With no arguments it stays 0, and the empty-array branch is taken.
    Integer p = ZERO;
    for (Object a : evaluatedArgs) {
      // A non-null argument that is not a Number is rejected here with IllegalArgumentException.
      checkArgument(a instanceof Number, "Given value %s(%s) isn't a number.", KERNEL.$tostr(a),
          LisjUtils.classNameOf(a));
      Number cur = (Number) a;
      evaluatedNumArgs[i] = cur;
      Integer q = priorities.get(cur.getClass());
      if (q == null)
        throw new IllegalArgumentException(String.format("Unsupported type value (%s) is given.", a.getClass()));
      // Keeps the largest rank seen. For Add, arguments (1, 2.5) give rank 6, so both are folded
      // as double and the result is 3.5.
      if (p.compareTo(q) < 0)
        p = q;
      i++;
    }
    Result ret = null;
    // With two or more arguments, the first argument seeds the fold and the starting value is not
    // used.
    if (evaluatedNumArgs.length >= 2) {
      switch (p) {
        case 1:
          ret = new Result(byteApplyLast(evaluatedNumArgs));
          break;
        case 2:
          ret = new Result(shortApplyLast(evaluatedNumArgs));
          break;
        case 3:
          ret = new Result(intApplyLast(evaluatedNumArgs));
          break;
        case 4:
          ret = new Result(longApplyLast(evaluatedNumArgs));
          break;
        case 5:
          ret = new Result(floatApplyLast(evaluatedNumArgs));
          break;
        case 6:
          ret = new Result(doubleApplyLast(evaluatedNumArgs));
          break;
        case 7:
          ret = new Result(bigDecimalApplyLast(evaluatedNumArgs));
          break;
        default:
          assert false;
      }
    } else if (evaluatedNumArgs.length == 1) {
      // A single argument is combined with the first value of the operation.
      switch (p) {
        case 1:
          // For Sub with the single byte 5, the seed is the byteValue of Integer 0, and 0 - 5
          // gives int -5.
          ret = new Result(byteApplyLast(new Number[]{firstValue().byteValue(), evaluatedNumArgs[0]}));
          break;
        case 2:
          ret = new Result(shortApplyLast(new Number[]{firstValue().shortValue(), evaluatedNumArgs[0]}));
          break;
        case 3:
          ret = new Result(intApplyLast(new Number[]{firstValue().intValue(), evaluatedNumArgs[0]}));
          break;
        case 4:
          ret = new Result(longApplyLast(new Number[]{firstValue().longValue(), evaluatedNumArgs[0]}));
          break;
        case 5:
          ret = new Result(floatApplyLast(new Number[]{firstValue().floatValue(), evaluatedNumArgs[0]}));
          break;
        case 6:
          ret = new Result(doubleApplyLast(new Number[]{firstValue().doubleValue(), evaluatedNumArgs[0]}));
          break;
        case 7:
          // The BigDecimal starting value is the exact value of firstValue().doubleValue().
          ret = new Result(bigDecimalApplyLast(new Number[]{new BigDecimal(firstValue().doubleValue()), evaluatedNumArgs[0]}));
          break;
        default:
          assert false;
      }
    } else {
      // With no arguments, the Number from firstValue is returned as is, for example Integer 0 for
      // Add.
      ret = new Result(firstValue());
    }
    checkNotNull(ret);
    return ret;
  }

  /**
   * Each fold takes the first element, converted to its type, as the running value. It then
   * applies the calc method with each later element converted the same way. applyLast only calls
   * the folds with at least two elements.
   */
  private Number doubleApplyLast(Number[] evaluatedNumArgs) {
    boolean firstTime = true;
    double ret = 0;
    for (Number cur : evaluatedNumArgs) {
      if (firstTime)
        ret = cur.doubleValue();
      else
        ret = calcDouble(ret, cur.doubleValue());
      firstTime = false;
    }
    return ret;
  }

  protected abstract double calcDouble(double v, double w);

  private Number floatApplyLast(Number[] evaluatedNumArgs) {
    boolean firstTime = true;
    float ret = 0;
    for (Number cur : evaluatedNumArgs) {
      if (firstTime)
        ret = cur.floatValue();
      else
        ret = calcFloat(ret, cur.floatValue());
      firstTime = false;
    }
    return ret;
  }

  protected abstract float calcFloat(float v, float w);

  private Number intApplyLast(Number[] evaluatedNumArgs) {
    boolean firstTime = true;
    int ret = 0;
    for (Number cur : evaluatedNumArgs) {
      if (firstTime)
        ret = cur.intValue();
      else
        ret = calcInt(ret, cur.intValue());
      firstTime = false;
    }
    return ret;
  }

  protected abstract int calcInt(int v, int w);

  private Number longApplyLast(Number[] evaluatedNumArgs) {
    boolean firstTime = true;
    long ret = 0;
    for (Number cur : evaluatedNumArgs) {
      if (firstTime)
        ret = cur.longValue();
      else
        ret = calcLong(ret, cur.longValue());
      firstTime = false;
    }
    return ret;
  }

  protected abstract long calcLong(long v, long w);

  /**
   * Converting to short is exact here, because this fold runs only when every argument is a Byte
   * or Short. The accumulator is an int, so results can exceed the short range.
   */
  private Number shortApplyLast(Number[] evaluatedNumArgs) {
    boolean firstTime = true;
    int ret = 0;
    for (Number cur : evaluatedNumArgs) {
      if (firstTime)
        ret = cur.shortValue();
      else
        ret = calcShort(ret, cur.shortValue());
      firstTime = false;
    }
    return ret;
  }

  protected abstract int calcShort(int v, short w);

  /**
   * Runs only when every argument is a Byte, so byteValue loses nothing. The int accumulator lets
   * sums such as 127 + 1 reach 128.
   */
  private Number byteApplyLast(Number[] evaluatedNumArgs) {
    boolean firstTime = true;
    int ret = 0;
    for (Number cur : evaluatedNumArgs) {
      if (firstTime)
        ret = cur.byteValue();
      else
        ret = calcByte(ret, cur.byteValue());
      firstTime = false;
    }
    return ret;
  }

  protected abstract int calcByte(int v, byte w);

  /**
   * KERNEL.$num turns each Number into a BigDecimal before calcBigDecimal combines them.
   */
  private BigDecimal bigDecimalApplyLast(Number[] evaluatedArgs) {
    boolean firstTime = true;
    BigDecimal ret = null;
    for (Number cur : evaluatedArgs) {
      if (firstTime)
        ret = KERNEL.$num(cur);
      else
        ret = calcBigDecimal(ret, KERNEL.$num(cur));
      firstTime = false;
    }
    return ret;
  }

  protected abstract BigDecimal calcBigDecimal(BigDecimal v, BigDecimal w);

  /**
   * Starting value for calls with fewer than two arguments. Each primitive accessor seeds the fold
   * of its rank, and doubleValue also seeds the BigDecimal case.
   */
  protected abstract Number firstValue();

  @Override
  public Object checkRuntime(Object form) {
    // A null element anywhere in the form fails with NullPointerException. Subclasses call this
    // before their own length checks.
    int len = KERNEL.$length(form);
    for (int i = 0; i < len; i++)
      checkNotNull(KERNEL.$get(form, i));
    return form;
  }

}
