/*
 * Stand-in for the BeeCloud payment SDK (cn.beecloud), a billing service that is not rebuilt:
 * there is no payment service to register with, so the app id and secret go nowhere.
 */
package cn.beecloud;

public class BeeCloud {

    public static void setAppIdAndSecret(String appId, String appSecret) {
    }
}
