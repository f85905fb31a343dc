/*
 * Gives every function form one evaluation pipeline. applyForm hands the unevaluated argument form
 * to a strategy chosen once per instance from SystemProperties. That strategy evaluates each
 * argument through applyEach, passes the collected values through runtimeChecker and then calls
 * the subclass's applyLast. The ITERATOR strategy walks the form with a kernel iterator into a
 * growing list, and the ARRAY strategy reads it by index up to its length. When stack traces are
 * enabled, the strategy is wrapped so the function sits on the Context stack for the whole call.
 */
package com.github.dalvarix.lisj.forms.funcs;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.core.SystemProperties;
import com.github.dalvarix.lisj.forms.Form;
import com.github.dalvarix.lisj.forms.Form.Result;

import java.util.ArrayList;
import java.util.Iterator;

import static com.github.dalvarix.lisj.core.Kernel.KERNEL;
import static com.google.common.base.Preconditions.checkState;

/**
 * This is a base class of the all function implementations in this library.
 * It implements two different evaluation strategies.
 * Evaluation is always done from left to right and stops at the first
 * argument whose evaluation throws.
 */
public abstract class BaseFunc extends Form.Base {
  /**
   * Chosen in the constructor and final, so changing the system properties later does not affect
   * functions already created.
   */
  private final Apply iteration;
  private static final long serialVersionUID = -5433964838210243390L;

  interface Apply {
    Form.Result applyForm(Context c, BaseFunc func, Object args);

    class StackTrace implements Apply {
      private final Apply apply;

      StackTrace(Apply apply) {
        this.apply = apply;
      }

      @Override
      public Form.Result applyForm(Context c, BaseFunc func, Object args) {
        c.push(func);
        try {
          return apply.applyForm(c, func, args);
        } finally {
          // Pushes and pops must stay balanced: the callee has to leave the stack as it found it.
          // Otherwise checkState throws IllegalStateException from this finally block, and that
          // exception replaces any exception thrown by the call.
          checkState(c.pop() == func);
        }
      }
    }
  }


  enum Iteration implements Apply {
    ITERATOR {
      @Override
      public Result applyForm(Context c, BaseFunc func, Object args) {
        ArrayList<Object> arr = new ArrayList<>(
            4);
        for (Iterator<Object> i = KERNEL.$iterator(args); i.hasNext(); ) {
          // Any result other than Next ends evaluation and is returned unchanged, before applyLast
          // runs.
          Result result = func.applyEach(c, i.next(), Result.Type.Next, Result.Type.Throw);
          if (result.type != Result.Type.Next)
            return result;
          arr.add(result.value);
        }
        // The checker's result is cast to Object[], so check must return an array.
        return func.applyLast(c, (Object[]) func.runtimeChecker.check(func, arr.toArray()));
      }
    },
    ARRAY {
      @Override
      public Result applyForm(Context c, BaseFunc func, Object args) {
        int len = KERNEL.$length(args);
        Object[] evaluatedArgs = new Object[len];
        for (int i = 0; i < len; i++) {
          Result ret = func.applyEach(c, KERNEL.$get(args, i), Result.Type.Next, Result.Type.Throw);
          // A Throw result is returned at once; each Next value is stored at its argument's index.
          if (ret.type == Result.Type.Next) {
            evaluatedArgs[i] = ret.value;
          } else if (ret.type == Result.Type.Throw) {
            return ret;
          }
        }
        return func.applyLast(c, (Object[]) func.runtimeChecker.check(func, evaluatedArgs));
      }
    }
  }

  public BaseFunc() {
    Apply iteration;
    if (SystemProperties.INSTANCE.isIteratorEnabled()) {
      iteration = Iteration.ITERATOR;
    } else {
      iteration = Iteration.ARRAY;
    }
    if (SystemProperties.INSTANCE.isStacktraceEnabled()) {
      this.iteration = new Apply.StackTrace(iteration);
    } else {
      this.iteration = iteration;
    }
  }

  @Override
  public Result applyForm(Context c, Object args) {
    return iteration.applyForm(c, this, args);
  }

  protected abstract Result applyLast(Context c, Object[] evaluatedArgs);

  @Override
  public Object checkBindtime(Object form) {
    return form;
  }
}
