package cn.org.mediaedit.decrypter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the media decrypter SDK (cn.org.mediaedit.decrypter, not served). The media that this project's
 * backend serves is plain, so "decrypting" copies the source to the output as it is, on its own thread, then calls
 * the completed listener (or the error listener). The key is kept only.
 */
public class AVDecrypterClient implements e {
    private e.a completedListener;
    private e.b errorListener;
    private String source;
    private String output;
    private String key;
    private volatile boolean released;

    public void setCompletedListener(e.a listener) { completedListener = listener; }

    public void setErrorListener(e.b listener) { errorListener = listener; }

    public void open(String source, String output, String key) {
        this.source = source;
        this.output = output;
        this.key = key;
    }

    public void start() {
        new Thread(this::copy, "decrypter").start();
    }

    @Override
    public void release() {
        released = true;
    }

    private void copy() {
        if (source == null || output == null || !new File(source).isFile()) {
            error(1);
            return;
        }
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(output)) {
            for (int read; (read = in.read(buffer)) != -1 && !released; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            error(2);
            return;
        }
        if (!released && completedListener != null) {
            completedListener.a(this);
        }
    }

    private void error(int type) {
        if (!released && errorListener != null) {
            errorListener.a(this, type, 0);
        }
    }
}
