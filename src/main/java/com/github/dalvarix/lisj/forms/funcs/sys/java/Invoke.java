/*
 * Lets the interpreter call Java constructors, instance methods and static methods by reflection.
 * A call's evaluated arguments are a target, a member name and the member's arguments. The
 * Selector gets the target's class, lists that class's public members of its Type, filters them by
 * name and arguments, and picks one. The surplus arguments of a varargs member are then packed
 * into an array and the member is invoked. An exception thrown by the member comes back as a Throw
 * result instead of propagating. Before that, $ builds a call form headed by a Parameters object;
 * checkBindtime and checkRuntime read that head and check the arguments against it, gathering all
 * mismatches into one IllegalArguments exception.
 */
package com.github.dalvarix.lisj.forms.funcs.sys.java;

import com.github.dalvarix.lisj.core.Context;
import com.github.dalvarix.lisj.core.Symbol;
import com.github.dalvarix.lisj.exceptions.LisjException;
import com.github.dalvarix.lisj.exceptions.TypeMismatchException;
import com.github.dalvarix.lisj.forms.Form.Result;
import com.github.dalvarix.lisj.forms.funcs.BaseFunc;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.reflect.Invokable;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import static com.github.dalvarix.lisj.core.Kernel.KERNEL;
import static com.github.dalvarix.lisj.core.Kernel.NIL;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Lists.newLinkedList;
import static com.google.common.collect.Lists.transform;
import static com.google.common.primitives.Primitives.unwrap;
import static org.apache.commons.lang3.ArrayUtils.addAll;
import static org.apache.commons.lang3.ArrayUtils.subarray;

/**
 * Invokes a Java constructor or method chosen by a {@link Selector}.
 * Arguments are the target (object or class), the member name and the
 * arguments passed to the member.
 */
public class Invoke extends BaseFunc {
  /**
   * Head of the two-element list that applyLast throws when the invoked member itself throws.
   */
  public static final String EXCEPTION_TAG = "JAVA_INVOKE";
  private final Selector    selector;

  /**
   * The selector must be non-null; its Type fixes whether constructors, instance methods or static
   * methods are looked up.
   */
  public Invoke(Selector selector) {
    this.selector = checkNotNull(selector);
  }

  @Override
  protected Result applyLast(Context context, Object[] evaluatedArgs) {
    // evaluatedArgs is [target, name, arg...]; for constructors $ puts null in the name slot, and
    // a name that is not a String fails the cast.
    final Object thisObj = evaluatedArgs[0];
    String methodName = (String) evaluatedArgs[1];
    Object[] args = subarray(evaluatedArgs, 2, evaluatedArgs.length);
    try {
      // Throws MethodLookupException when no member fits or the choice is ambiguous; the cast only
      // adjusts the generic types.
      Invokable<Object, Object> invokable = (Invokable<Object, Object>) this.selector.select(thisObj, methodName, args);
      // Arguments are packed by the same helper the Default filter used, so the member is invoked
      // with the argument shape that was tested; Method.invoke ignores the receiver of a static
      // method.
      Object retval = invokable.invoke(thisObj, convertArgsIfMethodIsVarArgs(invokable, args));
      // Void members yield NIL; a non-void member that returns null yields a null result, not NIL.
      if (!invokable.getReturnType().getRawType().equals(Void.TYPE)) {
        return new Result(retval);
      }
      return new Result(NIL);
    } catch (InvocationTargetException e) {
      // The member's own exception travels as a Throw result carrying the list (JAVA_INVOKE
      // exception) and the current stack trace, so it unwinds through the interpreter rather than
      // the Java stack.
      return new Result(
          Result.Type.Throw,
          KERNEL.$cons(EXCEPTION_TAG,
              KERNEL.$cons(e.getTargetException(), NIL)),
          context.getStackTrace()
      );
    } catch (IllegalAccessException e) {
      // Reflective access failures are not turned into a Throw result; they abort as a
      // LisjException.
      throw new LisjException(e.getMessage(), e);
    }
  }

