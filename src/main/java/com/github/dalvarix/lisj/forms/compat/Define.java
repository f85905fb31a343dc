package com.github.dalvarix.lisj.forms.compat;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.core.Kernel;
import com.github.dalvarix.lisj.core.Symbol;
import com.github.dalvarix.lisj.forms.Form;
import com.github.dalvarix.lisj.forms.FormUtils;

/**
 * A class to implement 'define' function.
 * <pre>
 *   (define A B)
 * </pre>
 * evaluates B and stores its value to A, which must
 * be a <code>Symbol</code> object. If the symbol is already bound to some
 * value, it will be updated.
 */
@Deprecated
public class Define extends Form.Base {
  private static final long serialVersionUID = 4109334578076480349L;

  @Override
  public Form.Result applyForm(Context context, Object args) {
    // check() guarantees the first element is a Symbol only while args or params checks are
    // enabled.
    Symbol symbol = (Symbol) (Kernel.KERNEL.$get(args, 0));
    // Only Next and Throw are accepted. A Throw result is returned unchanged and nothing is bound.
    Result result = applyEach(context, Kernel.KERNEL.$get(args, 1), Result.Type.Next,
        Result.Type.Throw);
    if (result.type == Result.Type.Throw)
      return result;
    else if (result.type == Result.Type.Next) {
      context.bind(symbol, result.value);
      return result;
    }
    // Reachable only when args checks are disabled and evaluation yields Break or Continue.
    throw new IllegalStateException();
  }

  @Override
  public Object checkRuntime(Object args) {
    return check(args);
  }

  /**
   * Shared by the bindtime and runtime checks. It requires exactly two elements, the first of them
   * a Symbol.
   */
  private Object check(Object in) {
    if (Kernel.KERNEL.$length(in) != 2) {
      throw new IllegalArgumentException(FormUtils.msgParameterLengthWrong(name(),
          2, in));
    }
    if (!(Kernel.KERNEL.$get(in, 0) instanceof Symbol)) {
      throw new IllegalArgumentException(
          "The first parameter must be a symbol but not: " + Kernel.KERNEL.$get(in, 0));
    }
    return in;
  }

  @Override
  public Object checkBindtime(Object args) {
    return check(args);
  }

}
