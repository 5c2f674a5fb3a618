/*
 * Stand-in for the BeeCloud payment SDK (cn.beecloud), a billing service that is not rebuilt:
 * it keeps the app id and secret and nothing more.
 */
package cn.beecloud;

public class BeeCloud {
    static String appId;

    public static void setAppIdAndSecret(String appId, String appSecret) {
        BeeCloud.appId = appId;
    }
}
