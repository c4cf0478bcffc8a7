/*
 * Holds one offered update: version number and name, the release text and the apk address, all
 * read and written directly through fields.
 */
package com.brivanix.kuaiya.ws.component.update;

/**
 * The newest version the product server offers.
 */
public class UpdateInfo {
    public int versionCode;
    public String versionName;
    /** What is new in this version, shown on the update screen. */
    public String description;
    /** Where the new apk can be fetched; empty when the server names none (the store page is used). */
    String downloadUrl;
}
