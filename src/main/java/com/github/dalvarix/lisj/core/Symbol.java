package com.github.dalvarix.lisj.core;

import com.google.common.base.Preconditions;

/**
 * A name looked up in a Context. Symbols with the same name are equal, so any instance of a name
 * finds what another instance of it bound.
 */
public class Symbol {
  public final String name;

  public Symbol(String name) {
    this.name = Preconditions.checkNotNull(name);
  }

  @Override
  public boolean equals(Object another) {
    return another instanceof Symbol && this.name.equals(((Symbol) another).name);
  }

  @Override
  public int hashCode() {
    return this.name.hashCode();
  }

  @Override
  public String toString() {
    return this.name;
  }
}
