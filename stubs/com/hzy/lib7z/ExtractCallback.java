// Stand-in for the native 7z extractor's callback (com.hzy.lib7z), written from the app's calls
// (ArchiveExtractor.extract7z overrides onError and onProgress); Z7Extractor reports through it.
package com.hzy.lib7z;

public interface ExtractCallback {

    /** Called once when extraction fails; errorCode is the non-zero code extractFile returns. */
    void onError(int errorCode, String message);

    /** Called as each entry is extracted: its path inside the archive and its size in bytes. */
    void onProgress(String name, long size);
}
