/*
 * Defines the contract for the interpreter's callable forms and the Result each evaluation
 * returns. Result pairs a control type (Next, Break, Continue, Throw) with a value and an optional
 * stack trace of forms. Base names each form after its lower-cased class name and fixes a
 * bind-time and a run-time checker from SystemProperties when it is constructed. Its applyEach
 * evaluates one argument through Kernel and rejects result types the caller did not allow. Calling
 * $ on a form checks its parameters and conses the form onto them, building the expression whose
 * arguments applyForm later receives.
 */
package com.github.dalvarix.lisj.forms;

import com.github.dalvarix.lisj.core.Bindable;
import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.core.Kernel;
import com.github.dalvarix.lisj.core.SystemProperties;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.List;

public interface Form extends Bindable, Serializable {
  static public class Result {
    public static enum Type {
      Next,
      Break,
      Continue,
      Throw
    }

    /**
     * Null means no trace, and formatStackTrace then adds nothing to toString.
     */
    private final List<Form> stacktrace;
    public final Type        type;
    public final Object      value;

    /**
     * @param type      Must not be null
     * @param value     Can be null.
     */
    public Result(Type type, Object value, List<Form> stacktrace) {
      Preconditions.checkNotNull(type);
      this.type = type;
      this.value = value;
      this.stacktrace = stacktrace;
    }

    public Result(Type type, Object value) {
      this(type, value, null);
    }

    public Result(Object value) {
      this(Type.Next, value);
    }

    @Override
    public String toString() {
      return this.type + ": " + Kernel.KERNEL.$tostr(this.value) + formatStackTrace();
    }

    private String formatStackTrace() {
      if (this.stacktrace == null) {
        return "";
      }
      // Example: a trace of forms named if and define yields "\n\tif\n\tdefine\n".
      String ret = "\n";
      for (Form each : this.stacktrace) {
        ret += "\t" + each.name() + "\n";
      }
      return ret;
    }
  }

  static abstract class Base implements Form {
    private static final long   serialVersionUID = -4312318987582790305L;
    private final String        name;
    /**
     * Both checkers are chosen once per instance, so a later property change does not affect forms
     * that already exist.
     */
    protected final BindtimeChecker bindtimeChecker = SystemProperties.INSTANCE
        .isParamsCheckEnabled() ? BindtimeChecker.ENABLED
        : BindtimeChecker.DISABLED;
    protected final RuntimeChecker  runtimeChecker  = SystemProperties.INSTANCE
        .isArgsCheckEnabled() ? RuntimeChecker.ENABLED
        : RuntimeChecker.DISABLED;

    public Base() {
      // Example: a subclass named Define gets the name "define".
      this.name = this.getClass().getSimpleName().toLowerCase();
    }

    @Override
    abstract public Result applyForm(final Context context, Object args);

    protected final Result applyEach(Context context, Object currentParam,
        Result.Type... validTypes) {
      Result result = Kernel.KERNEL.$eval(context, currentParam);
      // Unlike runtimeChecker, this reads the flag on every call, so it follows the setting from
      // the last SystemProperties init.
      if (!SystemProperties.INSTANCE.isArgsCheckEnabled())
        return result;
      // With checking on, passing no validTypes makes every result throw IllegalStateException.
      for (Result.Type cur : validTypes) {
        if (cur == result.type)
          return result;
      }
      throw new IllegalStateException(String.format("'%s' can't return '%s' result.", this.name(),
          result.type));
    }

    @Override
    public Object $(Object... args) {
      // Parameters pass through the bind-time check before the cons, so any exception from
      // checkBindtime surfaces here, at binding time, rather than at evaluation.
      return Kernel.KERNEL.$cons(this, this.bindtimeChecker.check(this, args));
    }

    @Override
    public String name() {
      return this.name;
    }

    @Override
    public String toString() {
      return this.name();
    }
  }

  /**
   * ENABLED delegates to the form's own check method; DISABLED returns its input untouched.
   * BindtimeChecker below works the same way.
   */
  static enum RuntimeChecker {
    ENABLED() {
      @Override
      public Object check(Form form, Object args) {
        return form.checkRuntime(args);
      }
    },
    DISABLED() {
      @Override
      public Object check(Form form, Object args) {
        return args;
      }
    };

    public abstract Object check(Form form, Object args);
  }

  static enum BindtimeChecker {
    ENABLED() {
      @Override
      public Object check(Form form, Object params) {
        return form.checkBindtime(params);
      }
    },
    DISABLED() {
      @Override
      public Object check(Form form, Object params) {
        return params;
      }
    };

    public abstract Object check(Form form, Object params);
  }

  Result applyForm(Context context, Object args);

  /**
   * This method is used to check runtime arguments.
   *
   * @param args Can be null.
   * @see #checkBindtime(Object)
   */
  Object checkRuntime(Object args);

  /**
   * This method is used to check bindtime parameters.
   *
   * @param params Can be null.
   * @see #checkRuntime(Object)
   */
  Object checkBindtime(Object params);

  String name();
}