  /**
   * Raw classes of the declared parameters in order, e.g. [String, Object[]] for m(String,
   * Object...); the varargs slot appears as its array type.
   */
  private static Class<?>[] getParameterTypes(Invokable<?, ?> invokable) {
    return transform(
        invokable.getParameters(),
        new Function<com.google.common.reflect.Parameter, Class<?>>() {
          @Override
          public Class<?> apply(com.google.common.reflect.Parameter input) {
            return input.getType().getRawType();
          }
        }
    ).toArray(
        new Class<?>[invokable.getParameters().size()]
    );
  }

  /**
   * Like Class.isAssignableFrom, but a primitive parameter also accepts its wrapper: int accepts
   * Integer through unwrap. Widening is not covered: long does not accept Integer, since
   * isAssignableFrom between primitives holds only for the same type.
   */
  private static boolean isAssignableFrom(Class<?> param, Class<?> anotherParam) {
    return param.isAssignableFrom(anotherParam)
        || (param.isPrimitive() && param.isAssignableFrom(unwrap(anotherParam)));
  }

  /**
   * Non-varargs members get args unchanged; otherwise the result has exactly one slot per
   * parameter, and the last slot is a new component-type array holding the surplus. Example:
   * m(String, Object...) with ("a", 1, 2) gives ["a", Object[]{1, 2}]; with ("a") it gives ["a",
   * Object[0]]. An argument that is already an array is still stored as one element.
   */
  private static Object[] convertArgsIfMethodIsVarArgs(Invokable<?, ?> method, Object[] args) {
    if (!method.isVarArgs()) {
      return args;
    }
    Class<?>[] paramTypes = getParameterTypes(method);
    // With fewer arguments than fixed parameters nothing is packed; no arguments at all still get an
    // empty array for a varargs-only member.
    if (args.length < paramTypes.length - 1) {
      return args;
    }
    // Packs the trailing arguments into an array of the varargs component type.
    Object lastArgs = Array.newInstance(paramTypes[paramTypes.length - 1].getComponentType(), args.length - paramTypes.length + 1);

    int i = 0;
    // Array.set unboxes wrappers when the component type is primitive, so Integer arguments can
    // fill an int[].
    for (Object each : ArrayUtils.subarray(args, paramTypes.length - 1, args.length)) {
      Array.set(lastArgs, i++, each);
    }
    Object[] ret = new Object[paramTypes.length];
    // The fixed parameters are passed through as given.
    System.arraycopy(args, 0, ret, 0, paramTypes.length - 1);
    ret[paramTypes.length - 1] = lastArgs;
    return ret;
  }

  /**
   * Builds the call form (this Parameters arg...), where Parameters types every argument as
   * nullable Object; every value passes such a parameter, so the checkers can only report an
   * argument-count shortfall.
   */
  @Override
  public Object $(Object... args) {
    Class<?>[] params = new Class<?>[args.length];
    Arrays.fill(params, Object.class);
    if (this.selector.getType() != Selector.Type.Constructor) {
      return KERNEL.$cons(
          this,
          KERNEL.$cons(
              Parameters.Factory.create(params),
              args)
      );
    } else {
      // For constructors a null is inserted after the first argument to fill the name slot
      // applyLast reads, and Parameters gets one extra Object entry for it. Example: args (cls
      // "x") give (this P cls null "x"), with P typing three arguments.
      return KERNEL.$cons(
          this,
          KERNEL.$cons(
              Parameters.Factory.create(
                  addAll(
                      new Class<?>[]{Object.class},
                      params
                  )
              ),
              KERNEL.$cons(
                  KERNEL.$car(args),
                  KERNEL.$cons(
                      null,
                      KERNEL.$cdr(args)
                  )
              )
          )
      );
    }
  }

  @Override
  public Object checkRuntime(Object o) {
    // Returns only the arguments, without the Parameters head.
    Parameters parameters = (Parameters) KERNEL.$car(o);
    o = KERNEL.$cdr(o);
    new Parameters.Checker.Runtime().check(parameters, o);
    return o;
  }

