/*
 * Hands each lock's key to one thread at a time and parks other threads until the holder returns
 * it. keyMap holds a lock's key while it is free. getKey takes the key by swapping in null through
 * the synchronized putKey, and records it with Current.setKey. backKey puts the key back, calls
 * Current.removeKey and unparks the oldest entry polled from waitQueue, which then retries the
 * swap. Each successful getKey needs a matching backKey, or waiters stay parked.
 */
package com.beltabex.global.base.common.lock;

import com.mirifen.repertory.channel.utils.http.Current;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;

public class KeyManagerImpl implements KeyManager{
    private Queue<WaitObject> waitQueue = new ConcurrentLinkedQueue<>();

    /**
     * A non-null value means that lock's key is free; null, or no entry at all, means it is taken.
     */
    private Map<Lock, Key> keyMap = new HashMap<>();

    public KeyManagerImpl() {
        registerKey();
    }

    /**
     * 注册key
     */
    private void registerKey() {
        // INVENTORY is the only lock registered here. A lock that is not registered gives null
        // from putKey, so a caller for it waits.
        putKey(Lock.INVENTORY, Key.INVENTORY);
    }

    /**
     * 获得会话的key，如果没有key，则需要在队列中等待
     */
    public Key getKey(Lock lock) {
        if (lock == null) {
            return null;
        }

        //判断当前会话是否已经有key
        Key key = Current.getKey();
        // A key already recorded through Current is returned even when it belongs to a different
        // lock than the one requested.
        if (key != null) {
            return key;
        }

        //判断是否能够获得key
        key = putKey(lock, null);

        if (key == null) {
            //进入等待队列，只有队列的第一位才能获得key
            Queue<WaitObject> waitQueue = getWaitQueue();
            WaitObject waitObject = new WaitObject(Thread.currentThread());
            // The loop re-checks after waking because LockSupport.park can return without an
            // unpark. An unpark delivered before park leaves a permit that makes the next park
            // return at once.
            while (key == null) {
                // contains matches by identity, since WaitObject does not override equals, so this
                // thread's entry is re-added only after backKey has polled it.
                if (!waitQueue.contains(waitObject)) {
                    waitQueue.add(waitObject);
                }
                key = putKey(lock, null);
                if (key == null) {
                    // The thread blocks until backKey polls this entry from the queue, then tries
                    // again. The queue is first in, first out.
                    waitObject.park();
                }
            }
            waitQueue.remove(waitObject);
        }

        //能够获得key
        Current.setKey(key);

        return key;
    }


    /**
     * 归还key
     * 归还后，队列中的下一个等待者将获得此key
     */
    public void backKey(Key key) {
        if (key == null) {
            return;
        }

        Lock lock = key.getLock();
        // The key goes back into the map before a waiter is unparked, so the woken thread's retry
        // can find it; a key returned with no one waiting simply stays free.
        putKey(lock, key);

        Current.removeKey();

        WaitObject waitObject = getWaitQueue().poll();
        if (waitObject != null) {
            waitObject.unPark();
        }
    }

    /**
     * 获得等待线程个数
     */
    public int getWaitCount() {
        return getWaitQueue().size();
    }

    /**
     * 增加key kv
     */
    private synchronized Key putKey(Lock lock, Key key) {
        Key oldKey = keyMap.put(lock, key);
        return oldKey;
    }

    /**
     * 获得key
     */
    private Key getKey0(Lock lock) {
        return keyMap.get(lock);
    }

    private Queue<WaitObject> getWaitQueue() {
        return this.waitQueue;
    }

    /**
     * 等待对象实体
     */
    class WaitObject {
        private Thread thread;
        private long beginTimestamp;
        private long endTimestamp;
        private long runTimestamp;

        WaitObject(Thread thread) {
            this.thread = thread;
        }

        Thread getThread() {
            return thread;
        }

        void park() {
            beginTimestamp = System.currentTimeMillis();

            LockSupport.park();
        }

        void unPark() {
            LockSupport.unpark(getThread());

            endTimestamp = System.currentTimeMillis();
            runTimestamp = endTimestamp - beginTimestamp;
        }

        @Override
        public String toString() {
            return "WaitObject{" +
                    "thread=" + thread +
                    ", beginTimestamp=" + beginTimestamp +
                    ", endTimestamp=" + endTimestamp +
                    ", runTimestamp=" + runTimestamp +
                    '}';
        }
    }
}
