package server;

/*
 * Backend stand-in: the signed-in user's endpoints (profile, sign-up, avatar, recently played,
 * collections of tracks, albums, artists and playlists, own playlists, reports, feedback,
 * notifications). Part of the server in BackendServer.
 */

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.BackendServer.ApiError;
import server.BackendServer.Req;
import server.Store.Library;
import server.Store.Playlist;
import server.Store.Track;
import server.Store.User;

import static server.BackendServer.obj;

final class MeRoutes {
    private static final String V1 = "/anote/v1";
    private static final int RECENT_LIMIT = 100;
    static final int USER_UNLOGIN = 100001;

    private final Store store;

    MeRoutes(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.route("GET", V1 + "/me", this::me);
        s.route("POST", V1 + "/me", this::updateMe);
        s.route("POST", V1 + "/sign_up", this::signUp);
        s.route("POST", V1 + "/me/avatar", this::avatar);
        s.route("GET", V1 + "/me/recently-played", r -> obj("tracks", store.tracks(store.mine().recentlyPlayed)));
        s.route("POST", V1 + "/me/recently-played", this::played);
        s.route("GET", V1 + "/notification/unread", r -> obj("unread", store.user(store.me).unread));

        s.route("GET", V1 + "/me/collection/track", r -> obj("tracks", store.tracks(store.mine().tracks)));
        s.route("GET", V1 + "/me/collection/album", r -> obj("albums", collected(store.mine().albums, "album")));
        s.route("GET", V1 + "/me/collection/artist", r -> obj("artists", collected(store.mine().artists, "artist")));
        s.route("GET", V1 + "/me/collection/playlist", r -> obj("playlists", collected(store.mine().playlists, "playlist")));
        s.route("POST", V1 + "/me/collection/track", r -> obj("collected_track", Store.asLong(collect("track", r.need("track_id")))));
        s.route("POST", V1 + "/me/collection/tracks", r -> obj("collected_tracks", collectAll("track", r.need("track_ids"))));
        s.route("POST", V1 + "/me/collection/album", r -> obj("collected_album", Store.asLong(collect("album", r.need("album_id")))));
        s.route("POST", V1 + "/me/collection/artist", r -> obj("collected_artist", Store.asLong(collect("artist", r.need("artist_id")))));
        s.route("POST", V1 + "/me/collection/playlist", r -> obj("collected_playlist", Store.asLong(collect("playlist", r.need("playlist_id")))));
        s.route("POST", V1 + "/me/collection/track/delete", r -> obj("deleted_tracks", uncollect("track", r.need("track_ids"))));
        s.route("POST", V1 + "/me/collection/album/delete", r -> obj("deleted_albums", uncollect("album", r.need("album_ids"))));
        s.route("POST", V1 + "/me/collection/artist/delete", r -> obj("deleted_artists", uncollect("artist", r.need("artist_ids"))));
        s.route("POST", V1 + "/me/collection/playlist/delete", r -> obj("deleted_playlists", uncollect("playlist", r.need("playlist_ids"))));

        s.route("GET", V1 + "/me/playlist", r -> obj("playlists", ownPlaylists()));
        s.route("POST", V1 + "/me/playlist", this::createPlaylist);
        s.route("POST", V1 + "/me/playlist/info", this::updatePlaylist);
        s.route("POST", V1 + "/me/playlist/cover", this::playlistCover);
        s.route("POST", V1 + "/me/playlist/delete", this::deletePlaylists);
        s.route("POST", V1 + "/me/playlist/track/append", this::appendTracks);
        s.route("POST", V1 + "/me/playlist/track/delete", this::deleteTracks);
        s.route("POST", V1 + "/me/playlist/sort", this::sortTrack);
        s.route("POST", V1 + "/me/playlist/edit", this::editTracks);
        s.route("POST", V1 + "/case", this::report);
        s.route("POST", V1 + "/feedback", this::feedback);
    }

    // ---- profile ----

    /**
     * The profile of the user asked for by id, who counts as signed in from now on; id 0 is the
     * signed-out guest. An id the server doesn't know answers USER_UNLOGIN, upon which the app
     * signs that id up.
     */
    private JsonObject me(Req r) {
        String id = r.need("id");
        if (!store.users.containsKey(id)) throw new ApiError(USER_UNLOGIN, "no user " + id);
        store.me = id;
        User u = store.user(id);
        return obj("user", store.user(u), "user_stats", store.userStats(id));
    }

    private User newUser(String id) {
        User u = new User();
        u.id = id;
        u.nickname = "Listener " + id;
        u.uniqueName = "listener" + id;
        store.users.put(id, u);
        return u;
    }

