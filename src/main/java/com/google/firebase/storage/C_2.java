/*
 * Bundles a storage task's target reference with its two token sources; either Callable may be
 * null, and RequestTokens turns a null source into a null token.
 */
package com.google.firebase.storage;

import java.util.concurrent.Callable;

/**
 * A storage task's context: where it works (l) and its sign-in (q) and app-check (r) token
 * sources, either of which may be missing.
 */
public class C_2 {

    public final StorageRef l;
    public final Callable<String> q;
    public final Callable<String> r;

    public C_2(StorageRef l, Callable<String> q, Callable<String> r) {
        this.l = l;
        this.q = q;
        this.r = r;
    }
}
