package com.lorlatec.watchface.rx.plugins;

/**
 * Abstract ErrorHandler that can be extended to handle implementation-specific logic.
 *
 */
public abstract class RxJavaErrorHandler {

    /**
     * This method will receive all errors emitted through RxJava.    
     * <p>
     * This should liekly be implemented as #System.err.println for visibility in development but
     * can be implemented to queue/post/etc to handle errors in production use of RxJava.
     */
    public void handleError(Throwable e) {
        //nothing
    }
}
