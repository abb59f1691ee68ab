/*
 * Appends timestamped lines to log.txt in the app's files directory. Write failures go to logcat
 * and are not thrown.
 */
package dorvidor.app.pureweather.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把日志追加到应用私有目录的 log.txt
 */
public class FileLogger {
    private static final String LOG_FILE = "log.txt";

    /**
     * Synchronized so that concurrent callers, such as the crash handler and other threads, do not
     * interleave lines. The stream opens in append mode and is closed after each message.
     */
    public static synchronized void writeLog(String message, Context context) {
        File file = new File(context.getFilesDir(), LOG_FILE);
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + message + "\n");
            writer.close();
        } catch (IOException e) {
            Log.e("FileLogger", "write log failed", e);
        }
    }
}
