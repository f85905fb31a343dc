package com.github.dalvarix.lisj.core;

import com.github.dalvarix.lisj.exceptions.TypeMismatchException;
import com.github.dalvarix.lisj.forms.Form;
import com.google.common.base.Joiner;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The list calls and the evaluator that every form uses.
 * <p>
 * A list is a chain of cons cells, an Object[], or cells whose last tail is an Object[]. NIL, null
 * and an empty array are the empty list.
 */
public class Kernel {
  public static final Kernel KERNEL = new Kernel();
  /**
   * The empty list. It is not null, and it prints as "nil".
   */
  public static final Object NIL = new Object[0];

  private static class Cons {
    final Object car;
    final Object cdr;

    Cons(Object car, Object cdr) {
      this.car = car;
      this.cdr = cdr;
    }
  }

  private Kernel() {
  }

  public Object $cons(Object car, Object cdr) {
    return new Cons(car, cdr);
  }

  public Object $car(Object list) {
    return list instanceof Cons ? ((Cons) list).car : cast(Object[].class, list)[0];
  }

  /**
   * The rest of an Object[] is an Object[] too.
   */
  public Object $cdr(Object list) {
    if (list instanceof Cons) {
      return ((Cons) list).cdr;
    }
    Object[] array = cast(Object[].class, list);
    return Arrays.copyOfRange(array, 1, array.length);
  }

  /**
   * Iterates the whole chain: the cars of the cells, then the elements of a trailing array.
   */
  public Iterator<Object> $iterator(final Object list) {
    return new AbstractIterator<Object>() {
      private Object rest  = list;
      private int    index = 0;

      @Override
      protected Object computeNext() {
        if (this.rest instanceof Cons) {
          Cons cell = (Cons) this.rest;
          this.rest = cell.cdr;
          return cell.car;
        }
        if (this.rest instanceof Object[] && this.index < ((Object[]) this.rest).length) {
          return ((Object[]) this.rest)[this.index++];
        }
        return endOfData();
      }
    };
  }

  public int $length(Object list) {
    return Iterators.size($iterator(list));
  }

  public Object $get(Object list, int index) {
    return Iterators.get($iterator(list), index);
  }

  /**
   * False for a cons cell and a non-empty Object[], true for anything else.
   */
  public boolean $atom(Object o) {
    return !(o instanceof Cons || o instanceof Object[] && ((Object[]) o).length > 0);
  }

  /**
   * A list prints as (a b c), the empty list as nil, and any other value as String.valueOf.
   */
  public String $tostr(Object o) {
    if (o instanceof Object[] && ((Object[]) o).length == 0) {
      return "nil";
    }
    if ($atom(o)) {
      return String.valueOf(o);
    }
    return "(" + Joiner.on(' ').join(Iterators.transform($iterator(o), this::$tostr)) + ")";
  }

  /**
   * A symbol gives its bound value, any other atom itself. A list applies its head, a form or a
   * symbol bound to one, to its tail.
   */
  public Form.Result $eval(Context context, Object o) {
    if (o instanceof Symbol) {
      return new Form.Result(context.lookup((Symbol) o));
    }
    if ($atom(o)) {
      return new Form.Result(o);
    }
    Object head = $car(o);
    if (head instanceof Symbol) {
      head = context.lookup((Symbol) head);
    }
    return cast(Form.class, head).applyForm(context, $cdr(o));
  }

  /**
   * The exact BigDecimal of a Byte, Short, Integer, Long, Float, Double or BigDecimal.
   */
  public BigDecimal $num(Number n) {
    if (n instanceof BigDecimal) {
      return (BigDecimal) n;
    }
    if (n instanceof Float || n instanceof Double) {
      return new BigDecimal(n.doubleValue());
    }
    return BigDecimal.valueOf(n.longValue());
  }

  public <T> T cast(Class<T> clazz, Object value) {
    try {
      return clazz.cast(value);
    } catch (ClassCastException e) {
      throw new TypeMismatchException(String.format("'%s' was expected, but '%s'(%s) was given.",
          clazz.getName(), $tostr(value), LisjUtils.classNameOf(value)), e);
    }
  }
}
