/*
 * Declares the Room queries for the four level tables, with one method per table for insert,
 * bounded read, delete up to an id, and row count, so callers pick the table by picking the
 * method.
 */
package com.velvilor.a.store;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * 事件本地库-数据访问对象
 * 对四个表分别封装不同的增、删、查的功能
 */
@Dao
public interface EventDao {
    // 对四个表的插入进行封装
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Table1Event... events);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Table2Event... events);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Table3Event... events);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Table4Event... events);

    // 取最早的n条事件
    @Query("SELECT * FROM events_1 limit :count")
    List<EventBase> queryTable1Events(int count);

    @Query("SELECT * FROM events_2 limit :count")
    List<EventBase> queryTable2Events(int count);

    @Query("SELECT * FROM events_3 limit :count")
    List<EventBase> queryTable3Events(int count);

    @Query("SELECT * FROM events_4 limit :count")
    List<EventBase> queryTable4Events(int count);

    // 删除指定 前n条事件 记录
    @Query("DELETE FROM events_1 WHERE id <= :last_id")
    int deleteTable1UpTo(int last_id);

    /**
     * Returns the number of rows removed, covering every row with id at or below last_id; for
     * example, last_id 20 drops whichever of ids 1 to 20 still exist.
     */
    @Query("DELETE FROM events_2 WHERE id <= :last_id")
    int deleteTable2UpTo(int last_id);

    @Query("DELETE FROM events_3 WHERE id <= :last_id")
    int deleteTable3UpTo(int last_id);

    @Query("DELETE FROM events_4 WHERE id <= :last_id")
    int deleteTable4UpTo(int last_id);

    // 总条数
    @Query("SELECT COUNT(id) FROM events_1")
    int countTable1Events();

    @Query("SELECT COUNT(id) FROM events_2")
    int countTable2Events();

    @Query("SELECT COUNT(id) FROM events_3")
    int countTable3Events();

    @Query("SELECT COUNT(id) FROM events_4")
    int countTable4Events();

}
