/*
 * Evaluates each argument in order, keeping their values, and returns the elapsed milliseconds
 * consed onto the array of values. A Throw stops the timing and propagates immediately.
 */
package com.github.dalvarix.lisj.forms.specials;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.core.Kernel;
import com.github.dalvarix.lisj.forms.Form;

/**
 * A 'time' form.
 */
public class Time extends Form.Base {

  @Override
  public Result applyForm(Context context, Object args) {
    long before = System.currentTimeMillis();
    int len = Kernel.KERNEL.$length(args);
    Object[] results = new Object[len];
    for (int i = 0; i < len; i++) {
      Result cur = applyEach(context, Kernel.KERNEL.$get(args, i), Result.Type.Next, Result.Type.Throw);
      if (cur.type == Result.Type.Throw) {
        return cur;
      }
      results[i] = cur.value;
    }
    // The elapsed time covers every evaluation above; e.g. two forms taking about 3 ms and 4 ms
    // put about 7 at the head.
    return new Result(Kernel.KERNEL.$cons(System.currentTimeMillis() - before, results));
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
