package com.ss.ttvideoengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import com.ss.ttvideoengine.log.VideoEventManager;
import com.ss.ttvideoengine.net.NetClient;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the video engine of the video engine SDK (com.ss.ttvideoengine, not served). A device, not a
 * decoder: it keeps the source, the state, the position and the duration, advances the position while playing
 * (a Handler on the creating thread's Looper, or the main Looper, so Robolectric's clock drives it), and calls
 * back through h on that Looper: prepare, prepared, render start, state changes, completion and errors.
 *
 * Sources: e(url) a URL or a local path (a missing local file is an error); d(videoId) with a(urlProvider):
 * on play the engine fetches the video model from the provider's URL over HTTP (OkHttp, header Authorization
 * from a(version, authorization)), hands it to i (true: the caller took it, nothing is played), else plays the
 * first definition's URL. The last source set wins. The media is not read: every source lasts DURATION_MS.
 *
 * Calls: e() play, f() pause, g() stop (the next play prepares again), h() release (silent, final);
 * j() duration, k() playback state (0 stopped, 1 playing, 2 paused), l() load state (1 playable, 3 error),
 * m() position, n()/o() video size (0: no video is decoded), p() the last error. Options and flags are kept.
 */
public class e_2 {
    public static final int DURATION_MS = 30_000;
    private static final int TICK_MS = 200;
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final Context context;
    private final Handler handler;
    private final Map<Integer, Integer> options = new HashMap<>();
    private h listener;
    private i modelListener;
    private a_2 urlProvider;
    private NetClient netClient;
    private Resolution resolution;
    private Surface surface;
    private SurfaceHolder surfaceHolder;
    private boolean flagA, flagB, flagC;
    private float volumeLeft = 1f, volumeRight = 1f;
    private String cacheDir;
    private String key;
    private String videoId;
    private String directUrl;
    private int playerVersion;
    private String authorization;

    private String source;
    private int playbackState;
    private int loadState;
    private int duration;
    private int position;
    private long startedAt;
    private boolean preparing, prepared, rendered, wantPlay, released;
    private int generation;
    private com.ss.ttvideoengine.f.a lastError;
    private final Runnable tick = this::tick;

