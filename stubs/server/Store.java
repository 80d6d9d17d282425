package server;

/*
 * The backend stand-in's in-memory store: the catalogue, users, their collections, playlists,
 * comments and plays, seeded from seed.json (made-up names only) and changed by the routes. It
 * renders each item in the JSON shape of the app's info classes (snake_case names), with the
 * signed-in user's collected flags and the live counts.
 */

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.BackendServer.obj;

final class Store {

    static final class Artist {
        String id, name, briefIntro = "", pic, cover;
        List<String> alias = new ArrayList<>();
        int countCollected, countShared;
    }

    static final class Album {
        String id, name, type = "album", subType = "", intro = "", company = "", pic;
        List<String> artists = new ArrayList<>(), tags = new ArrayList<>();
        long timePublished;
        boolean featured;
        int countCollected, countComment, countShared;
    }

    static final class Track {
        String id, name, album, lyric;
        List<String> artists = new ArrayList<>(), alias = new ArrayList<>();
        long duration, timePublished;
        boolean explicit;
        int countPlayed, countShared, countCollected, countComments;
    }

    static final class Playlist {
        String id, title, description = "", owner, cover;
        List<String> tracks = new ArrayList<>(), tags = new ArrayList<>();
        boolean isPublic = true, featured;
        long timeCreated, timeUpdated;
        int countCollected, countPlayed, countShared;
    }

    static final class User {
        String id, nickname = "", uniqueName = "", birthday = "", gender = "unknown", signature = "", region = "", avatar;
        String boosted = "";
        int unread, settingPopComment = 1;
        /** What the launch profile lets the app do: "download", and "test" for testers. */
        List<String> permissions = new ArrayList<>(java.util.Collections.singletonList("download"));
    }

    static final class Comment {
        String id, group, user, text, replyTo = "", belongTo = "";
        long time;
        int digg;
        Set<String> diggers = new LinkedHashSet<>();
    }

    static final class Video {
        String vid;
        long duration;
        int width = 720, height = 1280;
    }

    static final class Vibe {
        String id, owner, title, track;
        long start, duration;
        Video video;
        int likes, comments, shares, plays;
        Set<String> likers = new LinkedHashSet<>();
    }

    static final class Channel {
        String id, type = "genre", name, subTitle = "", desc = "", icon, bg;
        List<String> items = new ArrayList<>();
    }

    static final class Chart {
        String id, title, description = "";
        List<String> tracks = new ArrayList<>();
        long releaseDate, timeCreated, timeUpdated;
    }

    static final class PosterTag {
        String id, name;
        List<String> images = new ArrayList<>();
    }

    /** A user's own lists, newest first. */
    static final class Library {
        List<String> tracks = new ArrayList<>(), albums = new ArrayList<>(), artists = new ArrayList<>(),
                playlists = new ArrayList<>(), recentlyPlayed = new ArrayList<>();
        /** The music found on the user's device, as the app uploaded it. */
        JsonArray localTracks = new JsonArray();
    }

    static final class Version {
        int code;
        String name, title, whatsNew;
        boolean force;
    }

    /** The seed file's shape. */
    static final class Seed {
        String signedIn;
        Version latestVersion;
        JsonObject abParameters, locality;
        String flightName, abVersion;
        List<User> users = new ArrayList<>();
        List<Artist> artists = new ArrayList<>();
        List<Album> albums = new ArrayList<>();
        List<Track> tracks = new ArrayList<>();
        List<Playlist> playlists = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Channel> channels = new ArrayList<>();
        List<Chart> charts = new ArrayList<>();
        List<Vibe> vibes = new ArrayList<>();
        List<PosterTag> posterTags = new ArrayList<>();
        List<String> posterVideos = new ArrayList<>(), hotSearches = new ArrayList<>(), boostArtists = new ArrayList<>();
        Map<String, Library> libraries = new HashMap<>();
    }

    static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    final String base;
    final Seed seed;
    final Map<String, Artist> artists = new LinkedHashMap<>();
    final Map<String, Album> albums = new LinkedHashMap<>();
    final Map<String, Track> tracks = new LinkedHashMap<>();
    final Map<String, Playlist> playlists = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Vibe> vibes = new LinkedHashMap<>();
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, Chart> charts = new LinkedHashMap<>();
    final Map<String, Library> libraries = new HashMap<>();
    /** Feed position per user and channel: each feed request goes on from where the last ended. */
    final Map<String, Integer> feedOffsets = new HashMap<>();
    /** Answers already given per request id header, so a repeated create makes nothing twice. */
    final Map<String, JsonObject> requestIds = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    /** Uploaded pictures by image name, served as they came. */
    final Map<String, byte[]> pictures = new java.util.concurrent.ConcurrentHashMap<>();
    /** The ids given to sign-ups by phone number. */
    final Map<String, String> signUpIds = new HashMap<>();
    /** The signed-in user: the seed's, then whoever signed up or was last asked for by id. */
    String me;
    private long nextId = 900000;

