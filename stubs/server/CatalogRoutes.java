package server;

/*
 * Backend stand-in: the catalogue endpoints (launch profile, feed, channels, charts, artists,
 * albums, playlists and users as others see them, search, taste builder, lyric poster pictures,
 * downloads, the upgrade check). Part of the server in BackendServer.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import server.BackendServer.ApiError;
import server.BackendServer.Req;
import server.Store.Album;
import server.Store.Artist;
import server.Store.Channel;
import server.Store.Chart;
import server.Store.Playlist;
import server.Store.PosterTag;
import server.Store.Track;
import server.Store.User;

import static server.BackendServer.obj;

final class CatalogRoutes {
    private static final String V1 = "/anote/v1";
    private static final int FEED_PAGE = 6;
    private static final int PAGE = 10;

    private final Store store;

    CatalogRoutes(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.route("GET", V1 + "/launch", r -> launch());
        s.route("GET", V1 + "/channel", r -> obj("channels", channels()));
        s.route("GET", V1 + "/channel_info", r -> obj("channel", store.channel(channel(r.need("channel_id")))));
        s.route("GET", V1 + "/feed", r -> feed(r.p("channel_id")));
        s.route("GET", V1 + "/feed/dailymix", r -> feed("dailymix"));
        s.route("GET", V1 + "/feed/album", r -> feedAlbums());
        s.route("GET", V1 + "/chart/detail", this::chart);
        s.route("GET", V1 + "/boost/artist", r -> boostArtists());
        s.route("GET", V1 + "/feed/boost", this::boostFeed);
        s.route("GET", V1 + "/artist/detail", this::artistDetail);
        s.route("GET", V1 + "/artist/album", this::artistAlbums);
        s.route("GET", V1 + "/artist/hot_track", this::artistHotTracks);
        s.route("GET", V1 + "/album/detail", this::albumDetail);
        s.route("GET", V1 + "/playlist/detail", this::playlistDetail);
        s.route("GET", V1 + "/user/info", r -> userInfo(r.need("user_id")));
        s.route("GET", V1 + "/user/playlist", this::userPlaylists);
        s.route("GET", V1 + "/hot_search", r -> hotSearch());
        s.route("GET", V1 + "/sug", r -> suggest(r.p("q")));
        s.route("GET", V1 + "/all/search", r -> searchAll(r.p("q")));
        s.route("GET", V1 + "/track/search", r -> search(r, "tracks"));
        s.route("GET", V1 + "/artist/search", r -> search(r, "artists"));
        s.route("GET", V1 + "/album/search", r -> search(r, "albums"));
        s.route("GET", V1 + "/playlist/search", r -> search(r, "playlists"));
        s.route("GET", V1 + "/user/search", r -> search(r, "users"));
        s.route("GET", V1 + "/lyric_poster/tag", r -> posterTags());
        s.route("GET", V1 + "/lyric_poster/image", this::posterImages);
        s.route("GET", V1 + "/lyric_poster/video", this::posterVideos);
        s.route("GET", V1 + "/video/uploader", this::videoUploader);
        s.route("GET", V1 + "/downloader", this::downloader);
        s.route("GET", "/check_version/v6", this::checkVersion);
    }

    // ---- launch ----

    private JsonObject launch() {
        User me = store.user(store.me);
        JsonObject locality = store.seed.locality != null ? store.seed.locality : new JsonObject();
        JsonObject userProfile = obj("locality", locality, "msg_unread", me.unread,
                "permissions", me.permissions, "is_boosted", me.boosted,
                "setting_pop_comment", me.settingPopComment);
        // The A/B parameters go as JSON text, each key an object with a "value" (as AppLauncher reads them).
        JsonObject ab = obj("flight_name", store.seed.flightName, "version_name", store.seed.abVersion,
                "parameters", store.seed.abParameters == null ? "" : store.seed.abParameters.toString());
        return obj("user_profile", userProfile, "ab_profile", ab,
                "app_profile", obj("switch_off_immersive", false, "switch_off_notification", false));
    }

    // ---- feed, channels, charts ----

    private List<JsonObject> channels() {
        List<JsonObject> out = new ArrayList<>();
        for (Channel c : store.channels.values()) out.add(store.channel(c));
        return out;
    }

    private Channel channel(String id) {
        Channel c = store.channels.get(id);
        if (c == null) throw new ApiError(1, "channel not found: " + id);
        return c;
    }

    /**
     * The items of a channel, or for no channel every track not yet collected then the rest with the albums and playlists among them, and
     * for the daily mix a shuffle of the day. Each request goes on from where the last one ended
     * (the app sends no cursor) and starts over at the end.
     */
    private JsonObject feed(String channelId) {
        List<String> refs = new ArrayList<>();
        String reason;
        if ("dailymix".equals(channelId)) {
            for (String id : store.tracks.keySet()) refs.add("track:" + id);
            Calendar day = Calendar.getInstance();
            Collections.shuffle(refs, new Random(day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR) + store.me.hashCode()));
            reason = "daily_mix";
        } else if (!channelId.isEmpty()) {
            refs.addAll(channel(channelId).items);
            reason = "channel_" + channelId;
        } else {
            List<String> collected = store.mine().tracks;
            for (String id : store.tracks.keySet()) if (!collected.contains(id)) refs.add("track:" + id);
            for (String id : collected) refs.add("track:" + id);
            // albums and playlists (the discover grid) take every other place among the tracks
            List<String> groups = new ArrayList<>();
            Iterator<String> albums = store.albums.keySet().iterator(), playlists = store.playlists.keySet().iterator();
            while (albums.hasNext() || playlists.hasNext()) {
                if (albums.hasNext()) groups.add("album:" + albums.next());
                if (playlists.hasNext()) groups.add("playlist:" + playlists.next());
            }
            for (int i = 0; i < groups.size(); i++) refs.add(Math.min(2 * i + 1, refs.size()), groups.get(i));
            reason = "recommend";
        }
        String key = store.me + "/" + channelId;
        Integer at = store.feedOffsets.get(key);
        int from = at == null || at >= refs.size() ? 0 : at;
        int to = Math.min(refs.size(), from + FEED_PAGE);
        store.feedOffsets.put(key, to >= refs.size() ? 0 : to);
        JsonArray items = new JsonArray();
        for (String ref : refs.subList(from, to)) {
            JsonObject item = store.feedItem(ref, reason);
            if (item != null) items.add(item);
        }
        return obj("items", items, "has_more", to < refs.size() || from > 0, "min_cusor", from, "max_cusor", to);
    }

    private JsonObject feedAlbums() {
        List<JsonObject> out = new ArrayList<>();
        for (Album a : store.albums.values()) out.add(store.album(a));
        return obj("albums", out);
    }

    private JsonObject chart(Req r) {
        String id = r.need("channel_id");
        Chart c = store.charts.get(id);
        if (c == null) throw new ApiError(1, "chart not found: " + id);
        JsonObject out = new JsonObject();
        List<String> page = Store.page(c.tracks, r.p("max_cursor"), 50, out, "max_cursor");
        long duration = 0;
        for (String t : c.tracks) if (store.tracks.containsKey(t)) duration += store.tracks.get(t).duration;
        out.add("chart", obj("id", c.id, "title", c.title, "description", c.description,
                "count_tracks", c.tracks.size(), "duration", duration, "release_date", c.releaseDate,
                "time_created", c.timeCreated, "time_updated", c.timeUpdated));
        out.add("tracks", BackendServer.json(store.tracks(page)));
        out.addProperty("share_url", store.shareUrl("chart", c.id));
        return out;
    }

    // ---- taste builder ----

    private JsonObject boostArtists() {
        List<JsonObject> out = new ArrayList<>();
        for (String id : store.seed.boostArtists) {
            Artist a = store.artists.get(id);
            if (a == null) continue;
            List<JsonObject> related = new ArrayList<>();
            for (Artist other : store.artists.values()) {
                if (!other.id.equals(a.id) && sharesAlbumOrTag(a, other)) related.add(boostArtist(other, new ArrayList<JsonObject>()));
            }
            out.add(boostArtist(a, related));
        }
        return obj("artists", out);
    }

    private JsonObject boostArtist(Artist a, List<JsonObject> related) {
        return obj("id", a.id, "name", a.name, "url_pic", store.url(a.pic), "related_artists", related,
                "is_selected", false, "has_related_loaded", false);
    }

    /** Artists are related when their albums share a tag. */
    private boolean sharesAlbumOrTag(Artist a, Artist b) {
        Set<String> tags = new LinkedHashSet<>();
        for (Album al : store.albums.values()) if (al.artists.contains(a.id)) tags.addAll(al.tags);
        for (Album al : store.albums.values()) {
            if (!al.artists.contains(b.id)) continue;
            if (al.artists.contains(a.id)) return true;
            for (String tag : al.tags) if (tags.contains(tag)) return true;
        }
        return false;
    }

    /** Tracks of the chosen artists first, then the rest; the user counts as boosted from now on. */
    private JsonObject boostFeed(Req r) {
        List<String> chosen = Store.ids(r.p("artist_ids"));
        store.user(store.me).boosted = "yes";
        JsonArray items = new JsonArray();
        List<Track> rest = new ArrayList<>();
        for (Track t : store.tracks.values()) {
            boolean picked = false;
            for (String a : t.artists) picked |= chosen.contains(a);
            if (picked) items.add(store.feedItem("track:" + t.id, "boost"));
            else rest.add(t);
        }
        for (Track t : rest) if (items.size() < 12) items.add(store.feedItem("track:" + t.id, "boost"));
        return obj("items", items, "has_more", false, "min_cusor", 0, "max_cusor", items.size());
    }

    // ---- artists, albums, playlists, users ----

    private Artist artist(Req r) {
        String id = r.need("artist_id");
        Artist a = store.artists.get(id);
        if (a == null) throw new ApiError(1, "artist not found: " + id);
        return a;
    }

    private List<Album> albumsOf(Artist a) {
        List<Album> out = new ArrayList<>();
        for (Album al : store.albums.values()) if (al.artists.contains(a.id)) out.add(al);
        out.sort((x, y) -> Long.compare(y.timePublished, x.timePublished));
        return out;
    }

    /** An artist's tracks, most played first. */
    private List<String> hotTracksOf(Artist a) {
        List<Track> list = new ArrayList<>();
        for (Track t : store.tracks.values()) if (t.artists.contains(a.id)) list.add(t);
        list.sort((x, y) -> Integer.compare(y.countPlayed, x.countPlayed));
        List<String> ids = new ArrayList<>();
        for (Track t : list) ids.add(t.id);
        return ids;
    }

    private JsonObject artistDetail(Req r) {
        Artist a = artist(r);
        List<Album> albums = albumsOf(a);
        List<JsonObject> recent = new ArrayList<>();
        for (Album al : albums.subList(0, Math.min(3, albums.size()))) recent.add(store.album(al));
        List<String> hot = hotTracksOf(a);
        return obj("artist_info", store.artist(a),
                "latest_album", albums.isEmpty() ? new JsonObject() : store.album(albums.get(0)),
                "recent_albums", recent, "hot_tracks", store.tracks(hot.subList(0, Math.min(5, hot.size()))));
    }

    private JsonObject artistAlbums(Req r) {
        JsonObject out = new JsonObject();
        List<JsonObject> list = new ArrayList<>();
        for (Album al : Store.page(albumsOf(artist(r)), r.p("max_cursor"), PAGE, out, "max_cursor")) list.add(store.album(al));
        out.addProperty("min_cursor", r.p("max_cursor"));
        out.add("albums", BackendServer.json(list));
        return out;
    }

    private JsonObject artistHotTracks(Req r) {
        JsonObject out = new JsonObject();
        List<String> page = Store.page(hotTracksOf(artist(r)), r.p("max_cursor"), PAGE, out, "max_cursor");
        out.addProperty("min_cursor", r.p("max_cursor"));
        out.add("hot_tracks", BackendServer.json(store.tracks(page)));
        return out;
    }

    private JsonObject albumDetail(Req r) {
        String id = r.need("album_id");
        Album a = store.albums.get(id);
        if (a == null) throw new ApiError(1, "album not found: " + id);
        List<String> ids = new ArrayList<>();
        for (Track t : store.tracks.values()) if (id.equals(t.album)) ids.add(t.id);
        return obj("album_info", store.album(a), "tracks", store.tracks(ids), "share_url", store.shareUrl("album", id));
    }

    private JsonObject playlistDetail(Req r) {
        Playlist p = store.playlist(r.need("playlist_id"));
        JsonObject out = new JsonObject();
        List<String> page = Store.page(p.tracks, r.p("max_cursor"), 20, out, "max_cursor");
        out.add("playlist", store.playlist(p));
        out.add("tracks", BackendServer.json(store.tracks(page)));
        out.addProperty("share_url", store.shareUrl("playlist", p.id));
        return out;
    }

    private JsonObject userInfo(String id) {
        User u = store.user(id);
        return obj("user", store.user(u), "user_stats", store.userStats(u.id));
    }

    /** A user's public playlists (all of them for oneself), newest first. */
    private JsonObject userPlaylists(Req r) {
        String id = r.need("user_id");
        store.user(id);
        List<Playlist> list = new ArrayList<>();
        for (Playlist p : store.playlists.values()) if (id.equals(p.owner) && store.visible(p)) list.add(0, p);
        JsonObject out = new JsonObject();
        List<JsonObject> page = new ArrayList<>();
        for (Playlist p : Store.page(list, r.p("cursor"), PAGE, out, "cursor")) page.add(store.playlist(p));
        out.add("playlists", BackendServer.json(page));
        return out;
    }

    // ---- search ----

    private JsonObject hotSearch() {
        List<JsonObject> out = new ArrayList<>();
        for (String word : store.seed.hotSearches) out.add(obj("keyword", word));
        return obj("hot_searches", out);
    }

    /** Names that start with the query first, then names that hold it; at most ten. */
    private JsonObject suggest(String q) {
        List<JsonObject> first = new ArrayList<>(), then = new ArrayList<>();
        String lower = q.trim().toLowerCase(Locale.ROOT);
        for (Track t : store.tracks.values()) sug(lower, t.name, "song", t.id, first, then);
        for (Artist a : store.artists.values()) sug(lower, a.name, "artist", a.id, first, then);
        for (Album a : store.albums.values()) sug(lower, a.name, "album", a.id, first, then);
        for (Playlist p : store.playlists.values()) if (p.isPublic) sug(lower, p.title, "playlist", p.id, first, then);
        first.addAll(then);
        return obj("sugs", first.subList(0, Math.min(10, first.size())));
    }

    private void sug(String q, String name, String type, String id, List<JsonObject> first, List<JsonObject> then) {
        if (q.isEmpty() || name == null) return;
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.startsWith(q)) first.add(obj("suggestion", name, "type", type, "sug_id", id));
        else if (lower.contains(q)) then.add(obj("suggestion", name, "type", type, "sug_id", id));
    }

    private List<Track> findTracks(String q) {
        List<Track> out = new ArrayList<>();
        for (Track t : store.tracks.values()) {
            boolean byArtist = false;
            for (String a : t.artists) byArtist |= store.artists.containsKey(a) && Store.matches(q, store.artists.get(a).name);
            if (Store.matches(q, t.name) || Store.matches(q, t.alias.toArray(new String[0])) || byArtist) out.add(t);
        }
        return out;
    }

    private List<Artist> findArtists(String q) {
        List<Artist> out = new ArrayList<>();
        for (Artist a : store.artists.values()) {
            if (Store.matches(q, a.name) || Store.matches(q, a.alias.toArray(new String[0]))) out.add(a);
        }
        return out;
    }

    private List<Album> findAlbums(String q) {
        List<Album> out = new ArrayList<>();
        for (Album a : store.albums.values()) {
            boolean byArtist = false;
            for (String id : a.artists) byArtist |= store.artists.containsKey(id) && Store.matches(q, store.artists.get(id).name);
            if (Store.matches(q, a.name) || byArtist) out.add(a);
        }
        return out;
    }

    private List<Playlist> findPlaylists(String q) {
        List<Playlist> out = new ArrayList<>();
        for (Playlist p : store.playlists.values()) {
            if (store.visible(p) && (Store.matches(q, p.title, p.description) || Store.matches(q, p.tags.toArray(new String[0])))) out.add(p);
        }
        return out;
    }

    private List<User> findUsers(String q) {
        List<User> out = new ArrayList<>();
        for (User u : store.users.values()) if (Store.matches(q, u.nickname, u.uniqueName)) out.add(u);
        return out;
    }

    private JsonObject searchAll(String q) {
        List<Track> tracks = findTracks(q);
        List<Artist> artists = findArtists(q);
        List<Album> albums = findAlbums(q);
        List<Playlist> playlists = findPlaylists(q);
        List<User> users = findUsers(q);
        // The top results: the items and genre channels whose own name equals the query, else the first artist and track.
        List<JsonObject> top = new ArrayList<>();
        for (Artist a : artists) if (a.name.equalsIgnoreCase(q.trim())) top.add(topResult("artist", a.id));
        for (Track t : tracks) if (t.name.equalsIgnoreCase(q.trim())) top.add(topResult("track", t.id));
        for (Album a : albums) if (a.name.equalsIgnoreCase(q.trim())) top.add(topResult("album", a.id));
        for (Channel c : store.channels.values()) if ("feed".equals(c.type) && c.name.equalsIgnoreCase(q.trim())) top.add(topResult("genre", c.id));
        if (top.isEmpty() && !artists.isEmpty()) top.add(topResult("artist", artists.get(0).id));
        if (top.isEmpty() && !tracks.isEmpty()) top.add(topResult("track", tracks.get(0).id));
        int n = 3;
        List<JsonObject> t = new ArrayList<>(), ar = new ArrayList<>(), al = new ArrayList<>(), pl = new ArrayList<>(), us = new ArrayList<>();
        for (Track x : tracks.subList(0, Math.min(n + 2, tracks.size()))) t.add(store.track(x));
        for (Artist x : artists.subList(0, Math.min(n, artists.size()))) ar.add(store.artist(x));
        for (Album x : albums.subList(0, Math.min(n, albums.size()))) al.add(store.album(x));
        for (Playlist x : playlists.subList(0, Math.min(n, playlists.size()))) pl.add(store.playlist(x));
        for (User x : users.subList(0, Math.min(n, users.size()))) us.add(store.user(x));
        return obj("top_results", top,
                "tracks", obj("has_more", tracks.size() > t.size(), "tracks", t),
                "artists", obj("has_more", artists.size() > ar.size(), "artists", ar),
                "albums", obj("has_more", albums.size() > al.size(), "albums", al),
                "playlists", obj("has_more", playlists.size() > pl.size(), "playlists", pl),
                "users", obj("has_more", users.size() > us.size(), "users", us));
    }

    private JsonObject topResult(String type, String id) {
        return obj("type", type, "payload", store.render(type, id).toString());
    }

    private JsonObject search(Req r, String kind) {
        String q = r.p("q");
        JsonObject out = new JsonObject();
        List<JsonObject> items = new ArrayList<>();
        switch (kind) {
            case "tracks":
                for (Track t : Store.page(findTracks(q), r.p("cursor"), PAGE, out, "cursor")) items.add(store.track(t));
                List<JsonObject> best = new ArrayList<>();
                for (Artist a : findArtists(q)) if (best.isEmpty()) best.add(store.artist(a));
                out.add("best_match_artists", BackendServer.json(best));
                break;
            case "artists":
                for (Artist a : Store.page(findArtists(q), r.p("cursor"), PAGE, out, "cursor")) items.add(store.artist(a));
                break;
            case "albums":
                for (Album a : Store.page(findAlbums(q), r.p("cursor"), PAGE, out, "cursor")) items.add(store.album(a));
                break;
            case "playlists":
                for (Playlist p : Store.page(findPlaylists(q), r.p("cursor"), PAGE, out, "cursor")) items.add(store.playlist(p));
                break;
            default:
                for (User u : Store.page(findUsers(q), r.p("cursor"), PAGE, out, "cursor")) items.add(store.user(u));
        }
        out.add(kind, BackendServer.json(items));
        return out;
    }

    // ---- lyric poster pictures and videos ----

    private JsonObject posterTags() {
        List<JsonObject> out = new ArrayList<>();
        for (PosterTag tag : store.seed.posterTags) out.add(obj("id", tag.id, "name", tag.name));
        return obj("tags", out);
    }

    /** The tag's pictures; with a track id the track's own pictures come first. */
    private JsonObject posterImages(Req r) {
        String tagId = r.need("tag_id");
        List<JsonObject> out = new ArrayList<>();
        String trackId = r.p("track_id");
        Track t = store.tracks.get(trackId);
        if (t != null) {
            out.add(obj("id", "immersion_" + t.id, "url", store.url("immersion_" + t.id)));
            out.add(obj("id", "album_" + t.album, "url", store.url(store.albums.containsKey(t.album) ? store.albums.get(t.album).pic : null)));
        }
        boolean found = false;
        for (PosterTag tag : store.seed.posterTags) {
            if (!tag.id.equals(tagId)) continue;
            found = true;
            for (String image : tag.images) out.add(obj("id", image, "url", store.url(image)));
        }
        if (!found) throw new ApiError(1, "poster tag not found: " + tagId);
        return obj("images", out);
    }

    private JsonObject posterVideos(Req r) {
        Track t = store.tracks.get(r.need("track_id"));
        if (t == null) throw new ApiError(1, "track not found");
        List<JsonObject> out = new ArrayList<>();
        out.add(obj("vid", "iv" + t.id, "video_image", store.url("immersion_" + t.id)));
        for (String vid : store.seed.posterVideos) out.add(obj("vid", vid, "video_image", store.url("poster_" + vid)));
        return obj("videos", out);
    }

    private JsonObject videoUploader(Req r) {
        String trackId = r.need("track_id");
        return obj("track_id", trackId, "upload_token", "upload-" + store.me + "-" + trackId,
                "upload_url", store.base + "media/upload/" + trackId + ".mp4");
    }

    /** The file address of each video id in vid_list, at the asked quality. */
    private JsonObject downloader(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (String vid : Store.ids(r.p("vid_list"))) {
            String trackId = vid.startsWith("v") ? vid.substring(1) : vid;
            if (!store.tracks.containsKey(trackId)) continue;
            out.add(obj("vid", vid, "quality", r.p("quality"), "url_player_info", store.playerInfoUrl(vid),
                    "decrypt_key", ""));
        }
        return obj("tracks", out);
    }

    /** The seed's latest version; a client that sends its own version code at or above it gets none. */
    private JsonObject checkVersion(Req r) {
        Store.Version v = store.seed.latestVersion;
        int client = r.num("version_code", r.num("update_version_code", 0));
        if (v == null || client >= v.code) {
            return obj("code", 0, "message", "up to date", "data", obj("real_version_code", ""));
        }
        JsonObject data = obj("verbose_name", v.name, "real_version_name", v.name, "tip_version_name", v.name,
                "whats_new", v.whatsNew, "tip_version_code", v.code, "real_version_code", Integer.toString(v.code),
                "download_url", store.base + "download/app-" + v.name + ".apk", "force_update", v.force ? "1" : "0",
                "pre_download", "0", "title", v.title, "already_download_tips", "", "pre_download_max_wait_seconds", 0,
                "latency", "0");
        return obj("code", 0, "message", "success", "data", data);
    }
}
