/*
 * Stand-in for the BeeCloud payment SDK (cn.beecloud): receives a payment's result.
 */
package cn.beecloud.async;

public interface BCCallback {
    void done(BCResult result);
}
