/*
 * Drives all the usage trackers together, starting, counting, releasing and clearing them as a
 * group. start runs at most once per process, starts each tracker and records the link in use
 * right away. countAll is the path that only counts, and it also runs at most once.
 */
package com.brivanix.kuaiya.web.ui.useRecord.stats;

public class UseRecordManager {
    private static UseRecordManager instance;

    private boolean started;
    private boolean calculated;

    public static UseRecordManager getInstance() {
        if(instance == null) {
            synchronized (UseRecordManager.class) {
                if (instance == null)
                    instance = new UseRecordManager();
            }
        }
        return instance;
    }

    public void start() {
        if(started)
            return;

        started = true;

        // Marked here because ReceiveFileStats and CameraStats seed their counters in start, so
        // after start isCalculated is true and countAll returns immediately.
        calculated = true;

        LinkStats.getInstance().start();
        ReceiveFileStats.getInstance().start();
        FileUseRecord.getInstance().start();
        MessageUseRecord.getInstance().start();
        CameraStats.getInstance().start();

        // 立即记录当前链路状态
        LinkStats.getInstance().recordCurrentLink();
    }

    /**
     * Counts the link now in use. Once start() has run, LinkStats counts each opening itself.
     */
    public void record() {
        // Before start no share-state listener is registered, so the current link is recorded
        // directly; after start this does nothing.
        if (!started)
            LinkStats.getInstance().recordCurrentLink();
    }

    public boolean isCalculated() {
        return calculated;
    }

    public void countAll() {
        // Guarded by the same flag that start sets, so counting happens at most once per process.
        if(calculated)
            return;
        calculated = true;

        ReceiveFileStats.getInstance().count();
        FileUseRecord.getInstance().refresh();
        MessageUseRecord.getInstance().countMessages();
        CameraStats.getInstance().count();
    }

    public void release() {
        LinkStats.getInstance().release();
        ReceiveFileStats.getInstance().release();
        MessageUseRecord.getInstance().release();
        CameraStats.getInstance().release();
    }

    /**
     * Resets the new-added counter on every tracker; BaseUseRecordActivity calls it on back when
     * no device is connected.
     */
    public void clearNewAdded() {
        LinkStats.getInstance().clearNewAdded();
        ReceiveFileStats.getInstance().clearNewAdded();
        FileUseRecord.getInstance().clearNewAdded();
        MessageUseRecord.getInstance().clearNewAdded();
        CameraStats.getInstance().clearNewAdded();
    }
}