  @Override
  public Object checkBindtime(Object o) {
    Parameters parameters = (Parameters) KERNEL.$car(o);
    Object rest = KERNEL.$cdr(o);
    new Parameters.Checker.Bindtime().check(parameters, rest);
    // Unlike checkRuntime, returns the form with its Parameters head still in place.
    return o;
  }

  /**
   * One check failure, rendered as a message by format.
   */
  interface Error {
    String format();

    class Base implements Error {
      private final String msg;

      public Base(String msg) {
        this.msg = msg;
      }

      @Override
      public String format() {
        return this.msg;
      }
    }
  }

  /**
   * A rule for one argument, with a lenient bind-time check and a strict runtime check.
   */
  interface Parameter {
    boolean bindtimeCheck(Object object);

    boolean runtimeCheck(Object object);

    Error describe(Object object);

    class Base implements Parameter {
      final   Class<?> clazz;
      /**
       * When true, null passes runtimeCheck; Factory creates only nullable parameters.
       */
      boolean nullable;

      public Base(Class<?> clazz) {
        this(clazz, true);
      }

      public Base(Class<?> clazz, boolean nullable) {
        checkNotNull(clazz);
        this.clazz = clazz;
        this.nullable = nullable;
      }

      @Override
      public boolean bindtimeCheck(Object object) {
        // At bind time a non-atom or a Symbol stands for a value that is not known yet, so it
        // passes; only literal atoms are type-checked.
        return !KERNEL.$atom(object)
            || object instanceof Symbol
            || runtimeCheck(object);
      }

      @Override
      public boolean runtimeCheck(Object object) {
        if (this.nullable) {
          // Checks the value's runtime class, e.g. clazz Number accepts an Integer but not a
          // String.
          return object == null || this.clazz.isAssignableFrom(object.getClass());
        } else {
          return object != null && this.clazz.isAssignableFrom(object.getClass());
        }
      }

      @Override
      public Error describe(Object object) {
        // The message names the expected class and the value, plus the value's class in
        // parentheses unless the value is null.
        return new Error.Base(
            String.format("'%s' value was expected but '%s'%s was given.",
                clazz.getCanonicalName(),
                object,
                object == null ? "" : String.format("(%s)", object.getClass().getCanonicalName())));
      }
    }
  }

  /**
   * A positional list of parameter rules for one call.
   */
  interface Parameters {
    Parameter getParameter(int i);

    int numParameters();

    interface Checker {
      abstract class Base implements Checker {
        protected abstract Error check(Parameter parameter, Object arg);

        /**
         * Collects every failure before throwing, so one IllegalArguments lists a count shortfall
         * together with each mismatched argument. Each argument is looked up by index, so params
         * must have an entry for every argument given.
         */
        public void check(Parameters params, Object args) {
          checkNotNull(params);
          Errors errors = new Errors();
          int len = KERNEL.$length(args);
          int reqLen = params.numParameters();
          // Only too few arguments is reported; arguments beyond reqLen raise no count error here.
          if (len < reqLen) {
            errors.addError(new Error.Base(
                String.format(
                    "At least %d argument(s) were requred but only %d were given.",
                    reqLen,
                    len
                )));
          }
          for (int i = 0; i < len; i++) {
            Object eachArg = KERNEL.$get(args, i);
            Parameter eachParam = params.getParameter(i);
            Error error = check(eachParam, eachArg);
            if (error != null) {
              errors.addError(error);
            }
          }
          if (!errors.isEmpty()) {
            throw errors.createException();
          }
        }
      }

      class Runtime extends Base implements Checker {
        @Override
        protected Error check(Parameter parameter, Object arg) {
          return parameter.runtimeCheck(arg) ?
              null :
              parameter.describe(arg);
        }
      }

      class Bindtime extends Base implements Checker {
        @Override
        protected Error check(Parameter parameter, Object arg) {
          return parameter.bindtimeCheck(arg) ?
              null :
              parameter.describe(arg);
        }
      }
    }

