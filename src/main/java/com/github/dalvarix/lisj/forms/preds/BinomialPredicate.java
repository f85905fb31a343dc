/*
 * Adapts a predicate to two operands: applyLast receives the evaluated arguments and hands the
 * first and second to applyBinominalPredicate, which subclasses implement.
 */
package com.github.dalvarix.lisj.forms.preds;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.forms.Form.Result;

/**
 * A predicate on the two evaluated arguments.
 */
public abstract class BinomialPredicate extends Predicate {
  private static final long serialVersionUID = -1867316398505364570L;

  @Override
  protected Result applyLast(Context c, Object[] evaluatedArgs) {
    // Only indices 0 and 1 are read; any further evaluated arguments are not looked at.
    return applyBinominalPredicate(c, evaluatedArgs[0], evaluatedArgs[1]);
  }

  protected abstract Result applyBinominalPredicate(Context context, Object object1, Object object2);
}
