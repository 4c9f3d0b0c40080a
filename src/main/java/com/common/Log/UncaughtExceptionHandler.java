/*
 * Handles an uncaught exception by printing its stack trace, optionally appending it to a log file
 * on external storage, and starting BugReportActivity with the trace in its "stacktrace" extra,
 * then killing the current process. The context given to the constructor serves both to name the
 * log file, through AppInfo, and to start the activity.
 */
package com.common.Log;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Public and static, so it applies to every instance; when false, only the printout and the
     * report screen remain.
     */
    public static boolean saveToFile = true;
    
    private final Context context;
    
    public UncaughtExceptionHandler(Context context) {
        this.context = context;
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {

        exception.printStackTrace();
        StringWriter stackTrace = new StringWriter();
        // The trace is rendered once into a string and reused for both the file and the intent
        // extra.
        exception.printStackTrace(new PrintWriter(stackTrace));

        if (saveToFile) {
        	saveLogToFile(stackTrace.toString());
        }
        
        Intent intent = new Intent(context, BugReportActivity.class);
        try {
            intent.putExtra("stacktrace", stackTrace.toString());
            // Starting an activity from an application context requires FLAG_ACTIVITY_NEW_TASK; an
            // Activity context does not.
            if (context instanceof Application) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The crashed thread cannot recover, so end the process and let the report start in a new one.
            android.os.Process.killProcess(android.os.Process.myPid());
        }        
    }

	private void saveLogToFile(String strLog) {
		String strPath = Environment.getExternalStorageDirectory().getPath();
		String strAppName = AppInfo.getAppName(context);
		String strLogFile = strPath + "//LOG_" + strAppName + ".txt";
		FileOutputStream outStream = null;
		try {
			// Opened in append mode, so repeated crashes accumulate in the same LOG_<name>.txt at
			// the storage root.
			outStream = new FileOutputStream(strLogFile, true);
			outStream.write(strLog.getBytes());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			try {
				// If opening the file failed, outStream is still null and the resulting exception
				// is swallowed here.
				outStream.close();
			} catch (Exception ex) {
				
			}
		}
	}
    
}
