/*
 * Declares one public integer constant, _all, equal to zero.
 */
package com.welrorex.mobile;

public class BR {
    public static final int _all = 0;

}
