/* Stand-in for JST's org.eclipse.jst.jsp.core.internal.Logger: logs to the platform log. */
package org.eclipse.jst.jsp.core.internal;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;

public final class Logger {

    private Logger() {
    }

    public static void logException( final Throwable exception ) {
        logException( exception.getMessage() == null ? exception.toString() : exception.getMessage(), exception );
    }

    public static void logException( final String message, final Throwable exception ) {
        log().error( message, exception );
    }

    private static ILog log() {
        return Platform.getLog( Logger.class );
    }
}
