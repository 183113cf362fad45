/*
 * Wraps one java.util.logging Logger in static helpers that print one line per record through a
 * custom handler, either to standard error or to an existing file. A static initializer reads the
 * system properties log.level, log.detail, log.class and log.file, removes the root logger's
 * handlers, applies the level and detail through setLogging, and then attaches the handler. Each
 * level method first drops calls from any class other than the selected one and calls below the
 * current level. It then builds an optional detail parameter: time or heap use since the previous
 * call from the same class and method, or the thread name. The timing and memory baselines live in
 * two static maps that all callers share and that are cleared whenever the settings change.
 */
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

/** Implements logging.
 */
public class Log {
    /**
     * Every level method writes here; its only handler is attached at the end of the static
     * initializer.
     */
    private static final Logger logger = Logger.getLogger("com.qualara.vizml");
    
    private static final Runtime runtime = Runtime.getRuntime();
    /**
     * Both maps are keyed by "class#-#method" (built in getParams). lastTimes holds the last
     * timestamp in milliseconds and lastMemory the last used-heap figure in bytes, so a delta is
     * always measured against the previous logged call from the same place.
     */
    private static final Map lastTimes = new HashMap();
    private static final Map lastMemory = new HashMap();
    
    /**
     * When non-null, only calls whose sourceClass equals this string exactly are logged; null
     * disables the filter.
     */
    private static String loggedClass;
    /**
     * Copy of the level that the level methods test before building any detail, so costly details
     * such as the garbage-collection loop are skipped for disabled levels.
     */
    private static Level level;
    private static LogDetails details;
    /**
     * Starts as a handler on System.err and is replaced only when log.file names a writable file.
     */
    private static Handler handler;
    
    /**
     * getParams compares these four instances by identity, and the private LogDetails constructor
     * ensures no other instances exist.
     */
    public static final LogDetails THREAD_DETAIL = new LogDetails("thread");
    public static final LogDetails MEMORY_DETAIL = new LogDetails("memory");
    public static final LogDetails TIME_DETAIL = new LogDetails("time");
    public static final LogDetails NO_DETAILS = new LogDetails("no details");
    
    /**
     * Prints each record as one line of the form "date; time; Class.method; message; param...",
     * appending parameters after the message instead of substituting them into it.
     */
    private static class VisHandler extends Handler {
        
        private final PrintStream os;
        
        /**
         * Medium-style date and time in the default locale, both applied to the record's own
         * timestamp rather than the current time.
         */
        private DateFormat dateFomart = DateFormat.getDateInstance(DateFormat.MEDIUM);
        private DateFormat timeFomart = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        
        public VisHandler(PrintStream os) {
            this.os = os;
        }

        public void publish(LogRecord record) {
            String sname = record.getSourceClassName();
            String smethod = record.getSourceMethodName();
            Object[] params = record.getParameters();
            String message = record.getMessage();
            Date d = new Date(record.getMillis());
            // Missing source or message fields print as "???" so the line layout stays fixed.
            if (sname == null) sname = "???";
            if (smethod == null) smethod = "???";
            if (message == null) message = "???";
            if (params == null) params = new Object[0];
            
            os.print(dateFomart.format(d));
            os.print("; ");
            os.print(timeFomart.format(d));
            os.print("; " );
            os.print(sname);
            os.print(".");
            os.print(smethod);
            os.print("; ");
            os.print(message);
            for (int i=0; i<params.length; i++) {
                // Null parameters are skipped entirely, including their "; " separator.
                if (params[i] != null) {
                    os.print("; ");
                    os.print(params[i]);
                }
            }
            os.println();
        }

        public void flush() {
            os.flush();
        }

        /**
         * Closes the underlying stream, which is System.err when no log file is in use.
         */
        public void close() throws SecurityException {
            os.close();
        }
        
    }
    
