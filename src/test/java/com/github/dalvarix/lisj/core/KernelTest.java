/*
 * Exercises Kernel directly. $eval is checked on symbols, plain atoms, and lists headed by a form
 * or by a symbol bound to one, and on unbound symbols and non-form heads. The list calls are
 * walked over cons cells, arrays and cells ending in an array.
 */
package com.github.dalvarix.lisj.core;

import com.github.dalvarix.lisj.exceptions.SymbolNotFoundException;
import com.github.dalvarix.lisj.exceptions.TypeMismatchException;
import com.github.dalvarix.lisj.forms.funcs.math.Add;
import com.google.common.collect.Lists;
import org.junit.Test;

import java.util.Arrays;

import static com.github.dalvarix.lisj.core.Kernel.KERNEL;
import static com.github.dalvarix.lisj.core.Kernel.NIL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class KernelTest {
  @Test
  public void evaluatesSymbolsAtomsAndLists() {
    Context context = new Context();
    // A symbol bound to null still evaluates, to null, because lookup tests containsKey rather
    // than the value.
    context.bind(new Symbol("nothing"), null);
    context.bind(new Symbol("plus"), new Add());
    assertNull(KERNEL.$eval(context, new Symbol("nothing")).value);
    assertEquals("text", KERNEL.$eval(context, "text").value);
    assertEquals(3, KERNEL.$eval(context, new Add().$(1, 2)).value);
    // A bare Object[] is a list too; its head symbol is looked up and must give a Form, here the
    // Add bound above, applied to (1 2).
    assertEquals(3, KERNEL.$eval(context, new Object[]{new Symbol("plus"), 1, 2}).value);
  }

  @Test
  public void unboundSymbolAndNonFormHeadAreRefused() {
    SymbolNotFoundException e = assertThrows(SymbolNotFoundException.class,
        () -> KERNEL.$eval(new Context(), new Symbol("nowhere")));
    // getSymbolNames carries the name of the unbound symbol.
    assertEquals("nowhere", e.getSymbolNames());
    assertThrows(TypeMismatchException.class,
        () -> KERNEL.$eval(new Context(), new Object[]{"notAForm", 1}));
  }

  @Test
  public void listCallsWalkCellsArraysAndCellsEndingInAnArray() {
    // Two cells ending in a two-element array; the null is a real element, so the length is 4 and
    // index 2 reaches into the array.
    Object chain = KERNEL.$cons("a", KERNEL.$cons("b", new Object[]{"c", null}));
    assertEquals(4, KERNEL.$length(chain));
    // Null is neither a cell nor an array, so the iterator ends at once.
    assertEquals(0, KERNEL.$length(null));
    assertEquals("c", KERNEL.$get(chain, 2));
    assertEquals(Arrays.asList("a", "b", "c", null), Lists.newArrayList(KERNEL.$iterator(chain)));
    assertArrayEquals(new Object[]{2, 3}, (Object[]) KERNEL.$cdr(new Object[]{1, 2, 3}));
    assertFalse(KERNEL.$atom(chain));
    assertFalse(KERNEL.$atom(new Object[]{1}));
    assertTrue(KERNEL.$atom(NIL));
    // A char[] is no Object[], so it counts as an atom.
    assertTrue(KERNEL.$atom(new char[]{'a'}));
    // NIL prints as nil, and a cell whose tail is an array prints as one list, (1 2).
    assertEquals("(oops (1 2) nil)",
        KERNEL.$tostr(new Object[]{"oops", KERNEL.$cons(1, new Object[]{2}), NIL}));
  }
}