    Store(String seedJson, String base) {
        this.base = base;
        seed = GSON.fromJson(seedJson, Seed.class);
        for (Artist a : seed.artists) artists.put(a.id, a);
        for (Album a : seed.albums) albums.put(a.id, a);
        for (Track t : seed.tracks) tracks.put(t.id, t);
        for (Playlist p : seed.playlists) playlists.put(p.id, p);
        for (User u : seed.users) users.put(u.id, u);
        for (Comment c : seed.comments) comments.put(c.id, c);
        for (Vibe v : seed.vibes) vibes.put(v.id, v);
        for (Channel c : seed.channels) channels.put(c.id, c);
        for (Chart c : seed.charts) charts.put(c.id, c);
        libraries.putAll(seed.libraries);
        User guest = new User();
        guest.id = "0";
        users.put(guest.id, guest);
        me = seed.signedIn;
    }

    String newId() {
        return Long.toString(++nextId);
    }

    /** Keeps an uploaded picture (Base64 text) under a new image name, which it gives. */
    String keepPicture(String prefix, String base64) {
        String name = prefix + "_" + newId();
        pictures.put(name, java.util.Base64.getMimeDecoder().decode(base64));
        return name;
    }

    Library library(String userId) {
        Library library = libraries.get(userId);
        if (library == null) libraries.put(userId, library = new Library());
        return library;
    }

    Library mine() {
        return library(me);
    }

    User user(String id) {
        User u = users.get(id);
        if (u == null) throw new BackendServer.ApiError(1, "user not found: " + id);
        return u;
    }

