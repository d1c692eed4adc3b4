// Stands in for the desugar runtime's ThrowableExtension, which the Android build tools add to
// code compiled for old devices; only printStackTrace is called.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
  private ThrowableExtension() {
  }

  public static void printStackTrace(Throwable throwable) {
    throwable.printStackTrace();
  }
}
