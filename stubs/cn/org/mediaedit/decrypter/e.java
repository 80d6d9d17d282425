package cn.org.mediaedit.decrypter;

/** Stand-in for the media decrypter SDK's client type (cn.org.mediaedit.decrypter, not served) and its listeners. */
public interface e {
    void release();

    /** Completed: the output file is written. */
    interface a {
        boolean a(e client);
    }

    /** Error: errType 1 opening, 2 reading or writing; errCode 0. */
    interface b {
        boolean a(e client, int errType, int errCode);
    }
}
