/*
 * Immutable value holding one volume's mount folder and document-provider id, as built by
 * StorageUtils.getStorageList.
 */
package com.brivanix.kuaiya.ws.base.storage;

/**
 * One mounted storage volume.
 */
public class StorageInfo {
    /** Mount folder, e.g. /storage/emulated/0 or /storage/1234-ABCD. */
    public final String path;
    /**
     * Volume id used by the documents provider ("1234-ABCD"); null for the primary storage,
     * which needs no document access.
     */
    public final String uuid;

    /**
     * No checks are made; a null uuid is how StorageUtils tells the primary volume from removable
     * ones.
     */
    public StorageInfo(String path, String uuid) {
        this.path = path;
        this.uuid = uuid;
    }
}
