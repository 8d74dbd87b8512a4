package com.velvilor.a.store;

import android.arch.persistence.room.Entity;

//定义事件到本地库一一对应的表1

/**
 * 事件一级
 */
@Entity(tableName = "events_1")
public class Table1Event extends EventBase {
}
