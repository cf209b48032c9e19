package br.org.mivofen.app.gearsync.util;

import android.support.annotation.StringRes;
import android.util.Log;
import android.widget.Toast;

import br.org.mivofen.app.gearsync.FordApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The public log methods must call _log directly, because it reads the caller at a fixed stack
 * depth.
 */
public final class LogUtils {
    private static final boolean mLogEnabled = true;
    private static final boolean mToastEnabled = true;

    private static void _log(CharSequence logText) {
        // Index 4 is the caller of the public log method
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        String elements[] = traces[4].getClassName().split( "\\." );
        // Keeps only the simple name, e.g. "a.b.MainActivity" gives "MainActivity".
        String className = elements[elements.length - 1];
        String methodName = traces[4].getMethodName();
        if (mLogEnabled) {
            Log.v( "LogUtils", className + "." + methodName + "() [line " + traces[4].getLineNumber() + "]: \"" + logText.toString() + "\"" );
        }
    }

    /**
     * Log text in logcat in a debug way.
     *
     * @param logText
     */
    public static void log(CharSequence logText) {
        _log( logText );
    }

    /**
     * Log exception as text in logcat in a debug way.
     *
     * @param e
     */
    public static void log(Throwable e) {
        StringWriter stackTrace = new StringWriter();
        // The whole trace, including causes, goes out as a single log message.
        e.printStackTrace( new PrintWriter( stackTrace ) );
        _log( stackTrace.toString() );
    }

    /**
     * Log text on logcat from string resource in a debug way.
     *
     * @param strId
     */
    public static void log(@StringRes int strId) {
        _log( FordApplication.getInstance().getApplicationContext().getResources().getText( strId ) );
    }

    /**
     * Same behaviour as classic LogUtils.log , but also create a debug Toast.
     *
     * @param strId
     */
    public static void logAndToast(@StringRes int strId) {
        _log( FordApplication.getInstance().getApplicationContext().getResources().getText( strId ) );
        if (canShowToast()) {
            Toast.makeText( FordApplication.getInstance().getApplicationContext(), strId, Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Same behaviour as classic LogUtils.log , but also create a debug Toast.
     *
     * @param logText
     */
    public static void logAndToast(CharSequence logText) {
        _log( logText );
        if (canShowToast()) {
            Toast.makeText( FordApplication.getInstance().getApplicationContext(), logText, Toast.LENGTH_LONG ).show();
        }
    }

    private static boolean canShowToast() {
        // Always false, so logAndToast only logs and never shows a toast.
        return false;
    }

}
