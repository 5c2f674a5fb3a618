/*
 * Stand-in for the BeeCloud payment SDK (cn.beecloud): SUCCESS, FAIL or CANCEL with an error code.
 */
package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

public class BCPayResult implements BCResult {
    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_FAIL = "FAIL";
    public static final String RESULT_CANCEL = "CANCEL";

    private final String result;
    private final Integer errCode;

    public BCPayResult(String result, Integer errCode) {
        this.result = result;
        this.errCode = errCode;
    }

    public String getResult() {
        return result;
    }

    public Integer getErrCode() {
        return errCode;
    }
}
