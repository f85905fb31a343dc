/*
 * Unchecked error for symbols that could not be found; getSymbolNames returns the names as given,
 * while the message wraps them in a fixed sentence.
 */
package com.github.dalvarix.lisj.exceptions;

public class SymbolNotFoundException extends LisjException {
  private static final long serialVersionUID = 7113721808558087053L;
  private final String symbolNames;

  public SymbolNotFoundException(String symbolNames, Throwable t) {
    super(formatSymbolNames(symbolNames), t);
    this.symbolNames = symbolNames;
  }

  private static String formatSymbolNames(String symbolNames) {
    return String.format("The symbol(s) '%s' weren't found.", symbolNames);
  }

  public String getSymbolNames() {
    return this.symbolNames;
  }
}
