/*
 * Evaluates the second argument and binds its value in the context under a symbol named by the
 * first argument, which must be a string. A Throw result passes through without any binding.
 * checkRuntime requires exactly two arguments with a string first, while checkBindtime accepts
 * anything.
 */
package com.github.dalvarix.lisj.forms.specials;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.core.Kernel;
import com.github.dalvarix.lisj.core.Symbol;
import com.github.dalvarix.lisj.forms.Form;
import com.github.dalvarix.lisj.forms.FormUtils;

/**
 * assignTo
 * [mandatory:string] [mandatory:object] -> object
 */
public class AssignTo extends Form.Base {
  @Override
  public Result applyForm(Context context, Object args) {
    final String symbolName = (String) Kernel.KERNEL.$get(args, 0);
    // applyEach is asked only for Next or Throw, so any other result type falls through to the
    // IllegalStateException below.
    Result result = applyEach(context, Kernel.KERNEL.$get(args, 1), Result.Type.Next, Result.Type.Throw);
    if (result.type == Result.Type.Throw) {
      return result;
    }
    if (result.type == Result.Type.Next) {
      // The bound value is also the form's result, so (assignTo "x" 3) binds x and yields 3.
      context.bind(new Symbol(symbolName), result.value);
      return result;
    }
    throw new IllegalStateException();
  }

  @Override
  public Object checkRuntime(Object args) {
    if (Kernel.KERNEL.$length(args) != 2) {
      throw new IllegalArgumentException(FormUtils.msgParameterLengthWrong(name(), 2, args));
    }
    if (!((Kernel.KERNEL.$get(args, 0) instanceof String))) {
      throw new IllegalArgumentException("The first parameter must be a string but not: " + Kernel.KERNEL.$get(args, 0));
    }
    return args;
  }

  @Override
  public Object checkBindtime(Object args) {
    return args;
  }
}
