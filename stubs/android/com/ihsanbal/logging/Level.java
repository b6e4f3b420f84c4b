// Stand-in for the Level of com.ihsanbal.logging (LoggingInterceptor, not served by Maven Central):
// the one member that the app uses.
package com.ihsanbal.logging;

public enum Level {
    /** The request line and the response status. */
    BASIC
}
