package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google sign-in's options (com.google.android.gms, not served): f is the default; Builder keeps the rest. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions f = new GoogleSignInOptions();

    final List<Scope> scopes = new ArrayList<>();
    String serverAuthCodeClientId;
    String idTokenClientId;
    boolean email;

    public static final class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions base) {
            options.scopes.addAll(base.scopes);
        }

        public Builder a(Scope scope) { options.scopes.add(scope); return this; }

        /** Ask for a server auth code for this client id. */
        public Builder a(String clientId) { options.serverAuthCodeClientId = clientId; return this; }

        /** Ask for an id token for this client id. */
        public Builder b(String clientId) { options.idTokenClientId = clientId; return this; }

        /** Ask for the e-mail address. */
        public Builder b() { options.email = true; return this; }

        public GoogleSignInOptions d() { return options; }
    }
}