    class Factory {
      public static Parameters create(final Class<?>... parameters) {
        return new Parameters() {
          @Override
          public Parameter getParameter(int index) {
            // Builds a fresh nullable Parameter.Base on each call; index must lie within the given
            // class array.
            return new Parameter.Base(parameters[index]);
          }

          @Override
          public int numParameters() {
            return parameters.length;
          }
        };
      }
    }
  }


  public interface Selector {
    abstract class Base implements Selector {
      protected final Type type;

      public Base(Type type) {
        this.type = type;
      }

      /**
       * Resolves the class from the target through the Type, keeps the members the subclass's
       * filter accepts, then lets the subclass choose one. An empty candidate list or a null
       * choice becomes a MethodLookupException whose message gives name/argument-count.
       */
      @Override
      public Invokable<?, ?> select(Object object, String name, Object[] args) {
        Class<?>                     clazz      = this.type.getClassOf(object);
        // Copied into a list so the filter runs once and the size can be checked.
        List<Invokable<?, ?>>        methods    = newLinkedList(Iterables.filter(this.type.getInvokablesOf(clazz), createFilter(name, args)));
        if (methods.size() == 0) {
          // The constructor message omits the name, since constructors are looked up with a null
          // name.
          if (this.type == Type.Constructor) {
            throw new MethodLookupException(
                String.format(
                    "A constructor/%s was not found in '%s'",
                    args.length, clazz.getCanonicalName()
                )
            );
          }
          throw new MethodLookupException(
              String.format(
                  "A method '%s/%s' was not found in '%s'",
                  name, args.length, clazz.getCanonicalName()
              ));
        }
        Invokable<?, ?> ret = select(methods, args);
        if (ret == null) {
          throw new MethodLookupException(String.format("More than one candidate for '%s/%s' were found in '%s'", name, args.length, clazz.getCanonicalName()));
        }
        return ret;
      }

      @Override
      public Type getType() {
        return this.type;
      }

      protected abstract Invokable<?, ?> select(List<Invokable<?, ?>> methods, Object[] args);

      protected abstract Filter createFilter(String name, Object[] args);

      public interface Filter extends Predicate<Invokable<?, ?>> {
      }
    }

    /**
     * Matches by name and argument count only, never by argument types, and gives up when more
     * than one member fits.
     */
    class Fast extends Base {
      public Fast(Type type) {
        super(type);
      }

      @Override
      protected Filter createFilter(final String name, final Object[] args) {
        return new Filter() {
          @Override
          public boolean apply(Invokable<?, ?> input) {
            if (name != null && !input.getName().equals(name)) return false;
            int numParams = input.getParameters().size();
            // Exact arity, or a varargs member given more arguments than it declares: m(String,
            // Object...) takes 2 or more arguments but not 1.
            return numParams == args.length || (input.isVarArgs() && args.length > numParams);
          }
        };
      }

      @Override
      protected Invokable<?, ?> select(List<Invokable<?, ?>> methods, Object[] args) {
        checkArgument(checkNotNull(methods).size() > 0);
        // Ambiguity is signalled by null, which Base turns into a MethodLookupException.
        if (methods.size() > 1) return null;
        return methods.get(0);
      }
    }

    /**
     * Filters by argument types and picks the most specific of the matching members.
     */
    class Default extends Base {
      public Default(Type type) {
        super(type);
      }

