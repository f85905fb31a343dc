/*
 * Unchecked base exception for interpreter errors, carrying a message and an optional cause.
 */
package com.github.dalvarix.lisj.exceptions;

@SuppressWarnings("serial")
public class LisjException extends RuntimeException {
  public LisjException(String message, Throwable cause) {
    super(message, cause);
  }

  public LisjException(String message) {
    super(message);
  }
}
