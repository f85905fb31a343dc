/*
 * Builds the error-message strings that forms put in their exceptions, and offers small boolean
 * tests on values. The message builders format the form name together with the offending values,
 * using Kernel's $length and $tostr for argument lists. isTrue, isBoolean and canBeBoolean
 * classify a value as a Boolean, or as a symbol or list that might yield one.
 */
package com.github.dalvarix.lisj.forms;

import com.github.dalvarix.lisj.core.Kernel;
import com.github.dalvarix.lisj.core.Symbol;
import com.github.dalvarix.lisj.forms.preds.Predicate;

public class FormUtils {
  /**
   * Private constructor; the class is used only through its static members.
   */
  private FormUtils() {
  }

  /**
   * @param args           Parameters or arguments given to the function described by
   *                       {@code formName} parameter. Can be null
   */
  public static String msgParameterLengthWrong(String formName,
                                               Object expectedLength, Object args) {
    // Example: ("if", "==3", a two-element list) yields "if:The number of arguments must be ==3,
    // but was 2." followed by the args text.
    return String.format(
        "%s:The number of arguments must be %s, but was %s. (args='%s')",
        formName, expectedLength, Kernel.KERNEL.$length(args), Kernel.KERNEL.$tostr(args));
  }

  public static String msgFirstParameterTypeMismatch(String formName,
      Object param) {
    return String.format(
        "%s:The first parameter must be evaluated a boolean value, but '%s'(%s)",
        formName, param, param != null ? param.getClass() : null);
  }

  public static String msgFirstParameterIsNull(String formName, Object args) {
    return String
        .format("%s:The first parameter cannot be null. (args=%s)", formName,
            Kernel.KERNEL.$tostr(args));
  }

  public static String msgReturnedTypeMismatch(String formName,
                                               Class<?> expectedType, Object actualValue) {
    return String.format(
        "%s:'%s' class value was expected, but '%s'(%s) was returned",
        formName, expectedType.getName(), actualValue,
        (actualValue == null) ? null : actualValue.getClass().getName());
  }

  public static String msgTypeIncompatible(String formName,
      Comparable<?> lhs, Comparable<?> rhs) {
    // lhs and rhs must not be null, since their classes are printed.
    return String.format(
        "%s:Object '%s'(%s) and '%s'(%s) couldn't be compared each other.",
        formName, lhs, lhs.getClass(), rhs, rhs.getClass());
  }

  public static String msgIllegalArgumentFound(String formName, Object value,
      Object[] args) {
    return String
        .format(
            "%s:Illegal argument '%s'(%s) is found in given arguments '%s'",
            formName, value, (value == null) ? null : value.getClass()
                .getName(), Kernel.KERNEL.$tostr(args));
  }

  /**
   * Only a Boolean passes; anything else, including null, throws IllegalArgumentException, with
   * the form name shown as "(unknown)".
   */
  static public boolean isTrue(Object v) {
    if (v instanceof Boolean) {
      return ((Boolean) v).booleanValue();
    } else {
      throw new IllegalArgumentException(msgFirstParameterTypeMismatch(
          "(unknown)", v));
    }
  }

  static public boolean isBoolean(Object v) {
    return v instanceof Boolean;
  }

  static public boolean canBeBoolean(Object v) {
    // True for a Boolean, for a Symbol, or for a non-atom whose car is a Symbol or a Predicate;
    // the car checks run only when $atom is false.
    return isBoolean(v) ||
        v instanceof Symbol ||
        !Kernel.KERNEL.$atom(v) && (
            Kernel.KERNEL.$car(v) instanceof Symbol ||
            Kernel.KERNEL.$car(v) instanceof Predicate);
  }
}
