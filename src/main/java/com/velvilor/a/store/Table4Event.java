package com.velvilor.a.store;

import android.arch.persistence.room.Entity;

//定义事件到本地库一一对应的表4

/**
 * 事件四级
 */
@Entity(tableName = "events_4")
public class Table4Event extends EventBase {
}
