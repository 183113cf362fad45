package com.qualara.vis.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Utility class for logging events.
 *
 */
public class Log {

  /**
   * Detail modes compared by identity in getParams; the private constructor keeps these four the
   * only instances.
   */
  public static final LogDetails THREAD_DETAIL = new LogDetails("thread");
  public static final LogDetails MEMORY_DETAIL = new LogDetails("memory");
  public static final LogDetails TIME_DETAIL = new LogDetails("time");
  public static final LogDetails NO_DETAILS   = new LogDetails("no details");

  private static final Logger logger;
  private static final Runtime runtime = Runtime.getRuntime();
  /**
   * Per-key last readings, keyed by class and method, used to report deltas between calls.
   */
  private static final Map lastTimes = new HashMap();
  private static final Map lastMemory = new HashMap();

  private static String loggedClass;

  private static Level level;
  private static LogDetails details;
  private static Handler handler;


  //run once to set up the logging
  static {
    // Runs once: reads log.level, log.detail, log.class, remove.other.handlers and log.file system
    // properties.
    logger = Logger.getLogger("com.qualara.vizml");
    handler = new VisHandler(System.err);

    String levelStr = System.getProperty("log.level");
    // Unrecognised level strings fall back to OFF, like a missing property.
    Level level = Level.OFF;
    if (levelStr == null)
      level = Level.OFF;
    else if (levelStr.equalsIgnoreCase("severe"))
      level = Level.SEVERE;
    else if (levelStr.equalsIgnoreCase("warning"))
      level = Level.WARNING;
    else if (levelStr.equalsIgnoreCase("info"))
      level = Level.INFO;
    else if (levelStr.equalsIgnoreCase("fine"))
      level = Level.FINE;
    else if (levelStr.equalsIgnoreCase("finer"))
      level = Level.FINER;
    else if (levelStr.equalsIgnoreCase("finest"))
      level = Level.FINEST;
    else if (levelStr.equalsIgnoreCase("all"))
      level = Level.ALL;

    String detailsStr = System.getProperty("log.detail");
    LogDetails details = NO_DETAILS;
    if (detailsStr == null)
      details = NO_DETAILS;
    else if (detailsStr.equalsIgnoreCase("memory"))
      details = MEMORY_DETAIL;
    else if (detailsStr.equalsIgnoreCase("time"))
      details = TIME_DETAIL;
    else if (detailsStr.equalsIgnoreCase("thread"))
      details = THREAD_DETAIL;
    
    loggedClass = System.getProperty("log.class", null);

    // Remove other handlers
    String removeOtherHandlers = System.getProperty("remove.other.handlers");
    if (removeOtherHandlers != null && removeOtherHandlers.equalsIgnoreCase("true")) {
      // With remove.other.handlers=true every root logger handler is dropped, so output goes only
      // to this handler.
      Handler handlers[] = Logger.getLogger("").getHandlers();
      for (int i = 0; i < handlers.length; i++) {
        Logger.getLogger("").removeHandler(handlers[i]);
      }
    }

    String logFileName = System.getProperty("log.file");
    if (logFileName != null) {
      try {
        File file = new File(logFileName);
        // The file is used only if it already exists and is writable; otherwise output stays on
        // System.err.
        if (file.canWrite()) {
          PrintStream stream;
          stream = new PrintStream(new FileOutputStream(file));
          handler = new VisHandler(stream);
        }
      }
      catch (FileNotFoundException ignore) {
      }
    }
    // Must precede addHandler so the handler level is set before it receives records.
    setLogging(level, details);
    logger.addHandler(handler);
  }

  public static Handler getDefaultHandler() {
    return handler;
  }

  public static Level getLevel() {
    return level;
  }

  public static LogDetails getDetails() {
    return details;
  }

  /**
   * Returns the logger used for all the output.
   * @return the logger
   */
  public static Logger getLogger() {
    return logger;
  }


  /**
   * Returns the used memory at the time this method is called, together with
   * the change since the last call for the same key.
   * @return the used memory
   */
  public static Object getMemory(String key) {
    // Collection runs first so the reading reflects live objects; each call is slow.
    try {
      runGC();
    } catch (Exception e) {
      e.printStackTrace();
    }
    long mem = getUsedMemory();
    Long last = (Long)lastMemory.get(key);
    // Stores the new reading before returning, so the next call for the key reports the change
    // from this one.
    lastMemory.put(key, new Long(mem));
    if (last != null) {
      long delta = mem - last.longValue();
      return "used = " + memoryToString(mem)
              + ", delta = " + memoryToString(delta);
    }
    return "used = " + memoryToString(mem);
  }

