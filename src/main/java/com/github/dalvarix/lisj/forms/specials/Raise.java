/*
 * Builds a Throw result from the arguments given to applyLast, expected to be a tag and a value,
 * together with the context's stack trace. Capture compares the first element with its tag and
 * returns the second. checkRuntime demands exactly two arguments.
 */
package com.github.dalvarix.lisj.forms.specials;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.core.Kernel;
import com.github.dalvarix.lisj.forms.Form;
import com.github.dalvarix.lisj.forms.funcs.BaseFunc;
import com.google.common.base.Preconditions;

/**
 * A 'raise' form.
 * 
 * (raise tag value)
 */
public class Raise extends BaseFunc {

  @Override
  protected Form.Result applyLast(Context context, Object[] args) {
    return new Form.Result(Form.Result.Type.Throw, args, context.getStackTrace());
  }

  @Override
  public Object checkRuntime(Object args) {
    Preconditions.checkArgument(Kernel.KERNEL.$length(args) == 2);
    return args;
  }

}
