/* Stand-in for Google Analytics' logger (see GoogleAnalytics): its level, 0 (verbose) to 3 (error). */
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);
}
