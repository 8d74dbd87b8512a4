package com.velvilor.a.store;

import android.arch.persistence.room.Entity;

//定义事件到本地库一一对应的表3

/**
 * 事件三级
 */
@Entity(tableName = "events_3")
public class Table3Event extends EventBase {
}
