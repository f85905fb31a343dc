/*
 * Evaluates the first argument as a test and, if it is true, evaluates the second argument and
 * reports its value as a Break. Cond relies on that Break to stop at the first matching clause. A
 * false test returns a shared false result, and a Throw from either step propagates. Arguments
 * beyond the second pass the count check but are never evaluated.
 */
package com.github.dalvarix.lisj.forms.specials;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.core.Kernel;
import com.github.dalvarix.lisj.forms.Form;
import com.github.dalvarix.lisj.forms.FormUtils;
import com.google.common.base.Preconditions;

public class When extends Form.Base {
  private static final long serialVersionUID = 2600006689489802965L;
  /**
   * A single instance is shared by every When and returned for each failed test.
   */
  private static final Result notMatched = new Result(false);

  @Override
  public Result applyForm(Context context, Object args) {
    Result first = this.applyEach(context, Kernel.KERNEL.$get(args, 0), Result.Type.Next, Result.Type.Throw);
    if (first.type == Result.Type.Next) {
      if (FormUtils.isTrue(first.value)) {
        Result result = applyEach(context, Kernel.KERNEL.$get(args, 1), Result.Type.Next, Result.Type.Throw);
        if (result.type == Result.Type.Next) {
          // Break rather than Next tells Cond that this clause matched, so Cond returns this value
          // and skips the remaining clauses.
          return new Result(Result.Type.Break, result.value);
        } else if (result.type == Result.Type.Throw) {
          return result;
        } else {
          assert false;
        }
      }
    } else if (first.type == Result.Type.Throw) {
      return first;
    } else {
      assert false;
    }
    return notMatched;
  }

  @Override
  public Object checkRuntime(Object args) {
    if (Kernel.KERNEL.$length(args) < 2) {
      throw new IllegalArgumentException();
    }
    Object first = Kernel.KERNEL.$get(args, 0);
    Preconditions.checkNotNull(first);
    // At run time the test must already be a Boolean, while the bind-time check also accepts
    // symbols and predicates through canBeBoolean.
    Preconditions.checkArgument(first instanceof Boolean);
    return args;
  }

  @Override
  public Object checkBindtime(Object args) {
    // For example, (when true) fails here, while (when true 1 2) passes.
    Preconditions.checkArgument(Kernel.KERNEL.$length(args) >= 2, "At least 2 arguments are required.: %s", Kernel.KERNEL.$tostr(args));
    Object first = Kernel.KERNEL.$get(args, 0);
    Preconditions.checkNotNull(first);
    Preconditions.checkArgument(FormUtils.canBeBoolean(first));
    return args;
  }

}
