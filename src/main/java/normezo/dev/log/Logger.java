/*
 * Static logging front end: each level method checks its own flag and passes the text with a level
 * letter to printLine. verbose and trace build their text first, and verbose joins arguments
 * through describe, which turns null into "null" and hands anything else to a shared
 * ObjectFormatter. The flags and the mutable tag are static, so one setting holds for the whole
 * process.
 */
package normezo.dev.log;

import normezo.dev.ble.ObjectFormatter;

public final class Logger {
    private static boolean debugEnabled     = true;
    private static boolean infoEnabled      = true;
    private static boolean warnEnabled      = true;
    private static boolean verboseEnabled   = true;
    private static boolean assertEnabled    = true;
    private static boolean errorEnabled     = true;
    private static boolean fileEnabled      = false;

    public static String tag                = "LOGCAT";
    public static final String TAG          = "LOGCAT";
    private static boolean loggingEnabled   = false;
    /**
     * One instance serves every describe call; ObjectFormatter holds no fields, so sharing it
     * needs no synchronization.
     */
    private static ObjectFormatter formatter = new ObjectFormatter();

    public static void print(String tag, String subTag, int level, char label){
    }

    public static void log(String tag, String msg, int level, char label) {
        print(tag, msg, level, label);
    }

    /**
     * 打印调用者的位置，用于跟踪执行流程
     */
    public static void trace() {
        if (verboseEnabled) {
            // Index 0 is this trace frame, so index 1 is the method that called trace, reported as
            // "pkg.Class.method()".
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            printLine(caller.getClassName() + "." + caller.getMethodName() + "()", 'v');
        }
    }

    private static void printLine(String msg, char level) {
        String logTag = tag;
    }

    /**
     * 调试信息打印，方便快速定位调试进程
     * @param msg 调试信息
     */
    public static void debug(String msg) {
        if (debugEnabled) {
            printLine(msg, 'd');
        }
    }

    /**
     * 提示信息打印；
     * @param msg 要输出的提示信息
     */
    public static void info(String msg) {
        if (infoEnabled) {
            printLine(msg, 'i');
        }
    }

    /**
     * 警告信息打印；
     * @param msg 要输出的警告信息
     */
    public static void warn(String msg) {
        if (warnEnabled) {
            printLine(msg, 'w');
        }
    }

    /**
     * 给定断言打印；
     * @param expr 断言语句，如果结果为假且‘断言’模式为开，
     *             则打印断言信息
     */
    public static void assertTrue(boolean expr) {
        if (assertEnabled) {
            if (!expr) {
                // A false expression is only reported at level 'e'; nothing is thrown, so the
                // caller goes on.
                printLine("[TRUE ASSERTION FAILED]", 'e'); //$NON-NLS-1$
            }
        }
    }

    /**
     * 以 "(a, b, c)" 的形式打印参数列表；
     *
     * @param params 要输出的参数
     */
    public static void verbose(Object... params) {
        if (verboseEnabled) {
            if (params.length == 0) {
                printLine("()", 'v');
            } else {
                int length = params.length;
                StringBuilder format = new StringBuilder(length * 7);
                // The first argument has no separator and each later one follows ", ", so
                // verbose(5, null) yields "(5(0x5), null)"; with no arguments the text is "()".
                format.append('(').append(describe(params[0]));
                for (int k=1; k<length; k++) {
                    format.append(", ").append(describe(params[k]));
                }
                format.append(')');
                printLine(format.toString(), 'v');
            }
        }
    }

    public static String describe(final Object object) {
        // Null is handled here because ObjectFormatter.format calls toString on any object it does
        // not special-case.
        if (object == null) {
            return "null";
        }
        return formatter.format(object);
    }
}