    public e_2(Context context, int type) {
        this.context = context;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void a(h listener) { this.listener = listener; }

    public void a(i listener) { this.modelListener = listener; }

    public void a(a_2 provider) { this.urlProvider = provider; }

    public void a(NetClient client) { this.netClient = client; }

    public void a(int option, int value) { options.put(option, value); }

    public void a(Resolution resolution) { this.resolution = resolution; }

    public void a(Surface surface) { this.surface = surface; }

    public void a(SurfaceHolder holder) { this.surfaceHolder = holder; }

    /** The volume of each channel, 0 to 1 (kept: the stand-in makes no sound). */
    public void a(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
    }

    public void a(boolean value) { flagA = value; }

    public void b(boolean value) { flagB = value; }

    public void c(boolean value) { flagC = value; }

    /** The cache folder. */
    public void b(String dir) { cacheDir = dir; }

    /** The key of the source (the media here is plain: it is kept only). */
    public void c(String key) { this.key = key; }

    public void a(int playerVersion, String authorization) {
        this.playerVersion = playerVersion;
        this.authorization = authorization;
    }

    /** Source: a video id, played through the video model that the URL provider points at. */
    public void d(String videoId) {
        resetSource();
        this.videoId = videoId;
        this.directUrl = null;
    }

    /** Source: a URL or a local path. */
    public void e(String url) {
        resetSource();
        this.directUrl = url;
        this.videoId = null;
    }

    /** Play (prepares first when needed). */
    public void e() {
        if (released || playbackState == 1) {
            return;
        }
        wantPlay = true;
        if (prepared) {
            startPlaying();
        } else if (!preparing) {
            prepare();
        }
    }

    /** Pause. */
    public void f() {
        if (released) {
            return;
        }
        wantPlay = false;
        if (playbackState == 1) {
            position = m();
            handler.removeCallbacks(tick);
            setPlaybackState(2);
        }
    }

    /** Stop: the position goes back to 0 and the next play prepares the source again. */
    public void g() {
        if (released) {
            return;
        }
        generation++;
        wantPlay = false;
        preparing = false;
        prepared = false;
        rendered = false;
        handler.removeCallbacks(tick);
        if (playbackState == 1 || playbackState == 2) {
            position = m();
            recordPlay();
        }
        position = 0;
        setPlaybackState(0);
    }

    /** Release: nothing is called back afterwards. */
    public void h() {
        if (playbackState == 1 || playbackState == 2) {
            position = m();
            recordPlay();
        }
        released = true;
        generation++;
        handler.removeCallbacksAndMessages(null);
        playbackState = 0;
    }

    /** Seek to a position in ms; the callback hears whether it was done. */
    public void a(int position, d_2 callback) {
        boolean done = prepared && !released;
        if (done) {
            this.position = Math.max(0, Math.min(position, duration));
            startedAt = SystemClock.uptimeMillis();
        }
        if (callback != null) {
            post(() -> callback.a(done));
        }
    }

    public int j() { return prepared ? duration : 0; }

    public int k() { return playbackState; }

    public int l() { return loadState; }

    public int m() {
        if (playbackState != 1) {
            return position;
        }
        return (int) Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    public int n() { return 0; }

    public int o() { return 0; }

    public com.ss.ttvideoengine.f.a p() { return lastError; }

    private void resetSource() {
        if (!released && (prepared || preparing || playbackState != 0)) {
            g();
        }
        source = null;
    }

    private void prepare() {
        preparing = true;
        final int gen = generation;
        post(() -> { if (listener != null) listener.b(this); });
        if (directUrl != null) {
            final String url = directUrl;
            handler.post(() -> sourceReady(gen, url));
        } else if (videoId != null && urlProvider != null) {
            fetchModel(gen);
        } else {
            handler.post(() -> fail(gen, -3, 0, "no source"));
        }
    }

    private void fetchModel(final int gen) {
        Map<String, String> params = new HashMap<>();
        params.put("video_id", videoId);
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(urlProvider.a(params, playerVersion));
            if (authorization != null && !authorization.isEmpty()) {
                builder.header("Authorization", authorization);
            }
            request = builder.build();
        } catch (RuntimeException e) {
            handler.post(() -> fail(gen, -1, 0, String.valueOf(e.getMessage())));
            return;
        }
        HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> fail(gen, -1, 0, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response closing = response) {
                    if (!response.isSuccessful() || response.body() == null) {
                        int status = response.code();
                        handler.post(() -> fail(gen, -1, status, "HTTP " + status));
                        return;
                    }
                    com.ss.ttvideoengine.c.g model = com.ss.ttvideoengine.c.g.parse(response.body().string());
                    handler.post(() -> modelReady(gen, model));
                } catch (JSONException e) {
                    handler.post(() -> fail(gen, -2, 0, "bad video model: " + e.getMessage()));
                }
            }
        });
    }

    private void modelReady(int gen, com.ss.ttvideoengine.c.g model) {
        if (gen != generation) {
            return;
        }
        if (modelListener != null && modelListener.a(model)) {
            preparing = false;
            wantPlay = false;
            return;
        }
        for (com.ss.ttvideoengine.c.f info : model.a.g) {
            if (info.l != null && !info.l.isEmpty()) {
                sourceReady(gen, info.l);
                return;
            }
        }
        fail(gen, -2, 0, "no playable definition");
    }

    private void sourceReady(int gen, String url) {
        if (gen != generation) {
            return;
        }
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        if (path.startsWith("/") && !new File(path).isFile()) {
            fail(gen, -3, 0, "file not found: " + path);
            return;
        }
        source = url;
        duration = DURATION_MS;
        position = 0;
        preparing = false;
        prepared = true;
        setLoadState(1);
        post(() -> { if (listener != null) listener.c(this); });
        post(() -> { if (listener != null) listener.c(this, 100); });
        if (wantPlay) {
            startPlaying();
        }
    }

    private void fail(int gen, int code, int subCode, String description) {
        if (gen != generation) {
            return;
        }
        preparing = false;
        wantPlay = false;
        com.ss.ttvideoengine.f.a error = new com.ss.ttvideoengine.f.a(code, subCode, description);
        lastError = error;
        setLoadState(3);
        post(() -> { if (listener != null) listener.a(error); });
    }

    private void startPlaying() {
        wantPlay = false;
        if (position >= duration) {
            position = 0;
        }
        startedAt = SystemClock.uptimeMillis();
        setPlaybackState(1);
        if (!rendered) {
            rendered = true;
            post(() -> { if (listener != null) listener.a(this); });
        }
        handler.postDelayed(tick, TICK_MS);
    }

    private void tick() {
        if (playbackState != 1) {
            return;
        }
        if (m() < duration) {
            handler.postDelayed(tick, TICK_MS);
            return;
        }
        position = duration;
        recordPlay();
        setPlaybackState(0);
        post(() -> { if (listener != null) listener.d(this); });
    }

    private void setPlaybackState(int state) {
        if (state != playbackState) {
            playbackState = state;
            post(() -> { if (listener != null) listener.b(this, state); });
        }
    }

    private void setLoadState(int state) {
        if (state != loadState) {
            loadState = state;
            post(() -> { if (listener != null) listener.d(this, state); });
        }
    }

    /** Callbacks go through the Handler, so a caller is never called back from inside its own call. */
    private void post(Runnable callback) {
        handler.post(() -> {
            if (!released) {
                callback.run();
            }
        });
    }

    private void recordPlay() {
        try {
            VideoEventManager.instance.add(new JSONObject()
                    .put("source", source == null ? "" : source)
                    .put("position", position)
                    .put("duration", duration));
        } catch (JSONException e) {
            // put only fails on non-finite numbers
        }
    }
}
