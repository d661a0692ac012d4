package com.lorlatec.watchface.rx.internal.util.unsafe;

/* package */interface MessagePassingQueue<M> {
    /**
     * @return true if element was inserted into the queue, false if queue is full
     */
    boolean offer(final M message);

    /**
     * This method's accuracy is subject to concurrent modifications happening as the size is estimated and as such is a best effort
     * counting of the number of elements.<br/>
     * The size should never be more than the capacity unless the queue is misused.
     *
     * @return the number of enqueued elements
     */
    int size();

    /**
     * @return null if queue is empty
     */
    M poll();

    /**
     * @return null if queue is empty
     */
    M peek();

    /**
     * This method's result is subject to the sagacity of the JVM. The queue will attempt to determine if its past the last consumed
     * element which is the equivalent to being empty.<br/>
     * Means to fight irreversible mistmatches in size (poll/offer counters don't add up) is not built into the queue contract, if you
     * are in this situation you are already not using the queue according to contract.
     *
     * @return true if empty, false otherwise
     */
    boolean isEmpty();

}
