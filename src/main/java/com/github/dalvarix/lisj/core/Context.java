package com.github.dalvarix.lisj.core;

import com.github.dalvarix.lisj.exceptions.SymbolNotFoundException;
import com.github.dalvarix.lisj.forms.Form;
import com.google.common.base.Preconditions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bindings of symbols and the stack of functions being applied.
 */
public class Context {
  private final Map<Symbol, Object> bindings = new HashMap<Symbol, Object>();
  private final Deque<Form>         stack    = new ArrayDeque<Form>();

  /**
   * Binds the symbol, or rebinds it when it is already bound. The value can be null.
   */
  public void bind(Symbol symbol, Object value) {
    this.bindings.put(Preconditions.checkNotNull(symbol), value);
  }

  /**
   * A bound symbol gives its value, even a null one; an unbound one throws.
   */
  public Object lookup(Symbol symbol) {
    if (!this.bindings.containsKey(symbol)) {
      throw new SymbolNotFoundException(symbol.name, null);
    }
    return this.bindings.get(symbol);
  }

  public void push(Form form) {
    this.stack.push(form);
  }

  public Form pop() {
    return this.stack.pop();
  }

  /**
   * A copy of the stack, innermost first.
   */
  public List<Form> getStackTrace() {
    return new ArrayList<Form>(this.stack);
  }
}
