/*
 * Holds the interpreter's boolean feature switches, which are read from JVM system properties
 * named by KEY, each with its own default. The constructor and set(KEY, String) both call init.
 * init reads every KEY through KEY.get and caches the parsed booleans in fields, so the getters
 * return the values as of the last init rather than live property values. A property written
 * directly through KEY.set or System.setProperty is not seen by the getters until set(KEY, String)
 * runs again. The shared INSTANCE is built when the class loads.
 */
package com.github.dalvarix.lisj.core;

import com.google.common.base.Preconditions;

public class SystemProperties {
  /**
   * Built once at class load; Form.Base reads its flags whenever one of its instances is
   * constructed.
   */
  public static final SystemProperties INSTANCE = new SystemProperties();

  /**
   * init runs here so the fields already hold the property values before any getter is called.
   */
  protected SystemProperties() {
    init();
  }

  public boolean isSimpleConsEnabled() {
    return this.simpleConsEnabled;
  }

  public boolean isIteratorEnabled() {
    return this.iteratorEnabled;
  }

  public boolean isProfilingEnabled() {
    return this.profilingEnabled;
  }

  public boolean isArgsCheckEnabled() {
    return this.argsCheckEnabled;
  }

  public boolean isParamsCheckEnabled() {
    return this.paramsCheckEnabled;
  }

  public boolean isCascadedContextEnabled() {
    return this.cascadedContextEnabled;
  }

  public boolean isStaticScopeEnabled() {
    return this.staticScopeEnabled;
  }

  public boolean isStacktraceEnabled() {
    return this.stacktraceEnabled;
  }

  /**
   * Each constant names one system property and its default text; every default is "true" except
   * ENABLE_PROFILING, which is "false".
   */
  public static enum KEY {
    ENABLE_STACKTRACE() {
      @Override
      public String key() {
        return "lisj.enablestacktrace";
      }

      @Override
      public String defaultValue() {
        return "true";
      }
    },
    ENABLE_PARAMSCHECK() {
      @Override
      public String key() {
        return "lisj.enableparamscheck";
      }

      @Override
      public String defaultValue() {
        return "true";
      }
    },
    ENABLE_ARGSCHECK() {
      @Override
      public String key() {
        return "lisj.enableargscheck";
      }

      @Override
      public String defaultValue() {
        return "true";
      }
    },
    ENABLE_ITERATOR() {
      @Override
      public String key() {
        return "lisj.enableiterator";
      }

      @Override
      public String defaultValue() {
        return "true";
      }
    },
    ENABLE_PROFILING() {
      @Override
      public String key() {
        return "lisj.enableprofiling";
      }

      @Override
      public String defaultValue() {
        return "false";
      }
    },
    ENABLE_SIMPLECONS() {
      @Override
      public String key() {
        return "lisj.enablesimplecons";
      }

      @Override
      public String defaultValue() {
        return "true";
      }
    },
    ENABLE_CASCADEDCONTEXT() {
      @Override
      public String key() {
        return "lisj.enablecascadedcontext";
      }

      @Override
      public String defaultValue() {
        return "true";
      }
    },
    ENABLE_STATICSCOPE() {
      @Override
      public String key() {
        return "lisj.enablestaticscope";
      }

      @Override
      public String defaultValue() {
        return "true";
      }
    };

    public abstract String key();

    public abstract String defaultValue();

    /**
     * Returns the default text when the property is unset.
     */
    public String get() {
      return System.getProperty(key(), defaultValue());
    }

    /**
     * Writes the property but leaves the cached flags of SystemProperties as they were; a null
     * value throws NullPointerException from checkNotNull.
     */
    public void set(String value) {
      System.setProperty(key(), Preconditions.checkNotNull(value));
    }
  }
  private boolean             stacktraceEnabled;
  private boolean             simpleConsEnabled;
  private boolean             iteratorEnabled;
  private boolean             profilingEnabled;
  private boolean             argsCheckEnabled;
  private boolean             cascadedContextEnabled;
  private boolean             staticScopeEnabled;
  private boolean             paramsCheckEnabled;

  /**
   * Both checkNotNull calls run before anything is written, so a null key or value throws
   * NullPointerException and leaves properties unchanged; afterwards init refreshes every cached
   * flag.
   */
  public void set(KEY key, String value) {
    System.setProperty(Preconditions.checkNotNull(key).key(), Preconditions.checkNotNull(value));
    this.init();
  }

  /**
   * Boolean.parseBoolean is true only for "true" in any letter case, so other text such as "yes"
   * or "1" turns a flag off instead of failing.
   */
  private void init() {
    this.stacktraceEnabled = Boolean.parseBoolean(getProperty(KEY.ENABLE_STACKTRACE));
    this.paramsCheckEnabled = Boolean.parseBoolean(getProperty(KEY.ENABLE_PARAMSCHECK));
    this.argsCheckEnabled = Boolean.parseBoolean(getProperty(KEY.ENABLE_ARGSCHECK));
    this.profilingEnabled = Boolean.parseBoolean(getProperty(KEY.ENABLE_PROFILING));
    this.simpleConsEnabled = Boolean.parseBoolean(getProperty(KEY.ENABLE_SIMPLECONS));
    this.iteratorEnabled = Boolean.parseBoolean(getProperty(KEY.ENABLE_ITERATOR));
    this.cascadedContextEnabled = Boolean.parseBoolean(getProperty(KEY.ENABLE_CASCADEDCONTEXT));
    this.staticScopeEnabled = Boolean.parseBoolean(getProperty(KEY.ENABLE_STATICSCOPE));
  }

  private String getProperty(KEY key) {
    return key.get();
  }
}