    private JsonObject updateMe(Req r) {
        String nickname = r.need("nickname");
        if (nickname.length() > 20) throw new ApiError(1, "nickname too long");
        store.user(store.me).nickname = nickname;
        return obj("updated_user_id", Store.asLong(store.me));
    }

    /** Creates the user of a numeric uid; any other uid (a phone number) gets a new numeric id, the same each time. */
    private JsonObject signUp(Req r) {
        String uid = r.need("uid");
        String id = uid.matches("[1-9][0-9]{0,17}") ? uid : store.signUpIds.get(uid);
        if (id == null) store.signUpIds.put(uid, id = store.newId());
        if (!store.users.containsKey(id)) newUser(id);
        store.me = id;
        return obj("created_user_id", Store.asLong(id));
    }

    /** The avatar field holds the picture (Base64); it is kept and served under a new image name. */
    private JsonObject avatar(Req r) {
        User u = store.user(store.me);
        u.avatar = store.keepPicture("avatar_" + u.id, r.need("avatar"));
        return obj("updated_user_id", Store.asLong(u.id), "url_avatar", store.url(u.avatar));
    }

    /** A play moves the track to the front of the recently played list and counts. */
    private JsonObject played(Req r) {
        List<Long> appended = new ArrayList<>();
        for (String id : Store.ids(r.need("track_id"))) {
            Track t = store.tracks.get(id);
            if (t == null) continue;
            List<String> recent = store.mine().recentlyPlayed;
            recent.remove(id);
            recent.add(0, id);
            while (recent.size() > RECENT_LIMIT) recent.remove(recent.size() - 1);
            t.countPlayed++;
            appended.add(Store.asLong(id));
        }
        return obj("append_tracks", appended);
    }

    // ---- collections ----

