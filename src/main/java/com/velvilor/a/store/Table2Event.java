package com.velvilor.a.store;

import android.arch.persistence.room.Entity;

//定义事件到本地库一一对应的表2

/**
 * 事件二级
 */
@Entity(tableName = "events_2")
public class Table2Event extends EventBase {
}
