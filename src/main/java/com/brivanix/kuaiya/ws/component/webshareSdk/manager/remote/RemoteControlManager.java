/*
 * Tracks at most one WebSocket per client kind, in a map guarded by this object's lock and gated
 * by the started flag. Sends and closes always work on sockets taken under the lock, never while
 * holding it. addClient replaces and closes an earlier socket of the same kind, and removeClient
 * drops a socket only if it is still the registered one. stop clears the flag before closing
 * everything.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.manager.remote;

import org.java_websocket.WebSocket;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the browser's WebSocket clients, one per kind: 2 the long-lived control socket
 * (keeps the link alive), 3 messages/clipboard, 4 send-to-browser, 5 the screen projection viewer,
 * 6 the remote camera's preview.
 * The server adds a client when its socket opens (addClient) and removes it when it closes
 * (removeClient). Clients are accepted only between start() and stop().
 *
 * Messages sent: kind 3 gets the clipboard JSON array as it is; kind 4 gets
 * {"isFolder":b,"isApp":b,"files":[{"name","path","size","isDir","time"}]}; closeLinkState sends
 * {"linkState":"close"} to every open client.
 */
public class RemoteControlManager {
    private static final int CLIENT_MESSAGE = 3;
    private static final int CLIENT_SEND = 4;

    private static RemoteControlManager instance;

    /**
     * Keyed by client kind; every access is synchronized on this instance.
     */
    private final Map<Integer, WebSocket> clients = new HashMap<>();
    /**
     * Read and written only under the lock; addClient tests it in the same block as its put, so a
     * socket cannot slip in after closeAllClients has emptied the map.
     */
    private boolean started;

    private RemoteControlManager() {
    }

    public static RemoteControlManager getInstance() {
        if (instance == null) {
            synchronized (RemoteControlManager.class) {
                if (instance == null) {
                    instance = new RemoteControlManager();
                }
            }
        }
        return instance;
    }

    public synchronized void start() {
        started = true;
    }

    /** Closes every client and refuses new ones until the next start(). */
    public void stop() {
        synchronized (this) {
            // Cleared before closing: an addClient racing with stop either lands before the clear
            // and is then closed, or sees false and closes its own socket.
            started = false;
        }
        closeAllClients();
    }

    /**
     * Called by the server when a browser socket of this kind opens. A previous client of the same
     * kind is closed: one browser at a time. Returns false (socket closed) when not started.
     */
    public boolean addClient(int kind, WebSocket socket) {
        if (socket == null) {
            return false;
        }
        WebSocket old = null;
        boolean accepted;
        synchronized (this) {
            accepted = started;
            if (accepted) {
                old = clients.put(kind, socket);
            }
        }
        if (!accepted) {
            close(socket);
            return false;
        }
        // old is the same object when one socket is added twice, and it must not be closed then.
        if (old != null && old != socket) {
            close(old);
        }
        return true;
    }

    /** Called by the server when a browser socket closes; a newer client of the kind is kept. */
    public synchronized void removeClient(int kind, WebSocket socket) {
        // Compares identity. When kind 2 socket A is replaced by B, A's later close leads to
        // removeClient(2, A), which finds B and leaves it registered.
        if (clients.get(kind) == socket) {
            clients.remove(kind);
        }
    }

    public synchronized WebSocket getClient(int kind) {
        return clients.get(kind);
    }

    public boolean isClientConnected(int kind) {
        WebSocket socket = getClient(kind);
        // A registered socket may already be closing, so isOpen is checked as well.
        return socket != null && socket.isOpen();
    }

    /** Sends the phone's clipboard/message texts (a JSON array string) to the message client. */
    public boolean sendClipboard(String jsonArray) {
        return send(CLIENT_MESSAGE, jsonArray);
    }

    /**
     * Offers files, folders or apps (their apk files) to the browser for download through the
     * send-to-browser client.
     */
    public boolean sendUploadFiles(ArrayList<File> files, boolean isFolder, boolean isApp) {
        if (files == null || files.isEmpty()) {
            return false;
        }
        try {
            JSONArray array = new JSONArray();
            for (File file : files) {
                JSONObject item = new JSONObject();
                item.put("name", file.getName());
                item.put("path", file.getAbsolutePath());
                item.put("isDir", file.isDirectory());
                // Directories report size 0 instead of whatever length() returns for them.
                item.put("size", file.isDirectory() ? 0L : file.length());
                item.put("time", file.lastModified());
                array.put(item);
            }
            JSONObject json = new JSONObject();
            json.put("isFolder", isFolder);
            json.put("isApp", isApp);
            json.put("files", array);
            return send(CLIENT_SEND, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Tells every connected browser client that the link is ending. */
    public void closeLinkState() {
        String message;
        try {
            message = new JSONObject().put("linkState", "close").toString();
        } catch (JSONException e) {
            return;
        }
        // Iterates a copy so sending happens without holding the lock; closed sockets are skipped,
        // and one failing send does not stop the rest.
        for (WebSocket socket : snapshot()) {
            if (socket.isOpen()) {
                try {
                    socket.send(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void closeAllClients() {
        List<WebSocket> sockets;
        synchronized (this) {
            // Copied and cleared in one locked step, then closed outside the lock; removeClient
            // calls made for these sockets find nothing left to remove.
            sockets = new ArrayList<>(clients.values());
            clients.clear();
        }
        for (WebSocket socket : sockets) {
            close(socket);
        }
    }

    private synchronized List<WebSocket> snapshot() {
        return new ArrayList<>(clients.values());
    }

    private boolean send(int kind, String text) {
        WebSocket socket = getClient(kind);
        // Returns false without sending when the kind has no open client or the text is null; an
        // exception from send also gives false.
        if (socket == null || !socket.isOpen() || text == null) {
            return false;
        }
        try {
            socket.send(text);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void close(WebSocket socket) {
        try {
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
