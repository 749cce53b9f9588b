package com.beltabex.global.base.common.lock;

/**
 * 钥匙: the single key of a Lock; whoever holds it may work on what the lock guards.
 */
public enum Key {
    INVENTORY(Lock.INVENTORY);

    /**
     * Fixed per constant, so a key always opens the same lock.
     */
    private final Lock lock;

    Key(Lock lock) {
        this.lock = lock;
    }

    public Lock getLock() {
        return lock;
    }
}
