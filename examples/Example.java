/*
 * Builds three programs as lists through each form's $ call and evaluates them with KERNEL.$eval
 * in one shared Context, printing each Result's value: a definition and product, a caught raise,
 * and a static Java call.
 */
import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.core.Symbol;
import com.github.dalvarix.lisj.forms.Form;
import com.github.dalvarix.lisj.forms.compat.Define;
import com.github.dalvarix.lisj.forms.funcs.math.Mul;
import com.github.dalvarix.lisj.forms.funcs.sys.java.Invoke;
import com.github.dalvarix.lisj.forms.specials.Capture;
import com.github.dalvarix.lisj.forms.specials.Progn;
import com.github.dalvarix.lisj.forms.specials.Raise;

import static com.github.dalvarix.lisj.core.Kernel.KERNEL;

public class Example {
  public static void main(String[] args) {
    Context context = new Context();
    Symbol x = new Symbol("x");
    // (progn (define x 6) (mul x 7))
    Object program = new Progn().$(new Define().$(x, 6), new Mul().$(x, 7));
    // Progn runs the define first, so mul reads x as 6 and this prints 42.
    System.out.println(KERNEL.$eval(context, program).value);
    // (capture oops (raise "oops" 42) 99)
    Object caught = new Capture().$(new Symbol("oops"), new Raise().$("oops", 42), 99);
    // The capture tag matches the raise tag, so the raised 42 is printed instead of the trailing
    // 99.
    System.out.println(KERNEL.$eval(context, caught).value);
    // (invoke Integer "parseInt" "123"), a static method chosen by its arguments
    Form invoke = new Invoke(new Invoke.Selector.Default(Invoke.Selector.Type.Static));
    // The Static selector takes Integer.class as the target and "parseInt" as the name, so this
    // prints 123.
    System.out.println(KERNEL.$eval(context, invoke.$(Integer.class, "parseInt", "123")).value);
  }
}
