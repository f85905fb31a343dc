/*
 * Checks the special forms against one shared Context per test. Covered: binding with define and
 * assign-to, progn sequencing, when reporting Break, cond turning that into Next, loop ending on a
 * false test or a breaking when, and build-time refusal of malformed forms. Also covered: quote
 * with eval, capture and raise, and Throw results escaping every form with an innermost-first
 * trace.
 */
package com.github.dalvarix.lisj.forms.specials;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.core.Symbol;
import com.github.dalvarix.lisj.exceptions.SymbolNotFoundException;
import com.github.dalvarix.lisj.forms.Eval;
import com.github.dalvarix.lisj.forms.Form;
import com.github.dalvarix.lisj.forms.Form.Result;
import com.github.dalvarix.lisj.forms.compat.Define;
import com.github.dalvarix.lisj.forms.funcs.math.Add;
import com.github.dalvarix.lisj.forms.funcs.math.Mul;
import org.junit.Test;

import static com.github.dalvarix.lisj.core.Kernel.KERNEL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class SpecialsTest {
  /**
   * Bindings made by one eval stay visible to later evals in the same test.
   */
  private final Context context = new Context();
  private final Form    define  = new Define();
  private final Form    when    = new When();
  private final Symbol  x       = new Symbol("x");
  /**
   * Built once and reused; it throws the value 42 with the tag "oops".
   */
  private final Object  raise   = new Raise().$("oops", 42);

  private Result eval(Object form) {
    return KERNEL.$eval(this.context, form);
  }

  @Test
  public void defineAndAssignToBindSymbols() {
    // Define binds x to 6, assign-to binds y, named by a string, to 6 + 1 = 7, and mul gives 6 * 7
    // = 42.
    assertEquals(42, eval(new Progn().$(
        define.$(x, 6),
        new AssignTo().$("y", new Add().$(x, 1)),
        new Mul().$(x, new Symbol("y")))).value);
    // y stays bound after progn ends, so progn opens no scope.
    assertEquals(7, eval(new Symbol("y")).value);
  }

  @Test
  public void prognWhenAndCond() {
    assertEquals(3, eval(new Progn().$(1, 2, 3)).value);
    // An empty progn gives null.
    assertNull(eval(new Progn().$()).value);
    // A matched when reports Break with its body's value; an unmatched one gives false.
    Result matched = eval(when.$(true, "yes"));
    assertEquals(Result.Type.Break, matched.type);
    assertEquals("yes", matched.value);
    assertEquals(false, eval(when.$(false, "yes")).value);
    // Cond stops at the first breaking when and reports its 2 as Next; with no match it gives
    // false.
    Result cond = eval(new Cond().$(when.$(false, 1), when.$(true, 2)));
    assertEquals(Result.Type.Next, cond.type);
    assertEquals(2, cond.value);
    assertEquals(false, eval(new Cond().$(when.$(false, 1))).value);
  }

  @Test
  public void whenTestMustEvaluateToABoolean() {
    context.bind(x, "text");
    assertThrows(IllegalArgumentException.class, () -> eval(when.$(x, 1)));
  }

  @Test
  public void loopRunsUntilItsConditionTurnsFalseOrAWhenBreaks() {
    Symbol n = new Symbol("n");
    context.bind(n, 0);
    context.bind(x, true);
    // First pass: x is true, n becomes 1 and x is set false; the next test is false, so the loop
    // ends giving false after one pass.
    assertEquals(false, eval(new Loop().$(x, define.$(n, new Add().$(n, 1)), define.$(x, false))).value);
    assertEquals(1, eval(n).value);
    // A breaking when ends the loop and its value becomes the loop's.
    assertEquals("done", eval(new Loop().$(true, when.$(true, "done"))).value);
  }

  @Test
  public void bindTimeChecksRefuseMalformedForms() {
    // Each malformed form is refused by $ itself, before any evaluation.
    assertThrows(IllegalArgumentException.class, () -> define.$("x", 1));
    assertThrows(IllegalArgumentException.class, () -> new Cond().$(1));
    assertThrows(IllegalArgumentException.class, () -> new Loop().$("text"));
    assertThrows(IllegalArgumentException.class, () -> when.$("text", 1));
  }

  @Test
  public void quoteAndEval() {
    // Quote keeps (add 1 2) as data and eval then evaluates it to 3; eval with two arguments is
    // refused.
    assertEquals(3, eval(new Eval().$(new Quote().$(new Add(), 1, 2))).value);
    assertThrows(IllegalArgumentException.class, () -> eval(new Eval().$(1, 2)));
  }

  @Test
  public void captureYieldsTheValueRaisedWithItsTag() {
    // A matching tag yields the raised 42 instead of the trailing 99; with no raise the last
    // value, 99, comes back.
    assertEquals(42, eval(new Capture().$(new Symbol("oops"), raise, 99)).value);
    assertEquals(99, eval(new Capture().$(new Symbol("oops"), 99)).value);
  }

  @Test
  public void otherTagPassesOnWithTheStackTraceInnermostFirst() {
    // A different tag lets the Throw pass out, with the trace listing raise before add.
    Result result = eval(new Capture().$(new Symbol("other"), new Add().$(1, raise)));
    assertEquals(Result.Type.Throw, result.type);
    assertEquals("Throw: (oops 42)\n\traise\n\tadd\n", result.toString());
  }

  @Test
  public void throwStopsEveryForm() {
    // The Throw stops progn before define runs, so x stays unbound afterward.
    Result fromProgn = eval(new Progn().$(raise, define.$(x, 1)));
    assertEquals("(oops 42)", KERNEL.$tostr(fromProgn.value));
    assertThrows(SymbolNotFoundException.class, () -> eval(x));
    // Cond, loop and time pass the Throw out as well.
    for (Object form : new Object[]{new Cond().$(when.$(true, raise)), new Loop().$(true, raise),
        new Time().$(raise)}) {
      assertSame(Result.Type.Throw, eval(form).type);
    }
  }

  @Test
  public void timeConsesElapsedMillisOntoTheValues() {
    // The value is the elapsed milliseconds as a Long followed by each argument's value, here (1
    // 2).
    Object value = eval(new Time().$(1, new Add().$(1, 1))).value;
    assertTrue((Long) KERNEL.$car(value) >= 0);
    assertArrayEquals(new Object[]{1, 2}, (Object[]) KERNEL.$cdr(value));
  }
}
