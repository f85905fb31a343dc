/*
 * Tries each clause in order, where every clause must be a list headed by a When form. A matching
 * When reports Break, and cond turns that into an ordinary result carrying the branch's value.
 * Bind-time and run-time checks are identical: there must be at least one clause, and each must be
 * a non-atom whose car is a When instance.
 */
package com.github.dalvarix.lisj.forms.specials;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.core.Kernel;
import com.github.dalvarix.lisj.forms.Form;
import com.google.common.base.Preconditions;

public class Cond extends Form.Base {
  private static final long serialVersionUID = -7534444891858202067L;

  @Override
  public Object checkRuntime(Object args) {
    int len = Kernel.KERNEL.$length(args);
    Preconditions.checkArgument(len > 0);
    for (int i = 0; i < len; i++) {
      Object o = Kernel.KERNEL.$get(args, i);
      Preconditions.checkArgument(!Kernel.KERNEL.$atom(o) && Kernel.KERNEL.$car(o) instanceof When,
          "'%s' isn't a 'when' clause.", Kernel.KERNEL.$tostr(o));
    }
    return args;
  }

  @Override
  public Object checkBindtime(Object args) {
    int len = Kernel.KERNEL.$length(args);
    Preconditions.checkArgument(len > 0);
    for (int i = 0; i < len; i++) {
      Object o = Kernel.KERNEL.$get(args, i);
      Preconditions.checkArgument(!Kernel.KERNEL.$atom(o) && Kernel.KERNEL.$car(o) instanceof When,
          "'%s' isn't a 'when' clause.", Kernel.KERNEL.$tostr(o));
    }
    return args;
  }

  @Override
  public Result applyForm(Context context, Object args) {
    int len = Kernel.KERNEL.$length(args);
    for (int i = 0; i < len; i++) {
      // Break is how a matching When signals success, and Next means no match, so the loop moves
      // to the next clause.
      Result result = applyEach(context, Kernel.KERNEL.$get(args, i), Result.Type.Throw, Result.Type.Next, Result.Type.Break);
      if (result.type == Result.Type.Break) {
        return new Result(result.value);
      }
      if (result.type == Result.Type.Throw) {
        return result;
      }
    }
    // No clause matched and none threw, so the result is false.
    return new Result(false);
  }

}
