/*
 * Returns its argument list as the result without evaluating it. Both check stages accept any
 * arguments.
 */
package com.github.dalvarix.lisj.forms.specials;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.forms.Form;

public class Quote extends Form.Base {
  private static final long serialVersionUID = -7817074688838146836L;

  @Override
  public Result applyForm(Context context, Object args) {
    return new Result(args);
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
