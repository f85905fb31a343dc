/*
 * Flips the global SystemProperties switches through INSTANCE.set and checks how building and
 * evaluating forms change. restoreDefaults puts every key back after each test, so one test's
 * setting cannot leak into the next.
 */
package com.github.dalvarix.lisj.core;

import com.github.dalvarix.lisj.core.SystemProperties.KEY;
import com.github.dalvarix.lisj.forms.compat.Define;
import com.github.dalvarix.lisj.forms.funcs.math.Add;
import com.github.dalvarix.lisj.forms.funcs.math.Sub;
import com.github.dalvarix.lisj.forms.funcs.sys.java.Invoke;
import com.github.dalvarix.lisj.forms.funcs.sys.java.Invoke.Selector;
import com.github.dalvarix.lisj.forms.specials.Raise;
import org.junit.After;
import org.junit.Test;

import static com.github.dalvarix.lisj.core.Kernel.KERNEL;
import static com.github.dalvarix.lisj.core.SystemProperties.INSTANCE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class SystemPropertiesTest {
  @After
  public void restoreDefaults() {
    // Every key is reset, not only the one a test changed.
    for (KEY key : KEY.values()) {
      INSTANCE.set(key, key.defaultValue());
    }
  }

  /**
   * A fresh Context per call, so no binding carries over between evaluations.
   */
  private static Object eval(Object form) {
    return KERNEL.$eval(new Context(), form).value;
  }

  @Test
  public void argsCheckOffLetsFormsBuiltAfterwardsThrough() {
    Object before = new Sub().$();
    INSTANCE.set(KEY.ENABLE_ARGSCHECK, "false");
    assertEquals(0, eval(new Sub().$()));
    assertThrows(IllegalArgumentException.class, () -> eval(before));
  }

  @Test
  public void paramsCheckOffLetsDefineOfANonSymbolBeBuilt() {
    INSTANCE.set(KEY.ENABLE_PARAMSCHECK, "false");
    // Passes only if building define with a string name throws nothing.
    new Define().$("x", 1);
  }

  @Test
  public void arrayEvaluationGivesTheSameResults() {
    // With the iterator off, values and the Throw text must match the usual path, trace lines
    // innermost first: raise, then add.
    INSTANCE.set(KEY.ENABLE_ITERATOR, "false");
    assertEquals(6, eval(new Add().$(1, new Add().$(2, 3))));
    assertEquals(42, eval(new Invoke(new Selector.Default(Selector.Type.Static)).$(Integer.class, "parseInt", "42")));
    assertEquals("Throw: (oops 42)\n\traise\n\tadd\n",
        KERNEL.$eval(new Context(), new Add().$(1, new Raise().$("oops", 42))).toString());
  }

  @Test
  public void stackTraceOffLeavesTheTraceEmpty() {
    // Only the header line remains; no trace lines follow.
    INSTANCE.set(KEY.ENABLE_STACKTRACE, "false");
    assertEquals("Throw: (oops 42)\n",
        KERNEL.$eval(new Context(), new Add().$(1, new Raise().$("oops", 42))).toString());
  }

  @Test
  public void keySetAloneIsNotSeenUntilInstanceSet() {
    // Setting the key alone leaves isArgsCheckEnabled true; only INSTANCE.set changes what it
    // reports.
    KEY.ENABLE_ARGSCHECK.set("false");
    assertTrue(INSTANCE.isArgsCheckEnabled());
    INSTANCE.set(KEY.ENABLE_ARGSCHECK, "false");
    assertFalse(INSTANCE.isArgsCheckEnabled());
  }
}
