package com.lorlatec.watchface.rx.plugins;

/**
 * Default no-op implementation.
 * <p>
 * All methods call-through as no-ops of RxJavaObservableExecutionHook and thus leaves behavior unchanged.
 */
/* package */class RxJavaObservableExecutionHookDefault extends RxJavaObservableExecutionHook {

    /**
     * Single shared no-op hook; every caller of getInstance gets this same object, so it must hold
     * no per-caller state.
     */
    private static RxJavaObservableExecutionHookDefault INSTANCE = new RxJavaObservableExecutionHookDefault();

    public static RxJavaObservableExecutionHook getInstance() {
        return INSTANCE;
    }
}
