/*
 * Holds one event recording rule and tests whether a page, event and widget triple matches it,
 * with "*" in the rule's eventId or widgetId matching any value.
 */
package com.velvilor.a.rule;

import android.text.TextUtils;

/**
 * 事件记录规则类
 */
public class EventRule {
    public String pageId;
    public String widgetId;
    public String eventId;
    public int uploadLevel;

    public EventRule(String pageId, String eventId, String widgetId, int uploadLevel) {
        this.pageId = pageId;
        this.widgetId = widgetId;
        this.eventId = eventId;
        this.uploadLevel = uploadLevel;
    }

    /**
     * Ids compare case-insensitively, and an empty rule pageId never matches. For example, rule
     * ("Home", "*", "btnA") matches ("home", "ControlClick", "BTNA") but not ("home",
     * "ControlClick", "btnB").
     */
    public boolean matches(String pageId, String eventId, String widgetId) {
        return !TextUtils.isEmpty(this.pageId) && this.pageId.equalsIgnoreCase(pageId)
                && (isEventIdWildcard() || (!TextUtils.isEmpty(this.eventId) && this.eventId.equalsIgnoreCase(eventId)))
                && (isWidgetIdWildcard() || (!TextUtils.isEmpty(this.widgetId) && this.widgetId.equalsIgnoreCase(widgetId)));
    }

    private boolean isEventIdWildcard() {
        return "*".equalsIgnoreCase(eventId);
    }

    private boolean isWidgetIdWildcard() {
        return "*".equalsIgnoreCase(widgetId);
    }
}