  /**
   * Returns the class to the console output or null if all classes are logged.
   * @return the class which we print to the console
   */
  public static String getLoggedClass() {
    return loggedClass;
  }

  /**
   * Returns the memory currently in use.
   * @return the memory currently used
   */
  public static long getCurrentMemoryUsage () {
    try {
      runGC();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return getUsedMemory();
  }

  /**
   * Logs a message at the <code>FINE</code> level.
   * If the logger is currently enabled for the given message level then the
   * given message is forwarded to all the registered output Handler objects.
   * @param msg The string message (or a key in the message catalog)
   */
  public static void fine(String msg) {
    // Cheap level check first so the stack walk is skipped when FINE is disabled; the same pattern
    // guards each level method.
    if (level.intValue() > Level.FINE.intValue()) return;
    StackTraceElement element = getClassMatchingTarget();
    if (element != null)
      logger.logp(Level.FINE, strip(element.getClassName()), element.getMethodName(), msg, getParams(element));
  }
  
  /**
   * Logs a message at the <code>FINER</code> level.
   * If the logger is currently enabled for the given message level then the
   * given message is forwarded to all the registered output Handler objects.
   * @param msg The string message (or a key in the message catalog)
   */
  public static void finer(String msg) {
    if (level.intValue() > Level.FINER.intValue()) return;
    StackTraceElement element = getClassMatchingTarget();
    if (element != null)
      logger.logp(Level.FINER, strip(element.getClassName()), element.getMethodName(), msg, getParams(element));
  }
  
  /**
   * Logs a message at the <code>FINEST</code> level.
   * If the logger is currently enabled for the given message level then the
   * given message is forwarded to all the registered output Handler objects.
   * @param msg The string message (or a key in the message catalog)
   */
  public static void finest(String msg) {
    if (level.intValue() > Level.FINEST.intValue()) return;
    StackTraceElement element = getClassMatchingTarget();
    if (element != null) {
      logger.logp(Level.FINEST, strip(element.getClassName()), element.getMethodName(), msg, getParams(element));
    }
  }

  /**
   * Logs a message at the <code>INFO</code> level.
   * If the logger is currently enabled for the given message level then the
   * given message is forwarded to all the registered output Handler objects.
   * @param msg The string message (or a key in the message catalog)
   */
  public static void info(String msg) {
    if (level.intValue() > Level.INFO.intValue()) return;
    StackTraceElement element = getClassMatchingTarget();
    if (element != null)
      logger.logp(Level.INFO, strip(element.getClassName()), element.getMethodName(), msg, getParams(element));
  }
  /**
   * Resets the previous memory and time tracking info.
   * Call this method to perform the next tracking relative to the current
   * memory state.
   */
  public static void resetDetails() {
    lastMemory.clear();
    lastTimes.clear();
  }

  /**
   * Runs the garbage collector to make sure objects are removed to memory usage
   * computation is accurate.
   * @throws Exception
   */
  public static void runGC () throws Exception {
      // It helps to call Runtime.gc()
      // using several method calls:
      for (int r = 0; r < 4; ++r) _runGC ();
  }

  /**
   * Sets the class to log.
   * At any give time only one class is logged to the console.
   * This methods sets the class to log.
   * If a null or empty class name is passed then all classes are allowed to
   * be logged.
   * @param className the name of the class to log
   */
  public static void setLoggedClass(String className) {
    // Null, empty or blank names clear the filter so all classes log again.
    if (className == null || className.trim().length() == 0) {
      loggedClass = null;
    } else {
      loggedClass = className.trim();
    }
  }

  /**
   * Sets the logging level.
   * @param level the logging level to use (one of the Level constants defined in
   * the Level object).
   * @param details the details to print (memory, time, etc) on the console
   */
  public static void setLogging(Level level, LogDetails details) {
    // Changing level or details also clears the tracked times and memory, so the next reading for
    // each key starts fresh.
    Log.level = level;
    Log.details = details;
    logger.setLevel(level);
    handler.setLevel(level);
    lastTimes.clear();
    lastMemory.clear();
  }

  /**
   * Logs a message at the <code>SEVERE</code> level.
   * If the logger is currently enabled for the given message level then the
   * given message is forwarded to all the registered output Handler objects.
   * @param msg The string message (or a key in the message catalog)
   */
  public static void severe(String msg) {
    if (level.intValue() > Level.SEVERE.intValue()) return;
    StackTraceElement element = getClassMatchingTarget();
    if (element != null)
      logger.logp(Level.SEVERE, strip(element.getClassName()), element.getMethodName(), msg, getParams(element));
  }

  /**
   * Logs a message at the <code>WARNING</code> level.
   * If the logger is currently enabled for the given message level then the
   * given message is forwarded to all the registered output Handler objects.
   * @param msg The string message (or a key in the message catalog)
   */
  public static void warning(String msg) {
    if (level.intValue() > Level.WARNING.intValue()) return;
    StackTraceElement element = getClassMatchingTarget();
    if (element != null)
      logger.logp(Level.WARNING, strip(element.getClassName()), element.getMethodName(), msg, getParams(element));
  }

  /**
   * Logs a message at the <code>FINE</code> level followed by a value, e.g.
   * ("result = ", result).
   * @param msg the message
   * @param value the value printed after the message
   */
  public static void fine(String msg, Object value) {
    log(Level.FINE, msg + value, null);
  }

  public static void finer(String msg, Object value) {
    log(Level.FINER, msg + value, null);
  }

  public static void finest(String msg, Object value) {
    log(Level.FINEST, msg + value, null);
  }

  public static void warning(String msg, Object value) {
    log(Level.WARNING, msg + value, null);
  }

  public static void severe(String msg, Object value) {
    log(Level.SEVERE, msg + value, null);
  }

  /**
   * Logs, at the <code>WARNING</code> level, an exception the calling method caught and went on
   * from.
   * @param thrown the exception caught
   */
  public static void warning(Throwable thrown) {
    log(Level.WARNING, String.valueOf(thrown), null);
  }

  /**
   * Logs, at the <code>FINER</code> level, entry into the calling method with its arguments,
   * which print as the record's parameters.
   * @param args the arguments of the calling method
   */
  public static void entering(Object... args) {
    log(Level.FINER, "ENTRY", args);
  }

  /**
   * Logs, at the <code>FINER</code> level, the return from the calling method.
   */
  public static void exiting() {
    log(Level.FINER, "RETURN", null);
  }

  /**
   * Logs, at the <code>FINER</code> level, the return from the calling method with its result.
   * @param result the returned value
   */
  public static void exiting(Object result) {
    log(Level.FINER, "RETURN", new Object[]{ result });
  }

  /**
   * Logs, at the <code>FINER</code> level, that the calling method throws an exception.
   * @param thrown the exception thrown
   */
  public static void throwing(Throwable thrown) {
    log(Level.FINER, "THROW", new Object[]{ thrown });
  }

  /**
   * Logs a message given with its class and method names at the <code>FINE</code> level;
   * when a class is set to be logged, only the messages of that class are logged.
   */
  public static void fine(String sourceClass, String sourceMethod, String message) {
    logp(Level.FINE, sourceClass, sourceMethod, message);
  }

  public static void finer(String sourceClass, String sourceMethod, String message) {
    logp(Level.FINER, sourceClass, sourceMethod, message);
  }

  public static void finest(String sourceClass, String sourceMethod, String message) {
    logp(Level.FINEST, sourceClass, sourceMethod, message);
  }

  public static void info(String sourceClass, String sourceMethod, String message) {
    logp(Level.INFO, sourceClass, sourceMethod, message);
  }

  public static void warning(String sourceClass, String sourceMethod, String message) {
    logp(Level.WARNING, sourceClass, sourceMethod, message);
  }

  public static void severe(String sourceClass, String sourceMethod, String message) {
    logp(Level.SEVERE, sourceClass, sourceMethod, message);
  }

  //--- Private helpers ---//

  //Logs for the method that called the public log method, with the given values ahead of the
  //details.
  private static void log(Level msgLevel, String msg, Object[] values) {
    if (level.intValue() > msgLevel.intValue()) return;
    // Index 2 skips this helper and the public log method, giving the code that called Log.
    StackTraceElement element = new Exception().getStackTrace()[2];
    if (loggedClass != null && !loggedClass.equalsIgnoreCase(strip(element.getClassName())))
      return;
    Object[] params = getParams(element);
    if (values != null) {
      Object[] all = new Object[values.length + params.length];
      System.arraycopy(values, 0, all, 0, values.length);
      System.arraycopy(params, 0, all, values.length, params.length);
      params = all;
    }
    logger.logp(msgLevel, strip(element.getClassName()), element.getMethodName(), msg, params);
  }

  private static void logp(Level msgLevel, String sourceClass, String sourceMethod, String msg) {
    if (level.intValue() > msgLevel.intValue()) return;
    if (loggedClass != null && !loggedClass.equalsIgnoreCase(strip(sourceClass))) return;
    logger.logp(msgLevel, sourceClass, sourceMethod, msg, getParams(sourceClass, sourceMethod));
  }

  private static Object[] getParams(StackTraceElement element) {
    return getParams(element.getClassName(), element.getMethodName());
  }

  private static Object[] getParams(String className, String methodName) {
    // In some cases the class name is not unique  (as in the case of anonymous inner class)
    // therefore the key includes its method name
    String key = className + "#-#" + methodName;
    // The extra parameter depends on the detail mode; NO_DETAILS gives an empty array.
    Object[] params = new Object[0];
    if (details == TIME_DETAIL) {
      params = new Object[]{ getTime(key) };
    }
    else if (details == MEMORY_DETAIL) {
      params = new Object[]{ getMemory(key) };
    }
    else if (details == THREAD_DETAIL) {
      params = new Object[]{ getThread() };
    }
    return params;
  }

  private static Object memoryToString(long bytes) {
    // Units switch above 20 MB and 20 KB, e.g. 30,000,000 bytes prints "28M" and 30,000 prints
    // "29k".
    if (Math.abs(bytes) > 20*1024*1024)
      return (bytes/(1024*1024)) + "M";
    if (Math.abs(bytes) > 20*1024)
      return bytes/1024 + "k";
    return bytes + "";
  }

  //Returns the caller's stack trace element if it matches the target class of the logging
  //or null if it does not match.
  private static StackTraceElement getClassMatchingTarget() {
    // Index 2 skips this helper and the public log method, giving the code that called Log.
    StackTraceElement element  = new Exception().getStackTrace()[2];
    if (loggedClass == null) return element;
    // Matches the simple class name ignoring case, so log.class takes a name without package.
    if (loggedClass.equalsIgnoreCase(strip(element.getClassName())))
      return element;
    else
      return null;
  }

  private static String getThread() {
    return "thread = " + Thread.currentThread().getName();
  }

  private static String getTime(String key) {
    long time = System.currentTimeMillis();
    Long last = (Long)(lastTimes.get(key));
    lastTimes.put(key, new Long(time));
    if (last != null) {
      long delta = time - last.longValue();
      // Milliseconds shown as seconds, e.g. a 1500 ms gap prints "elapsed = 1.5".
      return "elapsed = " + (float)delta/1000.0;
    }
    return "start timing";
  }

  private static String strip(String fullName) {
    // No dot gives index -1, so the whole name is returned.
    return fullName.substring(fullName.lastIndexOf('.')+1);
  }

  private static long getUsedMemory() {
    return runtime.totalMemory() - runtime.freeMemory();
  }

  private static void _runGC () {
      long usedMem1 = getUsedMemory(), usedMem2 = Long.MAX_VALUE;
      // Repeats until used memory stops falling or 500 rounds pass, whichever comes first.
      for (int i=0; (usedMem1<usedMem2) && (i<500); ++i) {
          // System.gc() is a hint it may has no effect
          // when methods finalize()
          // are executed as a part of gargabe collection it is desirable
          // that methods will be executed in the same thread as we call Runtime.gc()
          // We don't forget to call Runtime.runFinalization() which exactly
          // intended to call Object.finalize()
          runtime.runFinalization();
          runtime.gc();
          Thread.yield();

          usedMem2 = usedMem1;
          usedMem1 = getUsedMemory();
      }
  }

  public static class LogDetails {
    private final String name;
    private LogDetails(String n) {
      name = n;
    }

    public String toString() {
      return name;
    }
  }

  /**
   * Writes one line per record: date; time; class.method; message, then each non-null parameter.
   */
  private static class VisHandler extends Handler {

    private final PrintStream os; //decide which stream to use for output
    private DateFormat dateFomart = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private DateFormat timeFomart = DateFormat.getTimeInstance(DateFormat.MEDIUM);

    public VisHandler(PrintStream os) {
      this.os = os;
    }

    public void publish(LogRecord record) {
      String cname = record.getSourceClassName();
      String mname = record.getSourceMethodName();
      Object[] objs = record.getParameters();
      String msg = record.getMessage();
      Date date = new Date(record.getMillis());
      // Missing source or message parts print as "???" instead of "null".
      if (cname == null) cname = "???";
      if (mname == null) mname = "???";
      if (msg == null) msg = "???";
      if (objs == null) objs = new Object[0];
      os.print(dateFomart.format(date));
      os.print("; ");
      os.print(timeFomart.format(date));
      os.print("; ");
      os.print(cname);
      os.print(".");
      os.print(mname);
      os.print("; ");
      os.print(msg);
      for (int i = 0; i < objs.length; i++) {
        Object ob = objs[i];
        if (ob != null) {
          os.print("; ");
          os.print(ob);
        }
      }
      os.println();
    }

    public void flush() {
      os.flush();
    }

    public void close() throws SecurityException {
      os.close();
    }
  }
}
