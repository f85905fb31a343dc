package com.github.dalvarix.lisj.forms.preds;

import com.github.dalvarix.lisj.forms.funcs.BaseFunc;

/**
 * A function that yields a Boolean, so a list headed by one is a valid 'when' or 'loop' test.
 */
public abstract class Predicate extends BaseFunc {
  private static final long serialVersionUID = 3482095207412907151L;
}
