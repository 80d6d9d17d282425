package com.ss.android.socialbase.downloader.c;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.f.b;

/** Stand-in for the downloader SDK's task listener (com.ss.android.socialbase, not served), called on the main Looper. */
public interface c {
    /** Prepare: the task was started. */
    void d(b info);

    /** Start: the server answered; the total is known. */
    void e(b info);

    /** Progress. */
    void b(b info);

    /** Paused. */
    void c(b info);

    /** Canceled. */
    void a(b info);

    /** Success: the whole file is written. */
    void g(b info);

    /** Failure. */
    void a(b info, BaseException exception);

    /** Not sent by the stand-in. */
    void f(b info);

    /** Not sent by the stand-in. */
    void h(b info);
}
