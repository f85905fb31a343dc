/*
 * Checks that print writes its value to the given PrintStream and gives the same value back, and
 * that a stream argument which is no PrintStream fails with TypeMismatchException.
 */
package com.github.dalvarix.lisj.forms.funcs.io;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.exceptions.TypeMismatchException;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static com.github.dalvarix.lisj.core.Kernel.KERNEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class PrintTest {
  @Test
  public void printsTheValueAndReturnsIt() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(42, KERNEL.$eval(new Context(), new Print().$(new PrintStream(out, true), 42)).value);
    // Exactly "42" is expected, with no line break after it.
    assertEquals("42", out.toString());
  }

  @Test
  public void aStreamThatIsNoPrintStreamIsRefused() {
    assertThrows(TypeMismatchException.class,
        () -> KERNEL.$eval(new Context(), new Print().$("stdout", 42)));
  }
}
