/*
 * Hands out one shared scheduler whose createWorker builds a new NewThreadWorker on each call. All
 * those workers share one RxThreadFactory that is given the RxNewThreadScheduler- name prefix.
 */
package com.lorlatec.watchface.rx.schedulers;

import com.lorlatec.watchface.rx.Scheduler;
import com.lorlatec.watchface.rx.internal.schedulers.NewThreadWorker;
import com.lorlatec.watchface.rx.internal.util.RxThreadFactory;

/**
 * Schedules work on a new thread.
 */
public final class NewThreadScheduler extends Scheduler {

    private final static String THREAD_NAME_PREFIX = "RxNewThreadScheduler-";
    private final static RxThreadFactory THREAD_FACTORY = new RxThreadFactory(THREAD_NAME_PREFIX);
    private final static NewThreadScheduler INSTANCE = new NewThreadScheduler();

    private NewThreadScheduler() {
    }

    static NewThreadScheduler instance() {
        return INSTANCE;
    }

    @Override
    public Worker createWorker() {
        return new NewThreadWorker(THREAD_FACTORY);
    }
}
