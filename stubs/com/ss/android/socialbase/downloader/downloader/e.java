package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.ss.android.socialbase.downloader.c.c;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.f.b;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the downloader SDK (com.ss.android.socialbase, not served): it really downloads over HTTP (OkHttp)
 * to the file the caller names, one thread a task, and calls the task's listener back on the main Looper.
 * e.b(context) builds a task (b(url), a(name), c(folder), d(extra), a/b(flag), a(listener)), j() starts it and
 * returns its id: a stable hash of URL, folder and name. e.a(context) manages the tasks of this process:
 * d(id) the task's info or null, a(id) pause (the file part stays), b(id) delete (task and file, silent),
 * c(id) cancel (the file part goes).
 */
public final class e {
    private static final e INSTANCE = new e();
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private e() {}

    public static e a(Context context) {
        return INSTANCE;
    }

    public static Request b(Context context) {
        return new Request();
    }

    public b d(int id) {
        Task task = tasks.get(id);
        return task == null ? null : task.info;
    }

    public void a(int id) {
        Task task = tasks.get(id);
        if (task != null && task.stop()) {
            task.tell(l -> l.c(task.info));
        }
    }

    public void b(int id) {
        Task task = tasks.remove(id);
        if (task != null) {
            task.stop();
            task.info.getFile().delete();
        }
    }

    public void c(int id) {
        Task task = tasks.remove(id);
        if (task != null) {
            task.stop();
            task.info.getFile().delete();
            task.tell(l -> l.a(task.info));
        }
    }

    /** A task to build and start. */
    public static final class Request {
        private String url;
        private String name;
        private String folder;
        private String extra;
        private boolean flagA;
        private boolean flagB;
        private c listener;

        public Request b(String url) { this.url = url; return this; }

        public Request a(String name) { this.name = name; return this; }

        public Request c(String folder) { this.folder = folder; return this; }

        public Request d(String extra) { this.extra = extra; return this; }

        public Request a(boolean value) { flagA = value; return this; }

        public Request b(boolean value) { flagB = value; return this; }

        public Request a(c listener) { this.listener = listener; return this; }

        /** Starts the download; returns the task's id. */
        public int j() {
            int id = (url + '|' + folder + '|' + name).hashCode() & 0x7fffffff;
            if (id == 0) {
                id = 1;
            }
            Task previous = INSTANCE.tasks.get(id);
            if (previous != null) {
                previous.stop();
            }
            Task task = new Task(new b(id, url, new File(folder, name)), listener);
            INSTANCE.tasks.put(id, task);
            task.start();
            return id;
        }
    }

    private interface Callback {
        void call(c listener);
    }

    private static final class Task implements Runnable {
        final b info;
        final c listener;
        private volatile boolean stopped;
        private volatile Call call;

        Task(b info, c listener) {
            this.info = info;
            this.listener = listener;
        }

        void start() {
            tell(l -> l.d(info));
            new Thread(this, "download-" + info.getId()).start();
        }

        /** True when the task was still running. */
        boolean stop() {
            boolean wasRunning = !stopped;
            stopped = true;
            Call current = call;
            if (current != null) {
                current.cancel();
            }
            return wasRunning;
        }

        void tell(Callback callback) {
            if (listener != null) {
                INSTANCE.main.post(() -> callback.call(listener));
            }
        }

        @Override
        public void run() {
            File file = info.getFile();
            try {
                call = HTTP.newCall(new okhttp3.Request.Builder().url(info.getUrl()).build());
                if (stopped) {
                    return;
                }
                try (Response response = call.execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new BaseException(response.code(), "HTTP " + response.code());
                    }
                    long total = body.contentLength();
                    info.setProgress(0, total);
                    tell(l -> l.e(info));
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    long done = 0;
                    long reported = 0;
                    long step = Math.max(64 * 1024, total / 100);
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                            done += read;
                            info.setProgress(done, total);
                            if (done - reported >= step) {
                                reported = done;
                                tell(l -> l.b(info));
                            }
                        }
                    }
                    info.setProgress(done, total < 0 ? done : total);
                }
                if (!stopped) {
                    stopped = true;
                    tell(l -> l.b(info));
                    tell(l -> l.g(info));
                }
            } catch (BaseException e) {
                fail(e);
            } catch (IOException | RuntimeException e) {
                fail(new BaseException(-1, String.valueOf(e.getMessage())));
            }
        }

        private void fail(BaseException exception) {
            if (!stopped) {
                stopped = true;
                tell(l -> l.a(info, exception));
            }
        }
    }
}
