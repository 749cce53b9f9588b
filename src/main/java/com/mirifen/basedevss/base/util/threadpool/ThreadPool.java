package com.mirifen.basedevss.base.util.threadpool;

/**
 * Thread Pool. This is an interface that thread pool implementations should support. The primary extra methods to
 * configure and control queued implementations.
 * <p/>
 */
public interface ThreadPool {
    /**
     * <p>
     * Dispatch a Job to the ThreadPool
     * </p>
     *
     * @param job the job to run
     * @return true if the job was dispatched.
     */
    boolean dispatch(Runnable job);

    /**
     * Wait for the ThreadPool to terminate
     *
     * @throws InterruptedException if it is interrupted
     */
    void join() throws InterruptedException;

    /**
     * @return The total number of threads currently in the pool
     */
    int getThreads();

    /**
     * @return The number of idle threads in the pool,
     */
    int getIdleThreads();

    /**
     * @return true if the pool is low on threads
     */
    boolean isLowOnThreads();

}
