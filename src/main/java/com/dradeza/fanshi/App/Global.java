/*
 * Static state shared by the whole app. The bus and the account flags are plain fields. The
 * signed-in user and the per-chat values go through ACache, so they survive a restart, while the
 * login keys are stored in the FANSHI preferences. The province list is parsed from assets, and
 * the avatar URLs are built from the API host, when the class is first loaded. toLogout brings
 * these together by clearing the stored session keys.
 */
package com.dradeza.fanshi.App;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.dradeza.fanshi.Api.FanshiApi;
import com.dradeza.fanshi.Commons.ACache;
import com.dradeza.fanshi.Modal.City;
import com.dradeza.fanshi.Modal.Province;
import com.dradeza.fanshi.Modal.User;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.squareup.otto.Bus;

import org.json.JSONArray;
import org.xutils.x;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * App-wide state: the event bus, the signed-in user, per-chat state kept in ACache, the account
 * flags of the last summary, and the filter data (provinces from assets, label/value arrays whose
 * first entry "全部" is 0xFFF, meaning "all").
 */
public class Global {
    /**
     * A single bus instance; BaseActivity and BaseFragment register in onCreate and unregister in
     * onDestroy.
     */
    public static Bus bus = new Bus();

    public static boolean havaTips = false;
    public static boolean isVIP = false;
    public static int fanbiNumber = 0;

    public static String[] educations = {"全部", "专科", "本科", "硕士", "博士"};
    /**
     * Each values array runs parallel to its labels array, so one index gives both the label and
     * the value to send; for example, index 2 of educations pairs with 2.
     */
    public static int[] educationValues = {0xFFF, 1, 2, 3, 4};
    public static String[] batch = {"全部", "一本", "二本", "三本", "专科批"};
    public static int[] batchValues = {0xFFF, 1, 2, 3, 4};
    public static String[] graduation = {"全部", "在读", "毕业"};
    public static int[] graduationValues = {0xFFF, 0, 1};
    public static String[] auth = {"全部", "已认证", "未认证"};
    public static int[] authValues = {0xFFF, 1, 0};

    /**
     * These static initialisers run on first access to Global and use x.app(), so xUtils must
     * already be initialised by then.
     */
    public static List<Province> provinces = loadProvinces();
    public static String[] avatar_urls = avatarUrls(8);

    private static ACache cache() {
        return ACache.get(x.app());
    }

    public static User getUser() {
        // Null when no user is cached or the cache file cannot be read.
        return (User) cache().getAsObject("user");
    }

    public static void setUser(User user) {
        cache().put("user", user);
    }

    /**
     * Ends the session: the server's logout, then the user, sid, secret key and IM account are
     * cleared and the IM SDK logs out.
     */
    public static void toLogout() {
        // The server call is asynchronous and its result is ignored; the local state below is
        // cleared right away without waiting for it.
        FanshiApi.app_user_logout(new FanshiApi.FanshiCallback() {
            @Override
            public void onSuccess(JSONObject resp, JSONObject data) {
            }

            @Override
            public void onError(JSONObject resp, int code, String desc) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSignError() {
                // the session is already gone on the server
            }
        });
        cache().remove("user");
        // These keys are removed outright, whereas saveLoginInfo(null) only blanks the IM keys.
        x.app().getSharedPreferences("FANSHI", Context.MODE_PRIVATE).edit()
                .remove("api_sid").remove("api_secretkey").apply();
        FanshiApplication.saveLoginInfo(null);
        NIMClient.getService(AuthService.class).logout();
    }

    public static int getChatStatus(String yxId) {
        Integer status = (Integer) cache().getAsObject("chat_status_" + yxId);
        // 0 when nothing has been stored for this chat.
        return status == null ? 0 : status;
    }

    public static void setChatStatus(String yxId, int status) {
        cache().put("chat_status_" + yxId, status);
    }

    public static String getLastApplyMessageId(String yxId) {
        return (String) cache().getAsObject("last_apply_" + yxId);
    }

    public static void setLastApplyMessageId(String yxId, String uuid) {
        cache().put("last_apply_" + yxId, uuid);
    }

    public static boolean getNotifi() {
        Boolean notifi = (Boolean) cache().getAsObject("notifi");
        // Defaults to true, so notifications stay on until setNotifi(false) has been stored.
        return notifi == null || notifi;
    }

    public static void setNotifi(boolean notifi) {
        cache().put("notifi", notifi);
    }

    public static String getVersionName() {
        try {
            // Returns an empty string if the package lookup fails.
            return x.app().getPackageManager().getPackageInfo(x.app().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private static List<Province> loadProvinces() {
        List<Province> list = new ArrayList<Province>();
        try (InputStream in = x.app().getAssets().open("provinces.json")) {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // file as one token. An empty file throws here, which the catch turns into an empty
            // list.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject p = array.getJSONObject(i);
                Province province = new Province().setId(p.getString("id")).setName(p.getString("name"));
                JSONArray cities = p.getJSONArray("cityList");
                for (int k = 0; k < cities.length(); k++) {
                    org.json.JSONObject c = cities.getJSONObject(k);
                    province.getCityList().add(new City().setid(c.getString("id")).setname(c.getString("name"))
                            .setProvince_id(c.getString("province_id")));
                }
                list.add(province);
            }
        } catch (Exception e) {
            // On any read or parse error, the provinces parsed so far are kept and returned.
            e.printStackTrace();
        }
        return list;
    }

    private static String[] avatarUrls(int count) {
        String[] urls = new String[count];
        for (int i = 0; i < count; i++) {
            // Numbered from 1: a count of 8 gives /avatar/1.png through /avatar/8.png under the
            // host.
            urls[i] = FanshiApi.getHost() + "/avatar/" + (i + 1) + ".png";
        }
        return urls;
    }
}
