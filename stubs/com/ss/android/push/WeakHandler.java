package com.ss.android.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import java.lang.ref.WeakReference;

/** Stand-in for the push SDK's Handler (com.ss.android.push, not served) that holds its receiver weakly. */
public class WeakHandler extends Handler {
    public interface IHandler {
        void handleMsg(Message msg);
    }

    private final WeakReference<IHandler> receiver;

    public WeakHandler(IHandler receiver) {
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        this.receiver = new WeakReference<>(receiver);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler target = receiver.get();
        if (target != null) {
            target.handleMsg(msg);
        }
    }
}
