/*
 * Unchecked interpreter error for type mismatches, built with a message and a cause.
 */
package com.github.dalvarix.lisj.exceptions;

@SuppressWarnings("serial")
public class TypeMismatchException extends LisjException {
  public TypeMismatchException(String message, Throwable cause) {
    super(message, cause);
  }
}
