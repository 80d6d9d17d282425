package server;

/*
 * Backend stand-in: what the player screens call (track detail, lyrics, related items, player
 * info, play and share reports, download usage), comments, and the vibe feed with its likes.
 * Part of the server in BackendServer.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer.ApiError;
import server.BackendServer.Req;
import server.Store.Album;
import server.Store.Comment;
import server.Store.Playlist;
import server.Store.Track;
import server.Store.Vibe;

import static server.BackendServer.obj;

final class PlayingRoutes {
    private static final String V1 = "/anote/v1";
    static final int DAILY_DOWNLOADS = 30;

    private final Store store;
    /** Downloads counted per user for the download quota. */
    private final java.util.Map<String, List<String>> downloads = new java.util.HashMap<>();

    PlayingRoutes(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.route("GET", V1 + "/track/detail", this::trackDetail);
        s.route("GET", V1 + "/track/lyric", r -> obj("lyric", lyric(track(r.need("track_id")))));
        s.route("POST", V1 + "/track/lyric/feedback", this::lyricFeedback);
        s.route("GET", V1 + "/track/related", this::related);
        s.route("POST", V1 + "/track/played", r -> obj("played_tracks", count(r.need("track_ids"), true)));
        s.route("POST", V1 + "/track/shared", r -> obj("shared_tracks", count(r.need("track_ids"), false)));
        s.route("POST", V1 + "/me/setting", this::setting);
        s.route("POST", V1 + "/me/local_tracks", this::localTracks);
        s.route("GET", V1 + "/player_info", r -> obj("player_info", playerInfo(r.need("vid"))));
        s.route("GET", "/video_model", this::videoModel);
        s.route("GET", V1 + "/me/usage", r -> usage());
        s.route("POST", V1 + "/me/usage", this::addUsage);

        s.route("GET", V1 + "/comment/list", this::comments);
        s.route("POST", V1 + "/comment/post", this::postComment);
        s.route("POST", V1 + "/comment/delete", this::deleteComment);
        s.route("POST", V1 + "/comment/like", this::likeComment);

        s.route("GET", V1 + "/feed/vibes", this::vibes);
        s.route("POST", V1 + "/me/like/ownerVibe", r -> obj("liked_vibes", likeVibes(r.all("vibe_id"), true)));
        s.route("POST", V1 + "/me/like/ownerVibe/delete", r -> obj("deleted_vibes", likeVibes(r.all("vibe_ids"), false)));
    }

    private Track track(String id) {
        Track t = store.tracks.get(id);
        if (t == null) throw new ApiError(1, "track not found: " + id);
        return t;
    }

    // ---- tracks ----

    private JsonObject playerInfo(String vid) {
        return obj("media_id", vid, "url_player_info", store.playerInfoUrl(vid), "player_version", 1);
    }

    /** The video model the video engine reads: one entry per quality, each naming the file (Base64). */
    private JsonObject videoModel(Req r) {
        String vid = r.need("video_id");
        String url = java.util.Base64.getEncoder().encodeToString(store.mediaUrl(vid).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        JsonArray list = new JsonArray();
        for (String definition : new String[]{"medium", "higher", "highest"}) {
            list.add(obj("definition", definition, "main_url", url, "key", ""));
        }
        return obj("video_info", obj("video_id", vid, "video_list", list));
    }

    private JsonObject trackDetail(Req r) {
        Track t = track(r.need("track_id"));
        String vid = r.p("vid").isEmpty() ? "v" + t.id : r.p("vid");
        String immersionVid = r.p("immersion_vid").isEmpty() ? "iv" + t.id : r.p("immersion_vid");
        return obj("track", store.track(t), "player_info", playerInfo(vid),
                "immersion_player_info", playerInfo(immersionVid), "share_url", store.shareUrl("track", t.id));
    }

    /** The track's lyric from the seed (LRC lines), or an empty one. */
    private String lyric(Track t) {
        return t.lyric == null ? "" : t.lyric;
    }

    private JsonObject lyricFeedback(Req r) {
        Track t = track(r.need("track_id"));
        store.reports.add(obj("user", store.me, "lyric_of", t.id, "feedback", r.p("feedback"), "type", r.p("type")));
        return obj("track_id", t.id);
    }

    /** The comment pop-up setting, which the launch profile then carries. */
    private JsonObject setting(Req r) {
        int state = r.num("setting_pop_comment", -1);
        if (state < 0) throw new ApiError(1, "missing parameter setting_pop_comment", 400);
        store.user(store.me).settingPopComment = state;
        return obj("setting_pop_comment", state);
    }

    /** Keeps the uploaded list of device music (a JSON array) as the user's local tracks. */
    private JsonObject localTracks(Req r) {
        JsonElement tracks;
        try {
            tracks = new JsonParser().parse(r.need("tracks"));
        } catch (JsonParseException e) {
            tracks = null;
        }
        if (tracks == null || !tracks.isJsonArray()) throw new ApiError(1, "tracks is not a JSON array", 400);
        store.mine().localTracks = tracks.getAsJsonArray();
        return obj("count_local_tracks", tracks.getAsJsonArray().size());
    }

    /** The track's artists, other tracks of those artists, and the public playlists and albums that hold it. */
    private JsonObject related(Req r) {
        Track t = track(r.need("track_id"));
        JsonArray artists = new JsonArray(), tracks = new JsonArray(), sets = new JsonArray();
        for (String a : t.artists) artists.add(store.feedItem("artist:" + a, "related"));
        for (Track other : store.tracks.values()) {
            if (other == t || tracks.size() >= 10) continue;
            boolean shared = false;
            for (String a : other.artists) shared |= t.artists.contains(a);
            if (shared) tracks.add(store.feedItem("track:" + other.id, "related"));
        }
        Album album = store.albums.get(t.album);
        if (album != null) sets.add(store.feedItem("album:" + album.id, "related"));
        for (Playlist p : store.playlists.values()) {
            if (p.isPublic && p.tracks.contains(t.id)) sets.add(store.feedItem("playlist:" + p.id, "related"));
        }
        return obj("artists", artists, "tracks", tracks, "track_sets", sets);
    }

    private List<String> count(String joined, boolean played) {
        List<String> done = new ArrayList<>();
        for (String id : Store.ids(joined)) {
            Track t = store.tracks.get(id);
            if (t == null) continue;
            if (played) t.countPlayed++;
            else t.countShared++;
            done.add(id);
        }
        return done;
    }

    private List<String> downloadsOfToday() {
        String key = store.me + "/" + java.time.LocalDate.now();
        List<String> list = downloads.get(key);
        if (list == null) downloads.put(key, list = new ArrayList<>());
        return list;
    }

    private JsonObject usage() {
        int used = downloadsOfToday().size();
        // quota is the day's limit, which the app names when it refuses a download
        JsonObject state = obj("has_quota", used < DAILY_DOWNLOADS, "quota", DAILY_DOWNLOADS, "used", used);
        List<JsonObject> list = new ArrayList<>();
        list.add(state);
        return obj("download", list);
    }

    private JsonObject addUsage(Req r) {
        List<String> today = downloadsOfToday();
        for (String id : Store.ids(r.p("track_ids") + " " + r.p("ids") + " " + r.p("group_ids"))) {
            if (!today.contains(id)) today.add(id);
        }
        return usage();
    }

    // ---- comments ----

    /** The group's top comments, newest first, each with its replies in order. */
    private JsonObject comments(Req r) {
        String group = r.p("group_id");
        List<Comment> top = new ArrayList<>();
        for (Comment c : store.comments.values()) if (group.equals(c.group) && c.belongTo.isEmpty()) top.add(0, c);
        JsonObject out = new JsonObject();
        List<JsonObject> page = new ArrayList<>();
        for (Comment c : Store.page(top, r.p("cursor"), Math.max(1, r.num("count", 20)), out, "cursor")) page.add(store.comment(c));
        out.addProperty("count", Integer.toString(top.size()));
        out.add("comments", BackendServer.json(page));
        return out;
    }

    private JsonObject postComment(Req r) {
        String requestId = r.header("x-anote-request_id");
        if (!requestId.isEmpty() && store.requestIds.containsKey("comment/" + requestId)) {
            return store.requestIds.get("comment/" + requestId);
        }
        String group = r.need("group_id");
        String text = r.need("text");
        Comment c = new Comment();
        c.id = store.newId();
        c.group = group;
        c.user = store.me;
        c.text = text;
        c.time = System.currentTimeMillis() / 1000;
        Comment parent = store.comments.get(r.p("reply_id"));
        if (!r.p("reply_id").isEmpty()) {
            if (parent == null || !group.equals(parent.group)) throw new ApiError(1, "comment not found: " + r.p("reply_id"));
            c.belongTo = parent.belongTo.isEmpty() ? parent.id : parent.belongTo;
            c.replyTo = store.comments.containsKey(r.p("reply_to_reply_id")) ? r.p("reply_to_reply_id") : parent.id;
        }
        store.comments.put(c.id, c);
        if (c.belongTo.isEmpty()) countComment(group, 1);
        JsonObject out = obj("created_comment", c.id);
        if (!requestId.isEmpty()) store.requestIds.put("comment/" + requestId, out);
        return out;
    }

    private void countComment(String group, int delta) {
        if (store.tracks.containsKey(group)) store.tracks.get(group).countComments += delta;
        if (store.albums.containsKey(group)) store.albums.get(group).countComment += delta;
        if (store.vibes.containsKey(group)) store.vibes.get(group).comments += delta;
    }

    /** Deletes one's own reply (reply_id), or one's own top comment with all its replies. */
    private JsonObject deleteComment(Req r) {
        String id = r.p("reply_id").isEmpty() ? r.need("comment_id") : r.p("reply_id");
        Comment c = store.comments.get(id);
        if (c == null) throw new ApiError(1, "comment not found: " + id);
        if (!store.me.equals(c.user)) throw new ApiError(1, "not your comment: " + id);
        store.comments.remove(id);
        if (c.belongTo.isEmpty()) {
            store.comments.values().removeIf(reply -> id.equals(reply.belongTo));
            countComment(c.group, -1);
        }
        return obj("deleted_comment", id);
    }

    /** Type "1" likes the comment (or the reply, when reply_id is given); any other type takes the like back. */
    private JsonObject likeComment(Req r) {
        String id = r.p("reply_id").isEmpty() ? r.need("comment_id") : r.p("reply_id");
        Comment c = store.comments.get(id);
        if (c == null) throw new ApiError(1, "comment not found: " + id);
        if ("1".equals(r.p("type"))) c.diggers.add(store.me);
        else c.diggers.remove(store.me);
        return obj("liked_comment", id);
    }

    // ---- vibes ----

    /** The vibes from the asked one on, then those before it. */
    private JsonObject vibes(Req r) {
        List<Vibe> all = new ArrayList<>(store.vibes.values());
        int start = 0;
        for (int i = 0; i < all.size(); i++) if (all.get(i).id.equals(r.p("vibe_id"))) start = i;
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) out.add(store.vibe(all.get((start + i) % all.size())));
        return obj("vibes", out);
    }

    private List<String> likeVibes(List<String> fields, boolean like) {
        List<String> done = new ArrayList<>();
        for (String field : fields) {
            for (String id : Store.ids(field)) {
                Vibe v = store.vibes.get(id);
                if (v == null) continue;
                if (like ? v.likers.add(store.me) : v.likers.remove(store.me)) done.add(id);
            }
        }
        return done;
    }
}
