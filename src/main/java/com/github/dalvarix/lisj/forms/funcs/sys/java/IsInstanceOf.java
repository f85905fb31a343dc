/*
 * Tests whether a value's runtime class is assignable to a given Class, answering false for a null
 * value without looking at the class argument.
 */
package com.github.dalvarix.lisj.forms.funcs.sys.java;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.forms.Form.Result;
import com.github.dalvarix.lisj.forms.preds.BinomialPredicate;

import static com.github.dalvarix.lisj.core.Kernel.KERNEL;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Tests whether the first argument is an instance of the class given as the second argument.
 */
public class IsInstanceOf extends BinomialPredicate {
  @SuppressWarnings("UnusedDeclaration")
  private static final long serialVersionUID = 5793284792247933434L;

  @Override
  protected Result applyBinominalPredicate(Context context, Object object1, Object object2) {
    if (object1 != null) {
      // The second argument must be a non-null Class; checkNotNull throws before the cast
      // otherwise.
      Class<?> clazz = KERNEL.cast(Class.class, checkNotNull(object2));
      return new Result(clazz.isAssignableFrom(object1.getClass()));
    } else {
      return new Result(false);
    }
  }

  @Override
  public Object checkRuntime(Object object) {
    // Returns the arguments unchanged, so no runtime type check precedes the test.
    return object;
  }
}
