/*
 * A storage location bound to one StorageApp, fixed at construction.
 */
package com.google.firebase.storage;

/** A place in storage, of the storage client b. */
public class StorageRef {

    public final StorageApp b;

    public StorageRef(StorageApp b) {
        this.b = b;
    }
}
