/*
 * Static logger with a level threshold and three output sinks. Each public method checks its own
 * rank against the shared level and the enabled flag. It then formats the message and passes it to
 * output, which prefixes the caller's file, line and method. The outputMode field selects standard
 * output, java.util.logging, or the logStream. All state is static, so one configuration applies
 * to the whole process.
 */
package com.zaltedex.aggregate.core;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.logging.Logger;

public class AggregateLog {
    private static OutputStream logStream;
    private static Logger logger;
    private static boolean enabled;
    /**
     * Threshold checked against each method's fixed rank: verbose 1, debug 2, info and warn 3.
     * With level 2, verbose is dropped while debug, info and warn pass; any level above 3 silences
     * everything.
     */
    public static int level = 0;
    /**
     * 0 prints to System.out, 1 goes to the java.util.logging logger, and 2 writes to logStream;
     * any other value drops the message.
     */
    public static int outputMode = 1;


    static {
        logger = Logger.getLogger("aggregate");
    }

    /**
     * Nothing is printed until this is called with enable true, because the enabled flag starts
     * false.
     */
    public static void configure(String logTag, boolean enable){
        setTag(logTag);
        enabled = enable;
    }


    public static void info(String msg){
        if (3 >= level && enabled){
            output(msg);
        }
    }
    public static void verbose(String fmt, Object... args){
        if (1 >= level && enabled){
            // With no arguments the text is printed as is, so a literal '%' does not reach
            // String.format.
            if (0 == args.length) {
                output(fmt);
            } else {
                output(String.format(fmt, args));
            }
        }
    }
    public static void debug(String fmt, Object... args) {
        if (2 >= level && enabled) {
            if (0 == args.length) {
                output(fmt);
            } else {
                output(String.format(fmt, args));
            }
        }
    }
    public static void warn(String fmt, Object... args){
        if (3 >= level && enabled) {
            if (0 == args.length) {
                output(fmt);
            } else {
                output(String.format(fmt, args));
            }
        }
    }

    private static void output(String msg){
        Throwable throwable = new Throwable();
        StackTraceElement[] stackTraceElements = throwable.fillInStackTrace().getStackTrace();
        // Index 0 is output, index 1 is the public log method, and index 2 is that method's
        // caller. This holds only while output is called directly from a public log method.
        StackTraceElement caller = stackTraceElements[2]; // caller of the public log method

        // Produces text such as "[Foo.java,42,run] hello" from file, line, method and message.
        String holder = String.format(Locale.CHINA, "[%s,%d,%s] %s", caller.getFileName(),
                caller.getLineNumber(), caller.getMethodName(), msg);

        switch (outputMode){
            case 0: {
                System.out.println(holder);
                break;
            }
            case 1: {
                logger.info(holder);
                break;
            }
            case 2: {
                // With no stream set, mode 2 drops the message silently.
                if (null != logStream) {
                    try {
                        byte[] raw = holder.getBytes("utf-8");
                        logStream.write(raw, 0, raw.length);
                        // Adds a line break only when the text lacks one, so each entry ends on
                        // its own line.
                        if (!holder.endsWith("\n")) {
                            logStream.write("\n".getBytes());
                        }
                    } catch (IOException e) {
                        // Write failures are reported through the logger instead of being thrown
                        // to the caller.
                        logger.warning(e.getMessage());
                    }
                }
                break;
            }
        }

    }


    public static void setTag(String tag){
        // A null or empty tag keeps the current logger.
        if (null != tag && tag.length() > 0){
            logger = Logger.getLogger(tag);
        }
    }
}
