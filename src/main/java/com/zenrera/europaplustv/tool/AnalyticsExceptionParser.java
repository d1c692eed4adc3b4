/*
 * Builds the analytics exception text: the thread name followed by the stack trace that the
 * application's error reporter returns for the throwable.
 */
package com.zenrera.europaplustv.tool;

import com.zenrera.europaplustv.EuropaPlusTVApplication;
import com.google.analytics.tracking.android.ExceptionParser;

public class AnalyticsExceptionParser implements ExceptionParser
{
	@Override
	public String getDescription(String threadName, Throwable t)
	{
		String stackTrace = "Thread: " + threadName + ", Exception: " +
				EuropaPlusTVApplication.getErrorReporter().getExceptionStackTrace(t, true); 
		
		return stackTrace;
	}
}
