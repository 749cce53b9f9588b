package com.beltabex.global.base.test;

/**
 * A test hook: every bean implementing it is run by TestRun after the start of a server that isn't the
 * online one.
 */
public interface Test {
    /**
     * An exception thrown here is printed by TestRun and does not stop the other tests.
     */
    void serverStartAfter() throws Exception;
}