    /** The ids in a joined field: "1,2", "1 2" and ["1","2"] all give 1 and 2. */
    static List<String> ids(String joined) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("[A-Za-z0-9_.-]+").matcher(joined == null ? "" : joined);
        while (m.find()) out.add(m.group());
        return out;
    }

    static boolean matches(String query, String... texts) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return false;
        for (String text : texts) {
            if (text != null && text.toLowerCase(Locale.ROOT).contains(q)) return true;
        }
        return false;
    }

    static long asLong(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- rendering in the app's info shapes ----

    JsonObject url(String uri) {
        JsonArray urls = new JsonArray();
        urls.add(base + "img/");
        JsonObject o = new JsonObject();
        o.addProperty("uri", uri == null ? "" : uri);
        o.add("urls", uri == null ? new JsonArray() : urls);
        return o;
    }

    /** A track's audio id is "v" and its id; every other id names a video. */
    String mediaUrl(String vid) {
        boolean audio = vid.startsWith("v") && tracks.containsKey(vid.substring(1));
        return base + "media/" + vid + (audio ? ".wav" : ".mp4");
    }

    /** Where the video engine reads the media's model; it appends more query parameters. */
    String playerInfoUrl(String vid) {
        return base + "video_model?video_id=" + vid;
    }

    String shareUrl(String kind, String id) {
        return base + "share/" + kind + "/" + id;
    }

    JsonObject artistLink(String id) {
        Artist a = artists.get(id);
        return obj("id", id, "name", a == null ? "" : a.name, "url_pic", url(a == null ? null : a.pic));
    }

    List<JsonObject> artistLinks(List<String> ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) out.add(artistLink(id));
        return out;
    }

    JsonObject artist(Artist a) {
        boolean collected = mine().artists.contains(a.id);
        int albumCount = 0, trackCount = 0, singles = 0;
        for (Album al : albums.values()) {
            if (al.artists.contains(a.id)) {
                albumCount++;
                if ("single".equals(al.type)) singles++;
            }
        }
        for (Track t : tracks.values()) if (t.artists.contains(a.id)) trackCount++;
        return obj("id", a.id, "name", a.name, "alias", a.alias, "brief_intro", a.briefIntro,
                "url_pic", url(a.pic), "cover_url_pic", url(a.cover), "count_albums", albumCount,
                "count_tracks", trackCount, "count_singles", singles, "is_collected", collected,
                "stats", obj("count_shared", a.countShared, "count_collected", a.countCollected),
                "state", obj("is_collected", collected));
    }

    JsonObject album(Album a) {
        boolean collected = mine().albums.contains(a.id);
        int count = 0;
        for (Track t : tracks.values()) if (a.id.equals(t.album)) count++;
        return obj("id", a.id, "name", a.name, "type", a.type, "sub_type", a.subType, "intro", a.intro,
                "company", a.company, "artists", artistLinks(a.artists), "url_pic", url(a.pic),
                "count_tracks", count, "tags", a.tags, "time_published", a.timePublished,
                "is_featured", a.featured, "is_collected", collected, "share_url", shareUrl("album", a.id),
                "stats", obj("count_comment", a.countComment, "count_collected", a.countCollected, "count_shared", a.countShared),
                "state", obj("is_collected", collected));
    }

    JsonObject track(Track t) {
        boolean collected = mine().tracks.contains(t.id);
        Album al = albums.get(t.album);
        JsonObject albumLink = obj("uri_id", asLong(t.album), "id", t.album == null ? "" : t.album,
                "name", al == null ? "" : al.name, "url_pic", url(al == null ? null : al.pic));
        long bytesPerSecond = 16000;
        return obj("id", t.id, "name", t.name, "alias", t.alias, "is_explicit", t.explicit,
                "duration", t.duration, "time_published", t.timePublished, "size", t.duration / 1000 * bytesPerSecond,
                "album", albumLink, "artists", artistLinks(t.artists),
                "hr", obj("br", 320000, "quality", "highest", "size", t.duration / 1000 * 40000),
                "mr", obj("br", 192000, "quality", "higher", "size", t.duration / 1000 * 24000),
                "lr", obj("br", 128000, "quality", "medium", "size", t.duration / 1000 * 16000),
                "stats", obj("count_played", t.countPlayed, "count_shared", t.countShared,
                        "count_comment", t.countComments, "count_collected", t.countCollected),
                "count_comments", t.countComments, "count_collected", t.countCollected,
                "vid", "v" + t.id, "immersion_vid", "iv" + t.id,
                "immersion_image", url("immersion_" + t.id), "default_bg_pic", url("bg_" + t.album),
                "is_collected", collected, "state", obj("is_collected", collected),
                "share_url", shareUrl("track", t.id));
    }

    JsonObject userBrief(String id) {
        User u = users.get(id);
        if (u == null) return obj("id", "", "nickname", "", "unique_name", "", "url_avatar", url(null));
        return obj("id", u.id, "nickname", u.nickname, "unique_name", u.uniqueName, "url_avatar", url(u.avatar));
    }

    JsonObject playlist(Playlist p) {
        boolean collected = mine().playlists.contains(p.id);
        long duration = 0;
        for (String id : p.tracks) {
            Track t = tracks.get(id);
            if (t != null) duration += t.duration;
        }
        int comments = 0;
        for (Comment c : this.comments.values()) if (p.id.equals(c.group) && c.belongTo.isEmpty()) comments++;
        String cover = p.cover != null ? p.cover : firstAlbumPic(p.tracks);
        return obj("id", p.id, "title", p.title, "description", p.description, "time_created", p.timeCreated,
                "time_updated", p.timeUpdated, "url_cover", url(cover), "url_background", url(cover),
                "is_public", p.isPublic, "is_featured", p.featured, "count_tracks", p.tracks.size(),
                "duration", duration, "tags", p.tags, "owner", userBrief(p.owner),
                "share_url", shareUrl("playlist", p.id),
                "stats", obj("count_collected", p.countCollected, "count_played", p.countPlayed,
                        "count_shared", p.countShared, "count_comments", comments),
                "state", obj("is_public", p.isPublic, "is_collected", collected));
    }

    private String firstAlbumPic(List<String> trackIds) {
        for (String id : trackIds) {
            Track t = tracks.get(id);
            Album a = t == null ? null : albums.get(t.album);
            if (a != null) return a.pic;
        }
        return null;
    }

    JsonObject userStats(String id) {
        Library l = library(id);
        return obj("count_album_collection", l.albums.size(), "count_artist_collection", l.artists.size(),
                "count_playlist_collection", l.playlists.size(), "count_recently_played", l.recentlyPlayed.size(),
                "count_track_collection", l.tracks.size());
    }

    JsonObject user(User u) {
        return obj("id", u.id, "short_id", u.id, "nickname", u.nickname, "unique_name", u.uniqueName,
                "birthday", u.birthday, "url_avatar", url(u.avatar), "url_background", url("bg_user_" + u.id),
                "gender", u.gender, "signature", u.signature, "region", u.region, "user_source", "MOBILE",
                "stats", userStats(u.id));
    }

    JsonObject comment(Comment c) {
        JsonObject o = obj("id", c.id, "content", c.text, "belong_to", c.belongTo,
                "count_digged", c.digg + c.diggers.size(), "type", c.belongTo.isEmpty() ? 12 : 14,
                "user", userBrief(c.user), "user_digged", c.diggers.contains(me), "time_created", c.time);
        Comment target = comments.get(c.replyTo);
        if (target != null) {
            o.add("reply_to", obj("id", target.id, "content", target.text, "user", userBrief(target.user),
                    "time_created", target.time, "type", target.belongTo.isEmpty() ? 12 : 14));
        }
        JsonArray replies = new JsonArray();
        if (c.belongTo.isEmpty()) {
            for (Comment r : comments.values()) if (c.id.equals(r.belongTo)) replies.add(comment(r));
        }
        o.add("reply_comments", replies);
        return o;
    }

    JsonObject video(Video v) {
        return obj("vid", v.vid, "duration", v.duration, "height", v.height, "width", v.width,
                "poster_uri", url("poster_" + v.vid));
    }

    JsonObject vibe(Vibe v) {
        Track t = tracks.get(v.track);
        return obj("id", v.id, "owner", userBrief(v.owner), "title", v.title,
                "bg_track", t == null ? new JsonObject() : track(t),
                "stats", obj("like_count", v.likes + v.likers.size(), "comment_count", v.comments,
                        "share_count", v.shares, "play_count", v.plays),
                "my_vibe_stats", obj("mine", v.likers.contains(me)), "share_url", shareUrl("vibe", v.id),
                "video_info", video(v.video), "bg_track_start_time", v.start, "bg_track_duration", v.duration);
    }

    JsonObject channel(Channel c) {
        return obj("type", c.type, "channel_id", c.id, "channel_name", c.name, "icon_url", url(c.icon),
                "bg_url", url(c.bg), "sub_title", c.subTitle, "desc", c.desc);
    }

    /** A feed or top-result item: its type and the item itself as JSON text. */
    JsonObject feedItem(String ref, String reason) {
        int colon = ref.indexOf(':');
        String type = colon < 0 ? "track" : ref.substring(0, colon);
        String id = colon < 0 ? ref : ref.substring(colon + 1);
        JsonObject payload = render(type, id);
        if (payload == null) return null;
        return obj("type", type, "payload", payload.toString(), "feed_reason", reason);
    }

    JsonObject render(String type, String id) {
        switch (type) {
            case "track": return tracks.containsKey(id) ? track(tracks.get(id)) : null;
            case "album": return albums.containsKey(id) ? album(albums.get(id)) : null;
            case "artist": return artists.containsKey(id) ? artist(artists.get(id)) : null;
            case "playlist": return playlists.containsKey(id) ? playlist(playlists.get(id)) : null;
            case "user": return users.containsKey(id) ? user(users.get(id)) : null;
            case "genre": return channels.containsKey(id) ? channel(channels.get(id)) : null;
            default: return null;
        }
    }

    List<JsonObject> tracks(List<String> ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            Track t = tracks.get(id);
            if (t != null) out.add(track(t));
        }
        return out;
    }

    /** Playlists another user may see: public ones, and all of one's own. */
    boolean visible(Playlist p) {
        return p.isPublic || me.equals(p.owner);
    }

    Playlist playlist(String id) {
        Playlist p = playlists.get(id);
        if (p == null || !visible(p)) throw new BackendServer.ApiError(1, "playlist not found: " + id);
        return p;
    }

    Playlist ownPlaylist(String id) {
        Playlist p = playlists.get(id);
        if (p == null || !me.equals(p.owner)) throw new BackendServer.ApiError(1, "not your playlist: " + id);
        return p;
    }

    /** One page of a list: items from the offset in the cursor, the next cursor, and whether more follow. */
    static <T> List<T> page(List<T> all, String cursor, int size, JsonObject out, String cursorName) {
        int from;
        try {
            from = Math.max(0, Integer.parseInt(cursor.trim()));
        } catch (NumberFormatException e) {
            from = 0;
        }
        int to = Math.min(all.size(), from + size);
        List<T> items = from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, to));
        out.addProperty(cursorName, Integer.toString(Math.max(from, to)));
        out.addProperty("has_more", to < all.size());
        return items;
    }
}
