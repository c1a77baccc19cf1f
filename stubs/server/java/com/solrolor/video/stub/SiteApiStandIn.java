// Stands in for the video site's API (ApiConfig.BASE_URL + "/api.php", HTTPS only, test scope):
// c=login (form POST of mobile and pass, checked against StandInCatalogue.USERS; detail = the token)
// and c=video (GET with vid; detail = PlayAuth, VideoMeta, Lessons and Comments), every answer in
// the {"code","message","count","detail"} form; errors are BIZ_ERROR / CHECK_ERROR / RUN_ERROR.
package com.solrolor.video.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class SiteApiStandIn {

    private SiteApiStandIn() {
    }

    /** params: the query and the (form or JSON) body merged. */
    static MockResponse answer(Map<String, String> params) {
        String c = params.get("c");
        if ("login".equals(c)) {
            return login(params.get("mobile"), params.get("pass"));
        } else if ("video".equals(c)) {
            return video(params.get("vid"));
        }
        return result("RUN_ERROR", "未知的接口: " + c, 0, null);
    }

    private static MockResponse login(String mobile, String pass) {
        if (isEmpty(mobile) || isEmpty(pass)) {
            return result("CHECK_ERROR", "手机号码和密码不能为空", 0, null);
        }
        if (!pass.equals(StandInCatalogue.USERS.get(mobile))) {
            return result("BIZ_ERROR", "手机号码或密码错误", 0, null);
        }
        return result("SUCCESS", "登录成功", 1, new JsonPrimitive(StandInCatalogue.tokenFor(mobile)));
    }

    private static MockResponse video(String vid) {
        if (isEmpty(vid)) {
            return result("CHECK_ERROR", "缺少视频ID", 0, null);
        }
        StandInCatalogue.Video video = StandInCatalogue.video(vid);
        if (video == null) {
            return result("BIZ_ERROR", "视频不存在", 0, null);
        }
        JsonObject meta = video.meta();
        meta.addProperty("Duration", (double) video.duration);
        JsonArray lessons = new JsonArray();
        for (StandInCatalogue.Video lesson : StandInCatalogue.VIDEOS.values()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", lesson.vid);
            item.addProperty("name", lesson.title);
            lessons.add(item);
        }
        JsonArray comments = new JsonArray();
        comments.add("讲得很清楚，谢谢老师");
        comments.add("期待下一课");
        JsonObject detail = new JsonObject();
        detail.addProperty("PlayAuth", StandInCatalogue.playAuth(vid));
        detail.add("VideoMeta", meta);
        detail.add("Lessons", lessons);
        detail.add("Comments", comments);
        return result("SUCCESS", "", 1, detail);
    }

    private static MockResponse result(String code, String message, int count, JsonElement detail) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        json.addProperty("count", count);
        json.add("detail", detail == null ? JsonNull.INSTANCE : detail);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toString());
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
