// Stand-in for Google Analytics v3's com.google.analytics.tracking.android.ExceptionParser (GA v3
// is not on Maven Central): turns an uncaught exception into the description sent to analytics.
package com.google.analytics.tracking.android;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable t);
}
