/*
 * Runs the body forms after the tag in order and stops at the first Throw. A thrown list whose
 * first element equals the tag's name is caught, and its second element becomes a plain result.
 * Any other Throw propagates unchanged.
 */
package com.github.dalvarix.lisj.forms.specials;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.core.Kernel;
import com.github.dalvarix.lisj.core.Symbol;
import com.github.dalvarix.lisj.forms.Form;

public class Capture extends Form.Base {
  // (capture tag form...): a thrown (tag value) whose tag matches yields value

  @Override
  public Result applyForm(Context context, Object args) {
    int len = Kernel.KERNEL.$length(args);
    Result result = null;
    Symbol tag = (Symbol) Kernel.KERNEL.$get(args, 0);
    for (int i = 1; i < len; i++) {
      result = this.applyEach(context, Kernel.KERNEL.$get(args, i), Result.Type.Next, Result.Type.Throw);
      if (result.type == Result.Type.Throw) {
        // The thrown value is read as a two-element list, as Raise builds it; e.g. a thrown
        // (name-of-tag 5) is caught here and yields 5.
        if (Kernel.KERNEL.$get(result.value, 0).equals(tag.name)) {
          return new Result(Kernel.KERNEL.$get(result.value, 1));
        } else {
          return result;
        }
      }
    }
    // result is still null only when the tag was the sole argument, so no body form ran.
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
