package com.qx.wuji.apps.event.dispatcher;

/** Dispatches events to the pages of a frame. */
public class EventDispatcher {
}
