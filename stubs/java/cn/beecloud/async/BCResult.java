/*
 * Stand-in for the BeeCloud payment SDK (cn.beecloud): the result handed to a BCCallback.
 */
package cn.beecloud.async;

public interface BCResult {
}
