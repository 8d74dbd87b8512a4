package com.velvilor.a.store;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.PrimaryKey;

/**
 * 事件基类：由这个类派生四个表
 */
public class EventBase {
    // 事件对应的表的唯一递增主键
    @PrimaryKey(autoGenerate = true)
    private int id;

    // 事件体内容（String）
    @ColumnInfo(name = "eventMessage")
    private String eventMessage;

    /**
     * Zero until the database assigns the key on insert. deleteEventsUpTo takes a batch's largest
     * id.
     */
    public int getId() {
        return id;
    }

    public String getEventMessage() {
        return eventMessage;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEventMessage(String eventMessage) {
        this.eventMessage = eventMessage;
    }
}
