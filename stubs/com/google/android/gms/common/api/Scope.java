package com.google.android.gms.common.api;

/** Stand-in for Play services' access scope (com.google.android.gms, not served). */
public class Scope {
    private final String name;

    public Scope(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
