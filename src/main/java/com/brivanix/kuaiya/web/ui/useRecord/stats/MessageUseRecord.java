package com.brivanix.kuaiya.web.ui.useRecord.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.message.clipboard.ClipboardManager;
import com.brivanix.kuaiya.web.ui.message.model.DmMessage;
import com.brivanix.kuaiya.ws.base.prefs.PrefsUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.webshareSdk.WebShareSdk;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.server.event.MessageReceivedEvent;
import com.brivanix.kuaiya.ws.common.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 消息统计数据类
 */
public class MessageUseRecord {

    private static MessageUseRecord instance;
    /**
     * Stops the backfill after its first attempt in this process, even before the stored flag is
     * checked.
     */
    private boolean calculated; // 是否已经计算过数据
    private WeakReference<SharedPreferences> prefsRef;

    private final String prefName = "DmClipBoardPref";
    private final String keySendNum = "pref_key_num_send"; // 我发送的数量
    private final String keyReceivePcNum = "pref_key_num_receive_pc"; // 电脑发送给我的数量
    private final String keyReceivePhoneNum = "pref_key_num_receive_phone"; // 手机发送给我的数量
    private final String keyNewAddedNum = "pref_key_message_new_added_num"; // 新增消息数量
    private final String keyHasCalculated = "pref_key_has_calculate_message_num";

    /**
     * Set by registerListener in start; release uses it to drop every registration.
     */
    private EventBus observer;

    public MessageUseRecord() {
    }

    public static MessageUseRecord getInstance() {
        if (instance == null) {
            synchronized(MessageUseRecord.class) {
                if (instance == null) {
                    instance = new MessageUseRecord();
                }
            }
        }
        return instance;
    }


    public void start() {
        registerListener();
        countMessages();
    }


    public void countMessages() {
        countExistingMessages();
    }

    /**
     * Catches both Exception and Error, so release never throws to its caller.
     */
    public void release() {
        try {
            if (observer != null) {
                observer.unregisterAll();
            }
        } catch (Exception | Error e1) {
            e1.printStackTrace();
        }
    }


    private void registerListener() {
        observer = new EventBus();
        observer.register(MessageReceivedEvent.getTarget(), new MessageReceivedEvent.Listener() {
            @Override
            public void onReceived(final String bindWho) {
                // 4：手机发来的，3：电脑发来的
                int channel = ConnectionManager.getInstance().isPhoneMode() ? 4 : 3;
                MessageUseRecord.getInstance().addCount(channel, 1);
            }
        });
    }

    private SharedPreferences getPrefs() {
        if (prefsRef == null || prefsRef.get() == null) {
            // Unlike the file records, these preferences are opened through the WebShareSdk
            // application, not an activity context.
            SharedPreferences prefs = WebShareSdk.getInstance().getApplication().getSharedPreferences(prefName, Context.MODE_PRIVATE);
            prefsRef = new WeakReference<>(prefs);
        }
        return prefsRef.get();
    }

    /**
     * 计算当前消息体相关数量
     */
    private void countExistingMessages() {
        if (calculated) {
            return ;
        }
        // Set before the stored flag is read, so a later call in this process returns at once
        // without touching preferences.
        calculated = true;
        if (isCalculated()) {
            return ;
        }
        int send = 0;
        int receivePc = 0;
        int receivePhone = 0;
        List<DmMessage> msgList = ClipboardManager.getInstance().getMessages();
        // The checks run in order: sent first, then PC, then phone. A message that is none of
        // these is not counted.
        for (DmMessage message : msgList) {
            if (message.isSent()) {
                send++;
            } else if (message.isFromPc()) {
                receivePc++;
            } else if (message.isFromPhone()) {
                receivePhone++;
            }
        }
        // Zero totals are skipped because every addCount call raises the new-added counter, even
        // when the count is 0.
        if (send > 0) {
            addCount(2, send);
        }
        if (receivePc > 0) {
            addCount(3, receivePc);
        }
        if (receivePhone > 0) {
            addCount(4, receivePhone);
        }

        markCalculated();
    }

    private boolean isCalculated() {
        return getPrefs().getBoolean(keyHasCalculated, false);
    }

    private void markCalculated() {
        PrefsUtils.put(getPrefs(), keyHasCalculated, true);
    }

    /**
     * Only indexes 2 to 4 have keys, so the total covers exactly those three counters.
     */
    public int getTotalCount() {
        return 0 + getCount(2) + getCount(3) + getCount(4);
    }

    public int getCount(int sendType) {
        String key = getKey(sendType);
        return getPrefs().getInt(key, 0);
    }


    /**
     * Same read-add-write as the file records. For example, with 4 sent, addCount(2, 2) stores 6
     * and raises the new-added counter by one.
     */
    public void addCount(int sendType, int count) {
        String key = getKey(sendType);
        int num = getPrefs().getInt(key, 0);
        PrefsUtils.put(getPrefs(), key, num + count);

        // 增加消息数量
        incrementNewAdded();
    }

    /**
     * 新增数量加一
     */
    private void incrementNewAdded() {
        int num = getNewAddedCount();
        PrefsUtils.put(getPrefs(), keyNewAddedNum, num + 1);
    }

    public int getNewAddedCount() {
        return getPrefs().getInt(keyNewAddedNum, 0);
    }

    public void clearNewAdded() {
        PrefsUtils.put(getPrefs(), keyNewAddedNum, 0);
    }

    public int getColor(int key) {
        int id = 0;
        if (key == 2) { // 我发送的
            id = R.color.piechart_message_send;

        } else if (key == 3) { // 电脑发过来的
            id = R.color.piechart_message_receive_pc;

        } else if (key == 4) { // 手机发过来的
            id = R.color.piechart_message_receive_phone;
        }
        return ResourcesUtil.getColor(id);
    }


    /**
     * Index 2 is sent, 3 is from a PC and 4 is from a phone, matching getColor and the listener's
     * channel values.
     */
    private String getKey(int sendType) {
        String key = "";
        if (sendType == 2) { // 我发送的
            key = keySendNum;
        } else if (sendType == 3) { // 电脑发送消息过来的
            key = keyReceivePcNum;
        } else if (sendType == 4) { // 手机发送消息过来的
            key = keyReceivePhoneNum;
        }
        return key;
    }





}
