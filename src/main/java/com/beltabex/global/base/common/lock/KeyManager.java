package com.beltabex.global.base.common.lock;

/**
 * Hands out one Key for each Lock type. A caller without a key waits in a queue until the key is
 * returned.
 */
public interface KeyManager {
    /**
     * 获得会话的key，如果没有key则需要在队列中等待
     * @param lock 锁类型
     */
    Key getKey(Lock lock);

    /**
     * 归还key
     * 归还后，队列中的下一个等待者将获得此key
     */
    void backKey(Key key);

    /**
     * Number of threads now waiting for a key.
     */
    int getWaitCount();
}
