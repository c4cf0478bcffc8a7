/*
 * Holds the one shared QrShareFile in a static volatile field, so every thread sees the latest
 * value; null means nothing is offered, and stopSharing sets it back to null.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.qrshare;

/**
 * The file currently offered on the QR-share page; set by the QR-share screen, read by the
 * screen and by the server's QR-share handlers.
 */
public final class QrShareFileHolder {

    private static volatile QrShareFile qrShareFile;

    private QrShareFileHolder() {
    }

    public static QrShareFile getQrShareFile() {
        return qrShareFile;
    }

    public static void setQrShareFile(QrShareFile file) {
        qrShareFile = file;
    }
}
