/*
 * Prints the second evaluated argument to the PrintStream given as the first argument, and returns
 * the printed value. checkRuntime demands exactly two parameters with a non-null first one.
 */
package com.github.dalvarix.lisj.forms.funcs.io;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.forms.Form.Result;
import com.github.dalvarix.lisj.forms.funcs.BaseFunc;

import java.io.PrintStream;

import static com.github.dalvarix.lisj.core.Kernel.KERNEL;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

public class Print extends BaseFunc {
  private static final long serialVersionUID = -2851340410686011195L;

  @Override
  protected Result applyLast(Context c, Object[] evaluatedArgs) {
    PrintStream pw = KERNEL.cast(PrintStream.class,
        checkNotNull(evaluatedArgs[0]));
    // A null value fails here with NullPointerException before anything is printed.
    Object v = checkNotNull(evaluatedArgs[1]);
    pw.print(v);
    return new Result(v);
  }

  @Override
  public Object checkRuntime(Object form) {
    checkArgument(KERNEL.$length(form) == 2,
        "2 parameters must be given.");
    checkNotNull(KERNEL.$get(form, 0));
    return form;
  }

}