    static {
        // Assigned before the property checks so that setLogging below always has a handler to
        // configure, even when the file cannot be used.
        handler = new VisHandler(System.err);
        
        String levelString = System.getProperty("log.level");
        // Matching is case-insensitive; a missing or unrecognised value such as "config" leaves
        // logging OFF.
        Level leveltmp = Level.OFF;
        if (levelString == null) {
            leveltmp = Level.OFF;
        } else if (levelString.equalsIgnoreCase("severe")) {
            leveltmp = Level.SEVERE;
        } else if (levelString.equalsIgnoreCase("warning")) {
            leveltmp = Level.WARNING;
        } else if (levelString.equalsIgnoreCase("info")) {
            leveltmp = Level.INFO;
        } else if (levelString.equalsIgnoreCase("fine")) {
            leveltmp = Level.FINE;
        } else if (levelString.equalsIgnoreCase("finer")) {
            leveltmp = Level.FINER;
        } else if (levelString.equalsIgnoreCase("finest")) {
            leveltmp = Level.FINEST;
        } else if (levelString.equalsIgnoreCase("all")) {
            leveltmp = Level.ALL;
        }
        
        String detailString = System.getProperty("log.detail");
        // An unrecognised detail value falls back to NO_DETAILS.
        LogDetails detailstmp = Log.NO_DETAILS;
        if (detailString == null) {
            detailstmp = Log.NO_DETAILS;
        } else if (detailString.equalsIgnoreCase("memory")) {
            detailstmp = Log.MEMORY_DETAIL;
        } else if (detailString.equalsIgnoreCase("time")) {
            detailstmp = Log.TIME_DETAIL;
        } else if( detailString.equalsIgnoreCase("thread")) {
            detailstmp = Log.THREAD_DETAIL;
        }
        
        loggedClass = System.getProperty("log.class", null);
        
        // Stripping every root handler stops records from also going to the default console
        // handler through parent propagation. This affects all loggers in the JVM, not just this
        // one.
        Handler [] handlers = Logger.getLogger("").getHandlers();
        for (int i=0; i<handlers.length; i++) {
            Logger.getLogger("").removeHandler(handlers[i]);
        }        
        
        String fileString = System.getProperty("log.file");
        if (fileString != null) {
            try {
                File file = new File(fileString);
                // canWrite is false for a file that does not exist, so the file must already exist
                // and be writable. The FileOutputStream then truncates it, and on failure output
                // stays on System.err.
                if (file.canWrite()) {
                    PrintStream out = new PrintStream(new FileOutputStream(file));
                    handler = new VisHandler(out);
                }
            } catch (FileNotFoundException argh) { }
        }

        // Levels are set before the handler is attached, so no record passes with the handler's
        // default level.
        setLogging(leveltmp, detailstmp);
        logger.addHandler(handler);
    }
    
    /**
     * Type-safe constant for the kind of extra parameter appended to each record; its name is only
     * used for display.
     */
    public static class LogDetails {
        private final String name;
        private LogDetails(String name) {
            this.name = name;
        }
        
        public String toString() {
            return name;
        }
    }
    
    /**
     * The level goes to both the logger and the handler so that both stages agree. Clearing the
     * baselines makes the next timed or measured call start fresh ("start timing", or "used" with
     * no delta).
     */
    public static void setLogging(Level level, LogDetails details) {
        Log.level = level;
        Log.details = details;
        logger.setLevel(level);
        handler.setLevel(level);
        lastTimes.clear();
        lastMemory.clear();
    }

    public static Logger getLogger() {
        return logger;
    }
    
    public static Level getLevel() {
        return level;
    }
    
    public static LogDetails getDetails() {
        return details;
    }
    
    public static String getLoggedClass() {
        return loggedClass;
    }
    
    /**
     * Both guards run before getParams, so filtered calls never touch the baselines. For example,
     * with level INFO (800), 800 > FINEST (300) and the call returns here.
     */
    public static void finest(String sourceClass, String sourceMethod, String message) {
        if (loggedClass != null && !loggedClass.equals(sourceClass)) return;
        if (level.intValue() > Level.FINEST.intValue()) return;
        logger.logp(Level.FINEST, sourceClass, sourceMethod, message, 
                getParams(sourceClass, sourceMethod));
    }
    
    /**
     * Same pattern as finest, with threshold FINER (400).
     */
    public static void finer(String sourceClass, String sourceMethod, String message) {
        if (loggedClass != null && !loggedClass.equals(sourceClass)) return;
        if (level.intValue() > Level.FINER.intValue()) return;
        logger.logp(Level.FINER, sourceClass, sourceMethod, message, 
                getParams(sourceClass, sourceMethod));
    }
    
    /**
     * Same pattern, with threshold FINE (500).
     */
    public static void fine(String sourceClass, String sourceMethod, String message) {
        if (loggedClass != null && !loggedClass.equals(sourceClass)) return;
        if (level.intValue() > Level.FINE.intValue()) return;
        logger.logp(Level.FINE, sourceClass, sourceMethod, message, 
                getParams(sourceClass, sourceMethod));
    }
    
    /**
     * Same pattern, with threshold INFO (800); with level OFF (Integer.MAX_VALUE) every call
     * returns at the second guard.
     */
    public static void info(String sourceClass, String sourceMethod, String message) {
        if (loggedClass != null && !loggedClass.equals(sourceClass)) return;
        if (level.intValue() > Level.INFO.intValue()) return;
        logger.logp(Level.INFO, sourceClass, sourceMethod, message, 
                getParams(sourceClass, sourceMethod));
    }
    
