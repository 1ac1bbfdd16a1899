/*
 * Ties the storage client to one AppInstance, fixed at construction.
 */
package com.google.firebase.storage;

import appcore.AppInstance;

/** The storage client of an app instance (a). */
public class StorageApp {

    public final AppInstance a;

    public StorageApp(AppInstance a) {
        this.a = a;
    }
}
