/*
 * Wraps the xUtils HTTP client for one backend whose host, session id and signing key are kept in
 * the "FANSHI" private SharedPreferences. Each endpoint method fills a string map, sets the
 * endpoint path on the caller's callback and hands both to post or get, which add an "sid" header
 * and an MD5 "sign" header before sending. FanshiCallback and MyCallback turn the raw string reply
 * into success, error or sign-error calls. They and ImageCallback store any "sid" response header,
 * so the session id from one response is sent with the next request. Only the app_user_login
 * wrapper writes the signing key, so signed requests made before a successful login use whatever
 * key is already stored.
 */
package com.dradeza.fanshi.Api;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.dradeza.fanshi.App.FanshiApplication;
import com.dradeza.fanshi.App.Global;
import com.dradeza.fanshi.Modal.Search;
import com.dradeza.fanshi.views.activity.LoginActivity;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.common.util.LogUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RequestInterceptListener;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

public class FanshiApi {

    // 接口地址，默认 http://m.app.example
    public static String getHost() {
        // Read on every request, so a changed "api_host" takes effect on the next call; every
        // endpoint path begins with "/", so the stored host should have no trailing slash.
        return x.app().getSharedPreferences("FANSHI", Context.MODE_PRIVATE).getString(
                "api_host", "http://m.app.example");
    }

    // 请求凭证：
    public static String getSecretKey() {
        // Read at signing time and not cached, so a key saved by login is used by the very next
        // signed request.
        return x.app().getSharedPreferences("FANSHI", Context.MODE_PRIVATE).getString(
                "api_secretkey", "");
    }

    /**
     * apply() writes to disk in the background but updates the in-memory preferences at once, so
     * getSecretKey sees the new value immediately.
     */
    public static void setSecretKey(String secretKey) {
        SharedPreferences s = x.app().getSharedPreferences("FANSHI", Context.MODE_PRIVATE);
        s.edit().putString("api_secretkey", secretKey).apply();
        LogUtil.e("setSecretKey");
    }

    /**
     * Sent as the "sid" header on every request; it stays empty until a response has carried an
     * "sid" header.
     */
    public static String getSID() {
        return x.app().getSharedPreferences("FANSHI", Context.MODE_PRIVATE).getString(
                "api_sid", "");
    }

    /**
     * A null sid, as when a response has no "sid" header, leaves the stored value untouched, so
     * the session survives replies that omit it.
     */
    public static void setSID(String sid) {
        if (sid != null) {
            SharedPreferences s = x.app().getSharedPreferences("FANSHI", Context.MODE_PRIVATE);
            s.edit().putString("api_sid", sid).apply();
            LogUtil.e("setSID");
        }
    }

    // 参数按 key 排序后拼接各值，再加上密钥取 MD5
    public static String sign(RequestParams params) {
        // Only the list returned by getQueryStringParams is signed; keys decide the order but are
        // not part of the signed text, and headers are never included.
        List<KeyValue> list = params.getQueryStringParams();
        Collections.sort(list, new Comparator<KeyValue>() {
            @Override
            public int compare(KeyValue lhs, KeyValue rhs) {
                return lhs.key.compareTo(rhs.key);
            }
        });
        // Example: values b=2 and a=1 sort to a then b, giving "12"; the key K is then appended
        // for "12K", and its MD5 string is the signature. Because Collections.sort is stable,
        // duplicate keys keep their relative order.
        String signSource = "";
        for (int i = 0; i < list.size(); i++) {
            KeyValue item = list.get(i);
            signSource += item.value;
        }
        signSource += getSecretKey();
        String sign = MD5.md5(signSource);
        LogUtil.e("sign = " + sign);
        return sign;
    }

    /**
     * Shared request path for FanshiCallback endpoints: a null map becomes empty, every value goes
     * through String.valueOf, and the callback supplies the path appended to the host. The
     * returned Cancelable lets the caller abort the request.
     */
    public static Callback.Cancelable post(Map<String, String> params, @NonNull FanshiCallback callback) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        LogUtil.e("[FanshiApi post " + callback.getApi() + " params]" + params);

        String url = getHost() + callback.getApi();
        RequestParams requestParams = new RequestParams(url);
        for (String key : params.keySet()) {
            requestParams.addBodyParameter(key, String.valueOf(params.get(key)));
        }

