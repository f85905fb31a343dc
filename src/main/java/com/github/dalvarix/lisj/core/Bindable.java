package com.github.dalvarix.lisj.core;

/**
 * Something that builds a list headed by itself, such as (form . args), from the given arguments.
 */
public interface Bindable {
  Object $(Object... args);
}