    /**
     * Same pattern, with threshold WARNING (900).
     */
    public static void warning(String sourceClass, String sourceMethod, String message) {
        if (loggedClass != null && !loggedClass.equals(sourceClass)) return;
        if (level.intValue() > Level.WARNING.intValue()) return;
        logger.logp(Level.WARNING, sourceClass, sourceMethod, message, 
                getParams(sourceClass, sourceMethod));
    }
    
    /**
     * Same pattern, with threshold SEVERE (1000), the highest one checked, so only OFF suppresses
     * it.
     */
    public static void severe(String sourceClass, String sourceMethod, String message) {
        if (loggedClass != null && !loggedClass.equals(sourceClass)) return;
        if (level.intValue() > Level.SEVERE.intValue()) return;
        logger.logp(Level.SEVERE, sourceClass, sourceMethod, message, 
                getParams(sourceClass, sourceMethod));
    }
     
    /**
     * Returns zero or one parameter for the record. For sourceClass "Foo" and method "bar" the key
     * is "Foo#-#bar", and each TIME or MEMORY call overwrites that key's baseline.
     */
    private static Object[] getParams(String sourceClass, String sourceMethod) {
        String key = sourceClass + "#-#" + sourceMethod;
        if (details == TIME_DETAIL) {
            return new Object[] { getTime(key) };
        } else if (details == MEMORY_DETAIL) {
            return new Object[] { getMemory(key) };
        } else if (details == THREAD_DETAIL) {
            return new Object[] { getThread()};
        } else { // NO_DETAILS
            return new Object[] { };
        }
    }
    
    /**
     * Forces the full garbage-collection loop before every reading, so the figure reflects live
     * data; a failure there is printed and the reading still proceeds.
     */
    private static Object getMemory(String key) {
        try {
            runGC();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long now = getUsedMemory();
        Long last = (Long) lastMemory.get(key);
        lastMemory.put(key, new Long(now));
        if (last != null) {
            // Can be negative when the heap shrank since the last call from this key.
            long used = now - last.longValue();
            return "used = " + memoryToString(now) + ", delta = " + memoryToString(used);
        } else {
            return "used = " + memoryToString(now);
        }
    }
    
    /**
     * Chooses the unit from the magnitude, so negative deltas scale too. For example, 30,000,000
     * exceeds 20,971,520 and gives "28M"; 100,000 exceeds 20,480 and gives "97k"; 5,000 stays
     * "5000". Integer division truncates.
     */
    private static Object memoryToString(long used) {
        if (Math.abs(used) > 20*1024*1024) { 
            return used/(1024*1024) + "M";
        } else if (Math.abs(used) > 20*1024) { 
            return used/1024 + "k";
        } else {
            return used + "";
        }
    }
    
    /**
     * Returns seconds since the previous call with this key. For example, 1500 ms gives "elapsed =
     * 1.5". The first call for a key only records the baseline.
     */
    private static String getTime(String key) {
        long now = System.currentTimeMillis();
        Long last = (Long) lastTimes.get(key);
        lastTimes.put(key, new Long(now));
        if (last != null) {
            long elapsed = now - last.longValue();
            return "elapsed = " + ((float) elapsed)/1000.0;
        } else {
            return "start timing";
        }
    }
    
    
    private static String getThread() {
        return "thread = "+Thread.currentThread().getName();
    }
    
    /**
     * Heap in use is the JVM's current total heap minus its free part, in bytes.
     */
    private static long getUsedMemory() {
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        return total - free;
    }
    
    /**
     * Runs four passes of the collection loop below.
     */
    public static void runGC() throws Exception
    {
        // It helps to call Runtime.gc() 
        // using several method calls:
        for (int r = 0; r < 4; ++r) {
            _runGC ();
        }
    }

    /**
     * Repeats finalization and gc while used memory keeps dropping, for at most 500 rounds.
     * usedMem2 starts at Long.MAX_VALUE so the first round always runs, and the loop ends on the
     * first round that does not lower the figure.
     */
    private static void _runGC () {
        long usedMem1 = getUsedMemory(), usedMem2 = Long.MAX_VALUE;
        int i = 0;
        while ( (usedMem1 < usedMem2) && (i < 500) ) {
            runtime.runFinalization();
            runtime.gc();
            Thread.currentThread().yield();

            usedMem2 = usedMem1;
            usedMem1 = getUsedMemory();
            ++i;
        }
    }     
    
    /**
     * Clears the baselines without touching the level or detail, so the next timing or memory call
     * starts over.
     */
    public static void resetDetails() {
        lastMemory.clear();
        lastTimes.clear();
    }
    
    public static Handler getDefaultHandler() {
        return handler;
    }
    
    /**
     * Whitespace is trimmed. Null or blank text turns the class filter off instead of matching an
     * empty class name.
     */
    public static void setLoggedClass(String text) { 
        if (text != null && text.trim().length() != 0){
            loggedClass = text.trim();
        } else {
            loggedClass = null;
        }
    }
}
