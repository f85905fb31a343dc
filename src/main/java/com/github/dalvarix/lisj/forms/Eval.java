package com.github.dalvarix.lisj.forms;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.core.Kernel;
import com.github.dalvarix.lisj.forms.funcs.BaseFunc;
import com.google.common.base.Preconditions;

/**
 * A class to implement a function to evaluate the first element of a list
 * which is the one and the only parameter given.
 * <p/>
 * Calling (eval X) where the value of X at runtime is '(+ 1 2) will result in
 * evaluating (+ 1 2)(i.e., '(+ 1 2) is evaluated as a LISP S-expr in this
 * example).
 */
public class Eval extends BaseFunc {
  private static final long serialVersionUID = -6700796596065088982L;

  /**
   * The single argument is evaluated once more, so a runtime value '(+ 1 2) is run as (+ 1 2).
   * Only the first element is used.
   */
  @Override
  protected Result applyLast(Context context, Object[] args) {
    return Kernel.KERNEL.$eval(context, Kernel.KERNEL.$car(args));
  }

  @Override
  public Object checkRuntime(Object args) {
    Preconditions.checkArgument(Kernel.KERNEL.$length(args) == 1, FormUtils.msgParameterLengthWrong(name(),
        "==1", args));
    return args;
  }
}
