/*
 * Stand-in for the host platform: loggers that write one line per message to standard error,
 * each "{}" filled by the next argument.
 */
package kd.bos.logging;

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

            @Override
            public void warn(String message) {
                write("WARN", message);
            }

            private void write(String level, String message) {
                System.err.println(level + " " + name + " - " + message);
            }
        };
    }

    private static String fill(String message, Object[] args) {
        StringBuilder text = new StringBuilder(message);
        int from = 0;
        for (Object arg : args) {
            int at = text.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            String value = String.valueOf(arg);
            text.replace(at, at + 2, value);
            from = at + value.length();
        }
        return text.toString();
    }
}