        // The sid header is added before signing but is not part of the signature; sign runs after
        // the parameters are added because it reads them from requestParams.
        requestParams.addHeader("sid", getSID());
        requestParams.addHeader("sign", sign(requestParams));
        LogUtil.e("[FanshiApi post " + callback.getApi() + " header]" + JSON.toJSONString(requestParams.getHeaders()));

        return x.http().post(requestParams, callback);
    }


    /**
     * Same steps as post, but the reply goes to a MyCallback, which parses with org.json and
     * receives the whole reply object instead of a separate response and data.
     */
    public static Callback.Cancelable Mypost(Map<String, String> params, @NonNull MyCallback callback) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        LogUtil.e("[FanshiApi post " + callback.getApi() + " params]" + params);

        String url = getHost() + callback.getApi();
        RequestParams requestParams = new RequestParams(url);
        for (String key : params.keySet()) {
            requestParams.addBodyParameter(key, String.valueOf(params.get(key)));
        }

        requestParams.addHeader("sid", getSID());
        requestParams.addHeader("sign", sign(requestParams));
        LogUtil.e("[FanshiApi post " + callback.getApi() + " header]" + JSON.toJSONString(requestParams.getHeaders()));

        return x.http().post(requestParams, callback);
    }

    /**
     * Builds parameters exactly as post does, including addBodyParameter and signing; it differs
     * only in issuing a GET through x.http().get.
     */
    public static Callback.Cancelable get(Map<String, String> params, @NonNull FanshiCallback callback) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        LogUtil.e("[FanshiApi get " + callback.getApi() + " params]" + params);

        String url = getHost() + callback.getApi();
        RequestParams requestParams = new RequestParams(url);
        for (String key : params.keySet()) {
            requestParams.addBodyParameter(key, String.valueOf(params.get(key)));
        }

        requestParams.addHeader("sid", getSID());
        requestParams.addHeader("sign", sign(requestParams));

        LogUtil.e("[FanshiApi get " + callback.getApi() + " header]" + JSON.toJSONString(requestParams.getHeaders()));

        return x.http().get(requestParams, callback);
    }

    private void ________________________________________________() {
    }

    // 获取图形验证码
    public static Callback.Cancelable app_scode(ImageView iv) {
        LogUtil.e("[FanshiApi get app_scode]");

        // The current time as "t" makes each captcha URL distinct; this call sends the sid header
        // but no sign header and does not go through FanshiCallback.
        String url = getHost() + "/app/scode.htm?t=" + System.currentTimeMillis();
        RequestParams requestParams = new RequestParams(url);
        requestParams.addHeader("sid", getSID());
        LogUtil.e("[FanshiApi get app_scode header]" + JSON.toJSONString(requestParams.getHeaders()));
        // ImageCallback receives the reply as a File, shows it in iv, and saves any returned sid
        // as the other callbacks do.
        return x.http().get(requestParams, new ImageCallback(iv));
    }

    // 获取短信验证码
    public static Callback.Cancelable app_user_sms(String phone, String pictureCode, FanshiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("pictureCode", pictureCode);
        // setApi changes the caller's callback in place, so one callback object reused for two
        // endpoints ends up pointing at the last path set.
        callback.setApi("/app/user/sms.htm");
        return post(params, callback);
    }

    // 注册
    public static Callback.Cancelable app_user_regist(String phone, String password, String validateCode, String referral, FanshiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("validateCode", validateCode);
        // A null referral is sent as the text "null", because post converts each value with
        // String.valueOf.
        params.put("referral", referral);
        callback.setApi("/app/user/regist.htm");
        return post(params, callback);
    }

    // 登录
    public static Callback.Cancelable app_user_login(String phone, String password, FanshiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        callback.setApi("/app/user/login.htm");
        // The caller's callback is wrapped so that the secretKey from a successful login is stored
        // before the caller sees the result. The wrapper, not the caller's object, receives the
        // raw reply and the sid header, so the caller's own onSignError and afterRequest overrides
        // are not invoked for this request.
        return post(params, new FanshiCallback(callback.api) {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
                // Only a reply that carries secretKey replaces the stored key; otherwise the old
                // key stays.
                if (data.containsKey("secretKey")) {
                    setSecretKey(data.getString("secretKey"));
                }
                callback.onSuccess(resp, data);
            }

            @Override
            public void onError(JSONObject resp, int code, String desc) {
                callback.onError(resp, code, desc);
            }

            @Override
            public void onFinished() {
                callback.onFinished();
            }
        });
    }

    // 检查登录
    public static Callback.Cancelable app_user_check(FanshiCallback callback) {
        callback.setApi("/app/user/check.htm");
        return post(null, callback);
    }

    // 退出登录
    public static Callback.Cancelable app_user_logout(FanshiCallback callback) {
        callback.setApi("/app/user/logout.htm");
        return post(null, callback);
    }

    // 密码找回第一步
    public static Callback.Cancelable app_user_findPwdStep1(String phone, String validateCode, FanshiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("validateCode", validateCode);
        callback.setApi("/app/user/findPwdStep1.htm");
        return post(params, callback);
    }

    // 密码找回第二步
    public static Callback.Cancelable app_user_findPwdStep2(String password, FanshiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        callback.setApi("/app/user/findPwdStep2.htm");
        return post(params, callback);
    }

    // 保存用户信息
    public static Callback.Cancelable app_user_fill(String nickName, String birth, int gender, FanshiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("nickName", nickName);
        params.put("birth", birth);
        // The gender is sent as its decimal text; for example, 1 becomes "1".
        params.put("gender", String.valueOf(gender));
        callback.setApi("/app/user/fill.htm");
        return post(params, callback);
    }

    // 用户修改资料
    public static Callback.Cancelable app_user_change(String propName, String value, FanshiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("propName", propName);
        params.put("value", value);
        callback.setApi("/app/user/change.htm");
        return post(params, callback);
    }

    // 用户修改密码第一步
    public static Callback.Cancelable app_user_changePwdStep1(FanshiCallback callback) {
        callback.setApi("/app/user/changePwdStep1.htm");
        return post(null, callback);
    }

    // 用户修改密码第二步
    public static Callback.Cancelable app_user_changePwdStep2(String validateCode, FanshiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("validateCode", validateCode);
        callback.setApi("/app/user/changePwdStep2.htm");
        return post(params, callback);
    }

    // 用户修改密码第三步
    public static Callback.Cancelable app_user_changePwdStep3(String newPassword, FanshiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("newPassword", newPassword);
        callback.setApi("/app/user/changePwdStep3.htm");
        return post(params, callback);
    }

    // 获取登录用户详细信息
    public static Callback.Cancelable app_user_info(FanshiCallback callback) {
        callback.setApi("/app/user/info.htm");
        return post(null, callback);
    }


    // 搜索用户，去掉空值和 -1 的条件
    public static Callback.Cancelable app_im_search(Search s,FanshiCallback callback) {
        // fastjson's toJSON of a bean yields a JSONObject, which is a Map, so the cast works;
        // values may still be numbers or other objects and become text only here and later in
        // post.
        Map<String, String> params = (Map<String, String>) JSON.toJSON(s);

        // Removes every condition whose text is empty or "-1"; for example, {age: -1, name: "",
        // city: "X"} leaves only city.
        for (Iterator<String> iterator = params.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            String value = String.valueOf(params.get(key));
            if (value == null || value.length() == 0||value.equals("-1")) {
                params.remove(key);
                // After a removal the loop restarts with a fresh iterator, because a fail-fast
                // iterator would throw on its next step once the map was changed directly; kept
                // keys are checked again but pass again.
                iterator = params.keySet().iterator();
            }
        }

        callback.setApi("/app/im/search.htm");
        return post(params, callback);
    }

    /**
     * Unlike app_im_search, every field of s is sent unfiltered, including -1 and empty values,
     * and the request goes out as a GET.
     */
    public static Callback.Cancelable datas_school(Search s,FanshiCallback callback) {

        Map<String, String> params = (Map<String, String>) JSON.toJSON(s);

        callback.setApi("/datas/school.htm");
        return get(params, callback);
    }

    /**
     * Same as datas_school, but for the college path.
     */
    public static Callback.Cancelable datas_college(Search s,FanshiCallback callback) {

        Map<String, String> params = (Map<String, String>) JSON.toJSON(s);

        callback.setApi("/datas/college.htm");
        return get(params, callback);
    }


    // 发送添加好友请求
    public static Callback.Cancelable app_im_apply(String to, String message, FanshiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("to", to);
        params.put("message", message);
        callback.setApi("/app/im/v2/apply.htm");
        return post(params, callback);
    }

    // 同意好友请求
    public static Callback.Cancelable app_im_agree(String to, FanshiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("to", to);
        callback.setApi("/app/im/v2/agree.htm");
        return post(params, callback);
    }

    // 拒绝好友请求
    public static Callback.Cancelable app_im_reject(String to, FanshiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("to", to);
        callback.setApi("/app/im/v2/reject.htm");
        return post(params, callback);
    }

    // 关闭好友聊天
    public static Callback.Cancelable app_im_close(String to, FanshiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("to", to);
        callback.setApi("/app/im/v2/close.htm");
        return post(params, callback);
    }

    // 根据云信账号获取用户信息
    public static Callback.Cancelable app_im_userInfoByYxId(String yxId, FanshiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("yxId", yxId);
        callback.setApi("/app/im/userInfoByYxId.htm");
        return post(params, callback);
    }

    // 根据用户ID获取用户信息
    public static Callback.Cancelable app_im_userInfo(String id, FanshiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        callback.setApi("/app/im/userInfo.htm");
        return post(params, callback);
    }

    // 获取聊天列表
    public static Callback.Cancelable app_im_chatList(FanshiCallback callback) {
        callback.setApi("/app/im/chatList.htm");
        return post(null, callback);
    }

    // 获取聊天状态
    public static Callback.Cancelable app_im_chatStatus(String userId, FanshiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        callback.setApi("/app/im/chatStatus.htm");
        return post(params, callback);
    }

    // 投诉
    public static Callback.Cancelable app_im_complaint(String to, String content, FanshiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("to", to);
        params.put("content", content);
        callback.setApi("/app/im/complaint.htm");
        return post(params, callback);
    }

    /**
     * Base for most endpoints: it is both the xUtils result callback and the request interceptor,
     * so one object handles the reply and also captures the sid header after each request.
     * Subclasses implement the three abstract hooks; the raw onSuccess and onError are final, so
     * reply parsing cannot be bypassed.
     */
    public static abstract class FanshiCallback implements Callback.CommonCallback<String>, RequestInterceptListener {
        /**
         * Endpoint path relative to the host, used both for the URL and in log lines.
         */
        private String api;

        public FanshiCallback() {
        }

        public FanshiCallback(String api) {
            super();
            this.api = api;
        }

        public String getApi() {
            return api;
        }

        /**
         * Returns this so the call can be chained.
         */
        public FanshiCallback setApi(String api) {
            this.api = api;
            return this;
        }

        /**
         * resp is the whole parsed reply; data is its "data" object and is null when the reply has
         * none.
         */
        public abstract void onSuccess(JSONObject resp, JSONObject data);

        /**
         * code is the server's code or a local one: 0 for network or other exceptions, 1 when the
         * reply does not parse into an object, and 2 when "code" or "desc" is missing. resp is
         * null for 0 and 1.
         */
        public abstract void onError(JSONObject resp, int code, String desc);

        public abstract void onFinished();

        /**
         * Runs in place of onError when the server answers 403, so the caller's onError never sees
         * that code; overriding it replaces the logout and redirect.
         */
        public void onSignError() {
            // 签名错误 code:403 如果没登录需要登录
            FanshiApplication.finishToActivity(LoginActivity.class); // 关闭除了登录界面的所有界面
            Global.toLogout();
            Toast.makeText(x.app().getApplicationContext(), "登录超时，请重新登录", Toast.LENGTH_LONG).show();
        }

        @Override
        public final void onSuccess(String result) {
            JSONObject resp = JSON.parseObject(result);
            // The checks run in order: unparsable, missing fields, non-200 code, then success.
            // Each branch calls just one of onError, onSignError or onSuccess.
            if (resp == null) {
                // 格式错误
                LogUtil.e("[FanshiApi " + api + " code: 1]format json error!");
                this.onError(null, 1, "format json error!");
            } else if (!resp.containsKey("code")
                    || !resp.containsKey("desc")) {
                LogUtil.e(result);
                LogUtil.e("[FanshiApi " + api + " code: 2]field error!");
                this.onError(resp, 2, "field error!");
            } else if (resp.getIntValue("code") != 200) {
                // API错误
                LogUtil.e(result);
                LogUtil.e("[FanshiApi " + api + " code: " + resp.getIntValue("code") + "]" + resp.getString("desc"));
                // A 403 reaches onSignError only; no onError call follows.
                if (resp.getIntValue("code") == 403) {
                    onSignError();
                } else {
                    this.onError(resp, resp.getIntValue("code"), resp.getString("desc"));
                }
            } else {
                // 正确
                LogUtil.e("[FanshiApi " + api + " code: 200] " + resp.toJSONString());
                // A 200 reply passes its data object, which may be null if the reply lacks "data".
                onSuccess(resp, resp.getJSONObject("data"));
            }
        }

        // 网络错误
        @Override
        public final void onError(Throwable ex, boolean isOnCallback) {
            // Every transport failure is reported with code 0 and a null resp. An HttpException
            // gets a fixed user-facing message; other exceptions pass their own message, which may
            // be null.
            ex.printStackTrace();
            LogUtil.e("[FanshiApi " + api + " code: 0]" + ex.getMessage());
            if (ex instanceof org.xutils.ex.HttpException) {
                this.onError(null, 0, "数据获取失败，请检查网络后再试");
            } else {
                this.onError(null, 0, ex.getMessage());
            }
        }


        // 取消请求
        @Override
        public void onCancelled(Callback.CancelledException cex) {
            // Cancellation is only logged; in this class it never reaches onError or the subclass
            // hooks.
            LogUtil.e("[FanshiApi " + api + " cancelled]");
        }

        @Override
        public void beforeRequest(UriRequest request) throws Throwable {

        }

        @Override
        public void afterRequest(UriRequest request) throws Throwable {
            // 保存sid
            String sid = request.getResponseHeader("sid");
            // Runs after each request; setSID skips the null returned when the header is absent.
            setSID(sid);
        }
    }


    /**
     * Alternative base parsed with org.json. On success it receives the whole reply object, any
     * code other than 200 or 403 arrives with an empty desc, and onFinished and onCancelled
     * default to no-ops. beforeRequest is not implemented here, so each concrete subclass must
     * provide it.
     */
    public static abstract class MyCallback implements Callback.CommonCallback<String>, RequestInterceptListener {
        private String api;

        public MyCallback() {
        }

        public MyCallback(String api) {
            super();
            this.api = api;
        }

        public String getApi() {
            return api;
        }

        public MyCallback setApi(String api) {
            this.api = api;
            return this;
        }

        /**
         * obj is the full reply, including its code, not only its data.
         */
        public abstract void onSuccess(org.json.JSONObject obj);

        public abstract void onError(int code, String desc);

        public void onSignError() {
            // 签名错误 code:403 如果没登录需要登录
            FanshiApplication.finishToActivity(LoginActivity.class); // 关闭除了登录界面的所有界面
            Global.toLogout();
            Toast.makeText(x.app().getApplicationContext(), "登录超时，请重新登录", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(String result) {
            try {
                org.json.JSONObject obj = new org.json.JSONObject(result);
                // getInt throws JSONException when "code" is missing or not convertible to an int;
                // that is caught below and reported as code 0. A 403 goes to onSignError only.
                if (obj.getInt("code") == 200) {
                    onSuccess(obj);

                } else if (obj.getInt("code") == 403) {
                    onSignError();
                } else {
                    onError(obj.getInt("code"), "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Both an unparsable body and a missing code land here, so code 0 can mean a bad
                // reply as well as a network failure.
                onError(0, e.getMessage());
            }
        }

        // 网络错误
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Same mapping as FanshiCallback: code 0, with the fixed message for HttpException.
            ex.printStackTrace();
            LogUtil.e("[FanshiApi " + api + " code: 0]" + ex.getMessage());
            if (ex instanceof org.xutils.ex.HttpException) {
                this.onError(0, "数据获取失败，请检查网络后再试");
            } else {
                this.onError(0, ex.getMessage());
            }
        }

        // 取消请求
        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void afterRequest(UriRequest request) throws Throwable {
            // 保存sid
            String sid = request.getResponseHeader("sid");
            setSID(sid);
        }
    }

    // 显示图形验证码
    public static class ImageCallback implements Callback.CommonCallback<File>, RequestInterceptListener {
        /**
         * Target view held until the download finishes, when Picasso loads the downloaded file
         * into it.
         */
        ImageView imageView;

        public ImageCallback(ImageView iv) {
            this.imageView = iv;
        }

        @Override
        public void onSuccess(File result) {
            Picasso.with(x.app()).load(result).into(imageView);
        }

        /**
         * Failures and cancellation are ignored, so the view keeps whatever image it showed
         * before.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void beforeRequest(UriRequest request) throws Throwable {
        }

        /**
         * Stores the sid from the captcha reply, so the session it returns is sent with the
         * requests that follow, such as app_user_sms.
         */
        @Override
        public void afterRequest(UriRequest request) throws Throwable {
            // 保存sid
            String sid = request.getResponseHeader("sid");
            setSID(sid);
        }
    }
}
