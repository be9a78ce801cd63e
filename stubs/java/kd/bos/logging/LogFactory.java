/*
 * Stand-in for the host platform: loggers that write one line per message to standard error,
 * each "{}" filled by the next argument.
 */
package kd.bos.logging;

import java.util.regex.Matcher;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        final String name = type.getSimpleName();
        return new Log() {
            @Override
            public void info(String message) {
                write("INFO", message);
            }

            @Override
            public void info(String message, Object... args) {
                write("INFO", fill(message, args));
            }

            @Override
            public void error(String message) {
                write("ERROR", message);
            }

            @Override
            public void error(String message, Throwable throwable) {
                write("ERROR", message + throwable);
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", fill(message, args));
            }

            private void write(String level, String message) {
                System.err.println(level + " " + name + " - " + message);
            }
        };
    }

    private static String fill(String message, Object[] args) {
        for (Object arg : args) {
            message = message.replaceFirst("\\{}", Matcher.quoteReplacement(String.valueOf(arg)));
        }
        return message;
    }
}
