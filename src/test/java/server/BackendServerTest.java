/*
 * Starts a BackendServer before each test, stops it after, and talks to it over plain
 * HttpURLConnection with form-encoded bodies, as the app's services do. Each test checks that a
 * POST's effect shows up in later GETs: signing up an unknown user, search results matching their
 * query, an artist's collected flag and count, a playlist's lifecycle with its track order, and a
 * comment's lifecycle with its likes. Answers are read as JSON objects whose status_code tells
 * success (0) from the refusals the tests expect.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BackendServerTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends one request and parses the reply as a JSON object. baseUrl is taken to end in a slash,
     * so the path's own leading slash is cut off. When form is non-null it is written as a
     * URL-encoded body. A status of 400 or above is read from the error stream instead, because
     * getInputStream would throw, so a failing request still yields its JSON.
     */
    private JsonObject call(String method, String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path.substring(1)).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            // getAsJsonObject throws if the body is not an object, so every endpoint tested here
            // must answer with one.
            return new JsonParser().parse(new String(BackendServer.readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Collects one field of each object in items as text. Numbers come back as their digits, so id
     * 1005 becomes "1005" and can be compared with strings.
     */
    private static List<String> values(JsonArray items, String name) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : items) out.add(e.getAsJsonObject().get(name).getAsString());
        return out;
    }

    @Test
    public void unknownUserIsSignedUpAndGuestMayNotCollect() throws IOException {
        // Before sign-up, user 777 is unknown and the profile call answers with status_code
        // 100001.
        assertEquals(100001, call("GET", "/anote/v1/me?id=777", null).get("status_code").getAsInt());
        assertEquals(777, call("POST", "/anote/v1/sign_up", "uid=777").get("created_user_id").getAsLong());
        // After sign-up the user exists with id 777 and an empty track collection.
        JsonObject me = call("GET", "/anote/v1/me?id=777", null);
        assertEquals("777", me.getAsJsonObject("user").get("id").getAsString());
        assertEquals(0, me.getAsJsonObject("user_stats").get("count_track_collection").getAsInt());

        // id=0 answers the profile call with status 0, yet a collect call sending no user id is
        // refused with the same 100001.
        assertEquals(0, call("GET", "/anote/v1/me?id=0", null).get("status_code").getAsInt());
        assertEquals(100001, call("POST", "/anote/v1/me/collection/track", "track_id=3001").get("status_code").getAsInt());
    }

    @Test
    public void searchFindsOnlyWhatMatchesTheQuery() throws IOException {
        JsonObject tracks = call("GET", "/anote/v1/track/search?q=lantern&cursor=0&search_id=s", null);
        assertEquals(0, tracks.get("status_code").getAsInt());
        List<String> names = values(tracks.getAsJsonArray("tracks"), "name");
        assertFalse(names.isEmpty());
        // Every returned name must contain the query, ignoring case; the name is passed as the
        // message so a failure shows which track broke the rule.
        for (String name : names) assertTrue(name, name.toLowerCase().contains("lantern"));

        // A query matching nothing must still answer with empty arrays instead of leaving the
        // fields out, or getAsJsonArray would return null and size() would throw.
        JsonObject none = call("GET", "/anote/v1/all/search?q=zzzz-nothing&search_id=s", null);
        assertEquals(0, none.getAsJsonObject("tracks").getAsJsonArray("tracks").size());
        assertEquals(0, none.getAsJsonArray("top_results").size());
    }

    @Test
    public void collectAndUncollectMoveTheListAndTheCounts() throws IOException {
        // The count before collecting is the baseline, so the test holds whatever the seeded data
        // counts for artist 1005.
        long before = call("GET", "/anote/v1/artist/detail?artist_id=1005", null)
                .getAsJsonObject("artist_info").getAsJsonObject("stats").get("count_collected").getAsLong();

        assertEquals(1005, call("POST", "/anote/v1/me/collection/artist", "artist_id=1005").get("collected_artist").getAsLong());
        JsonObject info = call("GET", "/anote/v1/artist/detail?artist_id=1005", null).getAsJsonObject("artist_info");
        assertTrue(info.get("is_collected").getAsBoolean());
        // Collecting raises count_collected by exactly one and marks the artist as collected in
        // its detail.
        assertEquals(before + 1, info.getAsJsonObject("stats").get("count_collected").getAsLong());
        assertTrue(values(call("GET", "/anote/v1/me/collection/artist", null).getAsJsonArray("artists"), "id").contains("1005"));

        // Deleting takes the ids in artist_ids and echoes the removed ones in deleted_artists;
        // afterwards the flag and the count return to the baseline.
        JsonObject deleted = call("POST", "/anote/v1/me/collection/artist/delete", "artist_ids=1005");
        assertEquals(1005, deleted.getAsJsonArray("deleted_artists").get(0).getAsLong());
        info = call("GET", "/anote/v1/artist/detail?artist_id=1005", null).getAsJsonObject("artist_info");
        assertFalse(info.get("is_collected").getAsBoolean());
        assertEquals(before, info.getAsJsonObject("stats").get("count_collected").getAsLong());
    }

    @Test
    public void createdPlaylistIsListedEditedAndDeleted() throws IOException {
        // The form value is URL-encoded, so Road+Songs arrives as the title Road Songs, and the
        // new id comes back in created_playlist.
        JsonObject created = call("POST", "/anote/v1/me/playlist", "name=Road+Songs&is_public=true");
        String id = created.get("created_playlist").getAsString();
        assertTrue(values(call("GET", "/anote/v1/me/playlist", null).getAsJsonArray("playlists"), "title").contains("Road Songs"));

        // Appends 3001, 3002 and 3003 in that order, then moves 3003 to index 0, so the detail
        // shows 3 tracks with 3003 first.
        call("POST", "/anote/v1/me/playlist/track/append", "playlist_id=" + id + "&track_ids=3001,3002,3003");
        call("POST", "/anote/v1/me/playlist/sort", "playlist_id=" + id + "&track_id=3003&index=0");
        JsonObject detail = call("GET", "/anote/v1/playlist/detail?playlist_id=" + id + "&max_cursor=0", null);
        assertEquals(3, detail.getAsJsonObject("playlist").get("count_tracks").getAsInt());
        assertEquals("3003", values(detail.getAsJsonArray("tracks"), "id").get(0));

        call("POST", "/anote/v1/me/playlist/delete", "playlist_ids=" + id);
        assertFalse(values(call("GET", "/anote/v1/me/playlist", null).getAsJsonArray("playlists"), "id").contains(id));
        // Once deleted, the playlist is gone from the list, and its detail answers with
        // status_code 1 instead of a playlist.
        assertEquals(1, call("GET", "/anote/v1/playlist/detail?playlist_id=" + id + "&max_cursor=0", null).get("status_code").getAsInt());
    }

    @Test
    public void postedCommentIsListedLikedAndDeleted() throws IOException {
        // The comment list for group 3020 is empty after this comment is deleted, so it is the
        // only one, and index 0 below is always the new comment.
        String id = call("POST", "/anote/v1/comment/post", "group_id=3020&group_type=0&text=First+listen")
                .get("created_comment").getAsString();
        JsonArray comments = call("GET", "/anote/v1/comment/list?group_id=3020&cursor=0&count=20", null).getAsJsonArray("comments");
        assertEquals("First listen", comments.get(0).getAsJsonObject().get("content").getAsString());

        // Liking is checked through a fresh list read, where the comment shows user_digged true
        // and count_digged 1.
        call("POST", "/anote/v1/comment/like", "comment_id=" + id + "&reply_id=&group_id=3020&type=1");
        JsonObject liked = call("GET", "/anote/v1/comment/list?group_id=3020&cursor=0&count=20", null)
                .getAsJsonArray("comments").get(0).getAsJsonObject();
        assertTrue(liked.get("user_digged").getAsBoolean());
        assertEquals(1, liked.get("count_digged").getAsInt());

        // Delete echoes the removed comment's id in deleted_comment.
        assertEquals(id, call("POST", "/anote/v1/comment/delete", "comment_id=" + id + "&reply_id=").get("deleted_comment").getAsString());
        assertEquals(0, call("GET", "/anote/v1/comment/list?group_id=3020&cursor=0&count=20", null).getAsJsonArray("comments").size());
    }
}
