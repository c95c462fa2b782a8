/*
 * Supplies a view tag id taken from the app's R class and a routine that reports an uncaught
 * coroutine exception. The routine first offers the exception to every platform exception handler
 * and then hands it to the current thread's uncaught-exception handler.
 */
package androidx.lifecycle.runtime;

import java.util.List;

import kotlin.ExceptionsKt;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.internal.CoroutineExceptionHandlerImplKt;
import kotlinx.coroutines.internal.DiagnosticCoroutineContextException;

public final class R$id {

    /**
     * The lifecycle-runtime library reads its view tag id here; it is the app R's id.
     */
    public static final int view_tree_lifecycle_owner = com.pt.android.proxy.sync.R.id.view_tree_lifecycle_owner;

    /**
     * Loops over the platform handlers, and a failure in one is reported at once without stopping
     * the loop. After the loop it attaches a diagnostic exception holding the coroutine context
     * and always ends with a final report to the thread's handler.
     */
    public static final void handleUncaughtCoroutineException(CoroutineContext context, Throwable exception) {
        List<CoroutineExceptionHandler> handlers = (List<CoroutineExceptionHandler>) CoroutineExceptionHandlerImplKt.getPlatformExceptionHandlers();
        for (CoroutineExceptionHandler handler : handlers) {
            try {
                handler.handleException(context, exception);
            } catch (Throwable handlerException) {
                Throwable reported;
                // A handler that rethrows the very exception it was given is reported unchanged.
                // Any other failure is wrapped, with the original added as suppressed.
                if (exception == handlerException) {
                    reported = exception;
                } else {
                    reported = new RuntimeException("Exception while trying to handle coroutine exception", handlerException);
                    ExceptionsKt.addSuppressed(reported, exception);
                }
                Thread thread = Thread.currentThread();
                thread.getUncaughtExceptionHandler().uncaughtException(thread, reported);
            }
        }

        try {
            // Failures while attaching the diagnostic are swallowed, so the final report below
            // still happens.
            ExceptionsKt.addSuppressed(exception, new DiagnosticCoroutineContextException(context));
        } catch (Throwable ignored) {
        }

        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
