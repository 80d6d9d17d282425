package com.ss.ttvideoengine.c;

import android.util.Base64;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the video engine SDK's video model (com.ss.ttvideoengine, not served): a.g is the list of the
 * video's definitions. It is read from the player-info response, JSON of this form (the backend stand-in serves it):
 * {"video_info": {"video_list": [{"definition": "higher", "main_url": "&lt;Base64 of the media URL&gt;", "key": ""}]}}
 */
public class g {
    public static class VideoRef {
        public List<f> g = new ArrayList<>();
    }

    public VideoRef a = new VideoRef();

    public static g parse(String json) throws JSONException {
        g model = new g();
        JSONArray list = new JSONObject(json).getJSONObject("video_info").getJSONArray("video_list");
        for (int index = 0; index < list.length(); index++) {
            JSONObject item = list.getJSONObject(index);
            f info = new f();
            info.y = item.optString("definition");
            info.mMainUrl = item.optString("main_url");
            info.mSpadea = item.optString("key");
            info.l = new String(Base64.decode(info.mMainUrl, Base64.DEFAULT));
            model.a.g.add(info);
        }
        return model;
    }
}
