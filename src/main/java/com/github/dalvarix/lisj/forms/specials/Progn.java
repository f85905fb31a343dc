/*
 * Evaluates its arguments in order and returns the last result, stopping early on a Throw. With no
 * arguments the result is null, and neither check stage rejects anything.
 */
package com.github.dalvarix.lisj.forms.specials;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.core.Kernel;
import com.github.dalvarix.lisj.forms.Form;

public class Progn extends Form.Base {
  private static final long serialVersionUID = 1012273507783010986L;

  @Override
  public Result applyForm(Context context, Object args) {
    int len = Kernel.KERNEL.$length(args);
    Result result = null;
    for (int i = 0; i < len; i++) {
      result = applyEach(context, Kernel.KERNEL.$get(args, i), Result.Type.Next, Result.Type.Throw);
      if (result.type == Result.Type.Throw) {
        return result;
      }
    }
    // result stays null only when len is 0.
    if (result == null) {
      result = new Result(null);
    }
    return result;
  }

  @Override
  public Object checkRuntime(Object args) {
    return args;
  }

  @Override
  public Object checkBindtime(Object args) {
    return args;
  }
}