      @Override
      protected Filter createFilter(final String name, final Object[] args) {
        return new Filter() {
          @Override
          public boolean apply(Invokable<?, ?> input) {
            // A null name, as $ passes for constructors, matches every member.
            if (name != null && !name.equals(input.getName())) {
              return false;
            }
            try {
              Class<?>[] paramTypes = getParameterTypes(input);
              int i = 0;
              // Arguments are tested in the shape they will be invoked with, so surplus varargs
              // are checked as one packed array against the array type: ("a", 1, 2) becomes ["a",
              // Object[]{1, 2}] against [String, Object[]].
              for (Object eachArg : convertArgsIfMethodIsVarArgs(input, args)) {
                // More arguments than a non-varargs member declares.
                if (i >= paramTypes.length) {
                  return false;
                }
                Class<?> eachParam = paramTypes[i];
                try {
                  // null fits any reference parameter but no primitive one.
                  if (eachArg == null) {
                    if (eachParam.isPrimitive()) {
                      return false;
                    }
                  } else {
                    if (!isAssignableFrom(eachParam, eachArg.getClass())) {
                      return false;
                    }
                  }
                } finally {
                  i++;
                }
              }
              // Every parameter must have received an argument.
              return i == paramTypes.length;
            } catch (TypeMismatchException | IllegalArgumentException ignore) {
              // Array.set throws IllegalArgumentException when an argument does not fit the
              // varargs component type.
              return false;
            }
          }
        };
      }

      @Override
      protected Invokable<?, ?> select(List<Invokable<?, ?>> methods, Object[] args) {
        // Keeps a running best that a candidate replaces only when strictly narrower; this never
        // returns null, so ambiguity surfaces as isNarrower's exception.
        checkArgument(checkNotNull(methods).size() > 0);
        checkNotNull(args);
        Invokable<?, ?> ret = null;
        for (Invokable<?, ?> each : methods) {
          if (ret == null) {
            ret = each;
          } else {
            if (isNarrower(each, ret)) {
              ret = each;
            }
          }
        }
        return ret;
      }

      /**
       * Lines up both parameter lists and lets the first position where one type is strictly
       * narrower decide; if all positions tie, fewer declared parameters wins and equal counts
       * throw. Example: m(String) against m(Object) returns true at position 0.
       */
      private boolean isNarrower(Invokable<?, ?> aMethod, Invokable<?, ?> bMethod) {
        Class<?>[] aParams = getParameterTypes(aMethod);
        Class<?>[] bParams = getParameterTypes(bMethod);
        // Varargs lists are widened with their component type to the other's length so positions
        // line up: (String, Object...) against (String, String, String) becomes (String, Object,
        // Object), and the second member wins at position 1.
        aParams = !aMethod.isVarArgs() ? aParams : expandIfShorterThan(aParams, bParams);
        bParams = !bMethod.isVarArgs() ? bParams : expandIfShorterThan(bParams, aParams);
        // Lists still of unequal length are cut to the shorter one; later positions are not
        // compared.
        if (aParams.length != bParams.length) {
          int len = Math.min(aParams.length, bParams.length);
          aParams = aParams.length == len ? aParams : subarray(aParams, 0, len);
          bParams = bParams.length == len ? bParams : subarray(bParams, 0, len);
        }
        int paramLen = aParams.length;
        checkState(aParams.length == bParams.length);

        for (int i = 0; i < paramLen; i++) {
          if (isNarrower(aParams[i], bParams[i])) {
            return true;
          } else if (isNarrower(bParams[i], aParams[i])) {
            return false;
          }
        }
        int aLen = aMethod.getParameters().size();
        int bLen = bMethod.getParameters().size();
        if (aLen < bLen) {
          return true;
        } else if (bLen < aLen) {
          return false;
        }
        throw new MethodLookupException(
            String.format(
                "Ambiguous methods: '%s' and '%s'",
                aMethod,
                bMethod
            ));
      }

      private static boolean isNarrower(Class<?> param, Class<?> anotherParam) {
        // One type is strictly narrower when the other accepts it but not the reverse; through the
        // unwrap rule Integer counts as narrower than int, so m(Integer) beats m(int).
        return isAssignableFrom(anotherParam, param) && !isAssignableFrom(param, anotherParam);
      }

