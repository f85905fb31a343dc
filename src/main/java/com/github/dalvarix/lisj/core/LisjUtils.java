package com.github.dalvarix.lisj.core;

public class LisjUtils {
  private LisjUtils() {
  }

  /**
   * The class name of the value, or null for null.
   */
  public static String classNameOf(Object value) {
    return value == null ? null : value.getClass().getName();
  }
}
