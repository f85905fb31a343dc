/*
 * Repeats while the first argument evaluates to a true value, running the remaining forms in order
 * on each pass. Break in the body ends the loop with its value, and Continue abandons the current
 * pass and re-tests the condition. A Throw from the condition or the body propagates, and a false
 * condition ends the loop with false.
 */
package com.github.dalvarix.lisj.forms.specials;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.core.Kernel;
import com.github.dalvarix.lisj.forms.Form;
import com.github.dalvarix.lisj.forms.FormUtils;
import com.google.common.base.Preconditions;

public class Loop extends Form.Base {
  private static final long serialVersionUID = 1431934849070993256L;

  @Override
  public Result applyForm(Context context, Object args) {
    int len = Kernel.KERNEL.$length(args);
    Result ret = new Result(false);
    Object cond = Kernel.KERNEL.$get(args, 0);
    while (true) {
      // The condition is re-evaluated on every pass, so the body must change what it reads (for
      // instance via assignTo), or the loop never ends.
      Result c = this.applyEach(context, cond, Result.Type.Next, Result.Type.Throw);
      if (c.type == Result.Type.Next) {
        if (FormUtils.isTrue(c.value)) {
          for (int i = 1; i < len; i++) {
            // Unlike the condition, the body accepts every result type, which lets body forms
            // break or continue.
            Result cur = applyEach(context, Kernel.KERNEL.$get(args, i), Result.Type.values());
            if (cur.type == Result.Type.Break) {
              return new Result(cur.value);
            } else if (cur.type == Result.Type.Continue) {
              // This leaves only the for loop, so control returns to the while and the condition
              // is tested again.
              break;
            } else if (cur.type == Result.Type.Throw) {
              return cur;
            }
          }
        } else {
          return ret;
        }
      } else if (c.type == Result.Type.Throw) {
        return c;
      } else {
        assert false;
      }
    }
  }

  @Override
  public Object checkRuntime(Object args) {
    return args;
  }

  @Override
  public Object checkBindtime(Object args) {
    Preconditions.checkArgument(Kernel.KERNEL.$length(args) > 0,
        "params(%s) must be longer than 0 but %d", Kernel.KERNEL.$tostr(args), Kernel.KERNEL.$length(args));
    Object first = Kernel.KERNEL.$get(args, 0);
    // canBeBoolean lets a symbol or predicate stand in for a literal boolean, since its value is
    // only known when it is evaluated.
    Preconditions.checkArgument(FormUtils.canBeBoolean(first),
        "First parameter must be a boolean, a symbol,  or a predicate but '%s'", Kernel.KERNEL.$tostr(first));
    return args;
  }
}
