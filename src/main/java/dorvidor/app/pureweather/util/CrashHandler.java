/*
 * A process-wide uncaught-exception handler. init installs the single instance as the default
 * handler and remembers the previous one, and each crash is written with its stack trace to the
 * file log before it is passed on.
 */
package dorvidor.app.pureweather.util;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获的异常先写入文件日志, 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // Skipping this when the handler is already installed keeps defaultHandler from pointing
        // at this instance, which would make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        FileLogger.writeLog("crash in " + thread.getName() + ":\n" + writer, context);
        // When there was no earlier handler, the exception is only logged to logcat after the file
        // write.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            Log.e("CrashHandler", "uncaught", ex);
        }
    }
}
