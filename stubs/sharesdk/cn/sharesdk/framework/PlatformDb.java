/*
 * Stand-in for ShareSDK's PlatformDb (not served): a platform's stored account data, which stays
 * empty since no sign-in happens.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import org.json.JSONObject;

public class PlatformDb {
    private final HashMap<String, Object> data = new HashMap<>();

    public String exportData() {
        return new JSONObject(data).toString();
    }
}
