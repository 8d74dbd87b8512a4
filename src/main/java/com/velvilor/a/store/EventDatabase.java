/*
 * Builds one shared Room database file, Events.db, holding the four level tables, and hands out
 * its DAO.
 */
package com.velvilor.a.store;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

//数据库实例对象

/**
 * 事件数据库
 * 声明使用数据库和它包含的实体（一对一数据表）和模式版本
 * 暴露出 Data Access Objects 抽象的或者实体的 Typed DAO 的 abstract getter。
 * 数据库其实就是Sqlite,所以需要先声明A-Entity,再声明B-DAO操作A,最后声明C-Database封装DAO
 */
@Database(entities = {Table1Event.class, Table2Event.class, Table3Event.class, Table4Event.class},
        version = 1, exportSchema = false)
public abstract class EventDatabase extends RoomDatabase {
    // 存储库实例
    private static volatile EventDatabase instance;
    // 定义获取存储库实例
    public static EventDatabase getInstance(Context context) {
        // Double-checked locking on the volatile field: the unlocked check skips the lock once the
        // database is built, and the locked check stops two threads from both building it. The
        // first caller's context is the one passed to the builder.
        if (instance == null) {
            synchronized (EventDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context);
                }
            }
        }
        return instance;
    }
    // 构建存储库
    private static EventDatabase buildDatabase(final Context context) {
        return Room.databaseBuilder(context, EventDatabase.class, "Events.db")
                .build();
    }

    // 封装DAO接口
    abstract public EventDao eventDao();
}
