/*
 * Routes saves, reads, deletes and counts to one of the four level tables by number, so callers
 * deal with levels instead of the DAO's per-table methods. A single instance, created on first
 * use, holds the DAO of the shared database.
 */
package com.velvilor.a.store;

import android.content.Context;

import com.google.gson.Gson;
import com.velvilor.core.assertion.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 事件库仓储类
 * 统一去调用中间四个表的接口
 * 仓储类：统一对增删查过程的操作（四个表）
 * 存储传过来的事件体、查询事件体总数据条数、删除上传成功的事件
 */
public class EventRepository {
    // 事件
    private final EventDao dao;
    // 实例
    private static EventRepository instance;

    // 构建
    private EventRepository(Context context) {
        dao = EventDatabase.getInstance(context).eventDao();
    }

    // 获取仓储库实例
    public static EventRepository getInstance(Context context) {
        // The first call's context builds the database; later calls return the same instance and
        // ignore their context.
        if (instance == null) {
            instance = new EventRepository(context);
        }
        return instance;
    }

    /**
     * 按级别存储事件到对应的表
     * @param level 表的级别（1-4）
     * @param eventJson 事件体
     */
    public void saveEvent(int level, JSONObject eventJson) {
        // 存储第一级JSON字符串
        if (1 == level) {
            // 取出数据，按照字符串转化
            Table1Event saveEvent = new Gson().fromJson(eventJson.toString(), Table1Event.class);
            // 插入数据
            dao.insert(saveEvent);
            // 存储第二级JSON字符串
        } else if (2 == level) {
            // Gson fills the entity from JSON keys named id and eventMessage and ignores any other
            // keys. A level outside 1 to 4 falls through every branch and stores nothing.
            Table2Event saveEvent = new Gson().fromJson(eventJson.toString(), Table2Event.class);
            dao.insert(saveEvent);
            // 存储第三级JSON字符串
        } else if (3 == level) {
            Table3Event saveEvent = new Gson().fromJson(eventJson.toString(), Table3Event.class);
            dao.insert(saveEvent);
            // 存储第四级JSON字符串
        } else if (4 == level) {
            Table4Event saveEvent = new Gson().fromJson(eventJson.toString(), Table4Event.class);
            dao.insert(saveEvent);
        }
    }

    /**
     * 查询数据
     * 从第一条数据读取n条数据并封装在事件体列表
     * @param count 读取条数
     * @param tableKind 表的编号（"1"-"4"）
     */
    public List<EventBase> queryEvents(int count, String tableKind) {
        // An unknown tableKind returns this empty list rather than null; a known one returns at
        // most count rows from the DAO.
        List<EventBase> restoredEvents = new ArrayList<>();
        if ("1".equals(tableKind)) {
            restoredEvents = dao.queryTable1Events(count);
        } else if ("2".equals(tableKind)) {
            restoredEvents = dao.queryTable2Events(count);
        } else if ("3".equals(tableKind)) {
            restoredEvents = dao.queryTable3Events(count);
        } else if ("4".equals(tableKind)) {
            restoredEvents = dao.queryTable4Events(count);
        }
        return restoredEvents;
    }

    /**
     * 删除目标表中id不大于last_id的事件记录
     * @return 表的剩余条数
     */
    public int deleteEventsUpTo(int last_id, int table_kind) {
        // Stays 0 for an unknown table_kind, and countRemaining then returns -1.
        int deletedIds = 0;
        if (1 == table_kind) {
            deletedIds = dao.deleteTable1UpTo(last_id);
        } else if (2 == table_kind) {
            deletedIds = dao.deleteTable2UpTo(last_id);
        } else if (3 == table_kind) {
            deletedIds = dao.deleteTable3UpTo(last_id);
        } else if (4 == table_kind) {
            deletedIds = dao.deleteTable4UpTo(last_id);
        }
        // The deleted count is the row count Room reports for the DELETE statement.
        Logger2.debug("TRACK", "当前操作表：table" + table_kind + "删除数据：" + deletedIds + "条（lastId=" + last_id + ")" + "---" + "剩余条数：" + countRemaining(table_kind));
        // Returns the rows left after the delete; for example, 120 rows with ids 1 to 120 and
        // last_id 100 leaves 20.
        return countRemaining(table_kind);
    }


    /**
     * 查询表的剩余数量，未知的表返回-1
     */
    public int countRemaining(int tableKind) {
        // -1 marks a table number outside 1 to 4, distinct from an empty table's 0.
        int remaining = -1;
        if (1 == tableKind) {
            remaining = dao.countTable1Events();
        } else if (2 == tableKind) {
            remaining = dao.countTable2Events();
        } else if (3 == tableKind) {
            remaining = dao.countTable3Events();
        } else if (4 == tableKind) {
            remaining = dao.countTable4Events();
        }
        return remaining;
    }
}
