/*
 * Checks the Invoke form with Default selectors of the three types: constructors take (class
 * args...), instance and static calls take (target name args...). Also covered: overloads are
 * chosen among and varargs packed, a void method gives NIL, and an exception from the called
 * member becomes a Throw result tagged EXCEPTION_TAG that capture can catch. Lookup failures and
 * non-class targets must be refused with Java exceptions. IsInstanceOf is checked as a Boolean
 * test usable by when.
 */
package com.github.dalvarix.lisj.forms.funcs.sys.java;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.core.Symbol;
import com.github.dalvarix.lisj.exceptions.TypeMismatchException;
import com.github.dalvarix.lisj.forms.Form;
import com.github.dalvarix.lisj.forms.Form.Result;
import com.github.dalvarix.lisj.forms.funcs.sys.java.Invoke.Selector;
import com.github.dalvarix.lisj.forms.specials.Capture;
import com.github.dalvarix.lisj.forms.specials.When;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static com.github.dalvarix.lisj.core.Kernel.KERNEL;
import static com.github.dalvarix.lisj.core.Kernel.NIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class InvokeTest {
  /**
   * Each Invoke fixes the kind of member through its selector when it is created.
   */
  private final Form newInstance  = new Invoke(new Selector.Default(Selector.Type.Constructor));
  private final Form instance     = new Invoke(new Selector.Default(Selector.Type.Instance));
  private final Form statics      = new Invoke(new Selector.Default(Selector.Type.Static));

  private static Object eval(Object form) {
    return KERNEL.$eval(new Context(), form).value;
  }

  @Test
  public void invokesConstructorsInstanceAndStaticMethods() {
    // Picks the StringBuilder(String) constructor, so the builder starts with "ab".
    Object built = eval(newInstance.$(StringBuilder.class, "ab"));
    assertTrue(built instanceof StringBuilder);
    assertEquals("ab", built.toString());
    // The target string itself receives the no-argument toUpperCase call.
    assertEquals("ABC", eval(instance.$("abc", "toUpperCase")));
    assertEquals(42, eval(statics.$(Integer.class, "parseInt", "42")));
  }

  @Test
  public void defaultSelectorTakesTheNarrowestOverloadAndPacksVarargs() {
    // A char[] selects valueOf(char[]) over valueOf(Object), giving "ab" rather than the array's
    // default string.
    assertEquals("ab", eval(statics.$(String.class, "valueOf", new char[]{'a', 'b'})));
    // Trailing arguments are packed into format's varargs; with only the pattern the varargs are
    // empty.
    assertEquals("a-b", eval(statics.$(String.class, "format", "%s-%s", "a", "b")));
    assertEquals("plain", eval(statics.$(String.class, "format", "plain")));
    // A List selects join(CharSequence, Iterable).
    assertEquals("a-b", eval(statics.$(String.class, "join", "-", Arrays.asList("a", "b"))));
    assertEquals(Arrays.asList(), eval(statics.$(Arrays.class, "asList")));
  }

  @Test
  public void voidMethodGivesNil() {
    // The void result is NIL itself, not null.
    assertSame(NIL, eval(instance.$(new ArrayList<Object>(), "clear")));
  }

  @Test
  public void exceptionOfTheMemberIsThrownTaggedJavaInvoke() {
    // parseInt fails inside the call; eval returns a Throw result rather than a Java exception,
    // and its value is a list headed by the tag.
    Object failing = statics.$(Integer.class, "parseInt", "abc");
    Result thrown = KERNEL.$eval(new Context(), failing);
    assertEquals(Result.Type.Throw, thrown.type);
    assertEquals(Invoke.EXCEPTION_TAG, KERNEL.$car(thrown.value));
    // Capturing the tag as a symbol yields the NumberFormatException itself.
    assertTrue(eval(new Capture().$(new Symbol(Invoke.EXCEPTION_TAG), failing))
        instanceof NumberFormatException);
  }

  @Test
  public void lookupFailuresAndNonClassTargetsAreRefused() {
    // Lookup failures are thrown out of eval as Java exceptions, not returned as Throw results.
    assertThrows(Selector.MethodLookupException.class,
        () -> eval(instance.$("abc", "noSuchMethod")));
    // Pow takes two doubles, so one argument matches no overload.
    assertThrows(Selector.MethodLookupException.class, () -> eval(statics.$(Math.class, "pow", 2.0)));
    Form fast = new Invoke(new Selector.Fast(Selector.Type.Static));
    assertThrows(Selector.MethodLookupException.class,
        () -> eval(fast.$(String.class, "valueOf", 1)));
    // A static target must be a Class; a string fails the cast, as does a string given to the
    // constructor form.
    assertThrows(TypeMismatchException.class, () -> eval(statics.$("notAClass", "valueOf", 1)));
    assertThrows(TypeMismatchException.class, () -> eval(newInstance.$("notAClass")));
  }

  @Test
  public void isInstanceOfTestsTheClassAndServesAsAWhenTest() {
    Form isInstanceOf = new IsInstanceOf();
    // A supertype counts, and null gives false instead of throwing.
    assertEquals(true, eval(isInstanceOf.$("a", CharSequence.class)));
    assertEquals(false, eval(isInstanceOf.$(1, String.class)));
    assertEquals(false, eval(isInstanceOf.$(null, String.class)));
    // The Boolean result is accepted as a when test, so when yields "yes".
    assertEquals("yes", eval(new When().$(isInstanceOf.$("a", String.class), "yes")));
  }
}
