/*
 * Stand-in for ShareSDK's OnekeyShare (not served). Nothing is shared: show() records the share in
 * the public static list {@code shown}, its fields in {@code params} ("title", "text", "imageUrl",
 * "titleUrl", "url", "siteUrl", "site", "disableSSO"), for a host or test to read.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnekeyShare {
    /** Recorded: every share shown, oldest first. */
    public static final List<OnekeyShare> shown = new ArrayList<>();

    public final HashMap<String, Object> params = new HashMap<>();

    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void show(Context context) {
        shown.add(this);
    }
}
