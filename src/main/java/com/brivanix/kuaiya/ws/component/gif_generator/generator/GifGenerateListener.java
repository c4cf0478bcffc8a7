package com.brivanix.kuaiya.ws.component.gif_generator.generator;

/**
 * Result of GifGenerator.generate, called on the main thread.
 */
public interface GifGenerateListener {

    /** The GIF was written to the output path. */
    void onSuccess();

    /** Nothing was written: the user cancelled, or no frame could be read or encoded. */
    void onFailure();
}
