package com.lanravo.util;

/**
 * A fragment that wants the back press before its activity pops the back stack.
 */
public interface BackStackMonitor {

    /**
     * @return true when the press was handled here
     */
    boolean onBackPressed();
}