      /**
       * Returns parameterTypes unchanged when it is already long enough; otherwise the fixed types
       * are copied and the varargs slot and every later slot get its component type.
       */
      private Class<?>[] expandIfShorterThan(Class<?>[] parameterTypes, Class<?>[] aParams) {
        if (parameterTypes.length >= aParams.length) {
          return parameterTypes;
        }
        Class<?>[] ret = new Class<?>[aParams.length];
        if (parameterTypes.length > 0) {
          System.arraycopy(
              parameterTypes, 0,
              ret, 0,
              parameterTypes.length - 1);
          Arrays.fill(
              ret, parameterTypes.length - 1,
              ret.length,
              parameterTypes[parameterTypes.length - 1].getComponentType());
        }
        return ret;
      }
    }

    Invokable<?, ?> select(Object clazzOrObj, String memberName, Object[] args);

    Type getType();

    /**
     * Decides which members are candidates and how the target yields the class to search.
     */
    enum Type {
      /**
       * The target must be a Class; only public constructors are listed.
       */
      Constructor {
        @Override
        public List<Invokable<?, ?>> getInvokablesOf(Class<?> clazz) {
          return transform(
              newArrayList(clazz.getConstructors()),
              new Function<Constructor, Invokable<?, ?>>() {
                @Override
                public Invokable<?, ?> apply(Constructor input) {
                  return Invokable.from(input);
                }
              }
          );
        }

        @Override
        public Class<?> getClassOf(Object object) {
          if (object instanceof Class<?>) {
            return (Class<?>) object;
          }
          throw new TypeMismatchException(
              String.format("Class is expected, but '%s' was given.", object),
              null
          );
        }
      },
      /**
       * Searches the receiver's runtime class, taking every public method including inherited and
       * static ones.
       */
      Instance {
        @Override
        public List<Invokable<?, ?>> getInvokablesOf(Class<?> clazz) {
          return transform(
              newArrayList(clazz.getMethods()),
              new Function<Method, Invokable<?, ?>>() {
                @Override
                public Invokable<?, ?> apply(Method input) {
                  return Invokable.from(input);
                }
              }
          );
        }

        @Override
        public Class<?> getClassOf(Object object) {
          // A null target throws NullPointerException here.
          return object.getClass();
        }
      },
      Static {
        @Override
        public List<Invokable<?, ?>> getInvokablesOf(Class<?> clazz) {
          // Lists the public static methods, inherited ones included, as no receiver is given.
          return newArrayList(Iterables.filter(transform(
              newArrayList(clazz.getMethods()),
              new Function<Method, Invokable<?, ?>>() {
                @Override
                public Invokable<?, ?> apply(Method input) {
                  return Invokable.from(input);
                }
              }
          ), new Predicate<Invokable<?, ?>>() {
            @Override
            public boolean apply(Invokable<?, ?> input) {
              return input.isStatic();
            }
          }));
        }

        @Override
        public Class<?> getClassOf(Object object) {
          if (object instanceof Class<?>) {
            return (Class<?>) object;
          }
          throw new TypeMismatchException(
              String.format("Class is expected, but '%s' was given.", object),
              null
          );
        }
      };

      public abstract List<Invokable<?, ?>> getInvokablesOf(Class<?> clazz);

      public abstract Class<?> getClassOf(Object type);
    }

    class MethodLookupException extends LisjException {
      public MethodLookupException(String message) {
        super(message, null);
      }
    }
  }


  /**
   * Accumulates failure messages in the order they were added.
   */
  static class Errors implements Iterable<Error> {
    private List<Error> errors = new LinkedList<Error>();

    boolean isEmpty() {
      return this.errors.isEmpty();
    }

    void addError(Error error) {
      this.errors.add(error);
    }

    @Override
    public Iterator<Error> iterator() {
      return this.errors.iterator();
    }

    public LisjException createException() {
      return new IllegalArguments(format());
    }

    /**
     * Appends each message after a fixed header with a leading tab; no separator is added between
     * messages.
     */
    private String format() {
      String ret = "Illegal argument(s) found.:\n";
      for (Error each : this) {
        ret = ret + "\t" + each.format();
      }
      return ret;
    }

    static class IllegalArguments extends LisjException {
      public IllegalArguments(String message) {
        super(message, null);
      }
    }
  }
}