    private List<JsonObject> collected(List<String> ids, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            JsonObject item = store.render(kind, id);
            if (item != null) out.add(item);
        }
        return out;
    }

    private List<String> listOf(Library l, String kind) {
        switch (kind) {
            case "track": return l.tracks;
            case "album": return l.albums;
            case "artist": return l.artists;
            default: return l.playlists;
        }
    }

    /** Adds the item to the front of the user's list; its collected count goes up once. */
    private String collect(String kind, String id) {
        if (store.render(kind, id) == null || "playlist".equals(kind) && !store.visible(store.playlists.get(id))) {
            throw new ApiError(1, kind + " not found: " + id);
        }
        List<String> list = listOf(store.mine(), kind);
        if (!list.contains(id)) {
            list.add(0, id);
            count(kind, id, 1);
        }
        return id;
    }

    private List<Long> collectAll(String kind, String joined) {
        List<Long> out = new ArrayList<>();
        for (String id : Store.ids(joined)) out.add(Store.asLong(collect(kind, id)));
        return out;
    }

    /** Removes the listed items the user holds; the answer names those removed. */
    private List<Long> uncollect(String kind, String joined) {
        List<Long> out = new ArrayList<>();
        List<String> list = listOf(store.mine(), kind);
        for (String id : Store.ids(joined)) {
            if (list.remove(id)) {
                count(kind, id, -1);
                out.add(Store.asLong(id));
            }
        }
        return out;
    }

    private void count(String kind, String id, int delta) {
        switch (kind) {
            case "track": store.tracks.get(id).countCollected += delta; break;
            case "album": store.albums.get(id).countCollected += delta; break;
            case "artist": store.artists.get(id).countCollected += delta; break;
            default: store.playlists.get(id).countCollected += delta;
        }
    }

    // ---- own playlists ----

    private List<JsonObject> ownPlaylists() {
        List<JsonObject> out = new ArrayList<>();
        for (Playlist p : store.playlists.values()) if (store.me.equals(p.owner)) out.add(0, store.playlist(p));
        return out;
    }

    /** A repeated request id (the x-anote-request-id header) gets the first answer again. */
    private JsonObject createPlaylist(Req r) {
        String requestId = r.header("x-anote-request-id");
        Map<String, JsonObject> done = store.requestIds;
        if (!requestId.isEmpty() && done.containsKey("playlist/" + requestId)) return done.get("playlist/" + requestId);
        String name = r.need("name");
        Playlist p = new Playlist();
        p.id = store.newId();
        p.title = name;
        p.owner = store.me;
        p.isPublic = !"false".equals(r.p("is_public"));
        p.timeCreated = p.timeUpdated = System.currentTimeMillis() / 1000;
        store.playlists.put(p.id, p);
        JsonObject out = obj("playlist", store.playlist(p), "created_playlist", p.id);
        if (!requestId.isEmpty()) done.put("playlist/" + requestId, out);
        return out;
    }

    private JsonObject updatePlaylist(Req r) {
        Playlist p = store.ownPlaylist(r.need("playlist_id"));
        if (r.has("name")) p.title = r.need("name");
        if (r.has("description")) p.description = r.p("description");
        if (r.has("is_public")) p.isPublic = !"false".equals(r.p("is_public"));
        p.timeUpdated = System.currentTimeMillis() / 1000;
        return obj("updated_playlist", p.id);
    }

    private JsonObject playlistCover(Req r) {
        Playlist p = store.ownPlaylist(r.need("playlist_id"));
        p.cover = store.keepPicture("cover_" + p.id, r.need("picture"));
        p.timeUpdated = System.currentTimeMillis() / 1000;
        return obj("updated_playlist", p.id, "url_cover", store.url(p.cover));
    }

    /** Deletes the user's own playlists among the ids; they leave every collection too. */
    private JsonObject deletePlaylists(Req r) {
        List<String> deleted = new ArrayList<>();
        for (String id : Store.ids(r.need("playlist_ids"))) {
            Playlist p = store.playlists.get(id);
            if (p == null || !store.me.equals(p.owner)) continue;
            store.playlists.remove(id);
            for (Library l : store.libraries.values()) l.playlists.remove(id);
            deleted.add(id);
        }
        return obj("deleted_playlists", deleted);
    }

    /** Puts the tracks the playlist doesn't hold yet at its front, in the given order. */
    private JsonObject appendTracks(Req r) {
        Playlist p = store.ownPlaylist(r.need("playlist_id"));
        List<String> appended = new ArrayList<>();
        for (String id : Store.ids(r.need("track_ids"))) {
            if (!store.tracks.containsKey(id)) throw new ApiError(1, "track not found: " + id);
            if (!p.tracks.contains(id)) {
                p.tracks.add(appended.size(), id);
                appended.add(id);
            }
        }
        p.timeUpdated = System.currentTimeMillis() / 1000;
        return obj("appended_tracks", appended);
    }

    private JsonObject deleteTracks(Req r) {
        Playlist p = store.ownPlaylist(r.need("playlist_id"));
        List<String> deleted = new ArrayList<>();
        for (String id : Store.ids(r.need("track_ids"))) if (p.tracks.remove(id)) deleted.add(id);
        p.timeUpdated = System.currentTimeMillis() / 1000;
        return obj("playlist_id", p.id, "deleted_tracks", deleted);
    }

    /** Moves one track to the index (clamped to the list). */
    private JsonObject sortTrack(Req r) {
        Playlist p = store.ownPlaylist(r.need("playlist_id"));
        String id = r.need("track_id");
        if (!p.tracks.remove(id)) throw new ApiError(1, "track not in playlist: " + id);
        int index = Math.max(0, Math.min(p.tracks.size(), r.num("index", p.tracks.size())));
        p.tracks.add(index, id);
        p.timeUpdated = System.currentTimeMillis() / 1000;
        return obj("playlist_id", p.id, "track_id", id, "index", index);
    }

    /**
     * Removes delete_track_ids, then orders the tracks as sort_track_ids lists them; tracks the
     * order leaves out keep their place after the listed ones.
     */
    private JsonObject editTracks(Req r) {
        Playlist p = store.ownPlaylist(r.need("playlist_id"));
        for (String id : Store.ids(r.p("delete_track_ids"))) p.tracks.remove(id);
        List<String> order = new ArrayList<>();
        for (String id : Store.ids(r.p("sort_track_ids"))) if (p.tracks.contains(id) && !order.contains(id)) order.add(id);
        for (String id : p.tracks) if (!order.contains(id)) order.add(id);
        p.tracks = order;
        p.timeUpdated = System.currentTimeMillis() / 1000;
        return obj("edit_playlist_id", p.id);
    }

    private JsonObject report(Req r) {
        String groupId = r.need("group_id");
        String groupType = r.p("group_type").isEmpty() ? "0" : r.p("group_type");
        store.reports.add(obj("user", store.me, "group_id", groupId, "group_type", groupType, "err", r.p("err")));
        return obj("group_id", groupId, "group_type", groupType);
    }

    private JsonObject feedback(Req r) {
        String content = r.need("content");
        String id = store.newId();
        store.reports.add(obj("feedback_id", id, "user", store.me, "contact", r.p("contact"), "type", r.p("type"),
                "content", content, "pictures", r.all("pictures")));
        return obj("feedback_id", id);
    }
}
