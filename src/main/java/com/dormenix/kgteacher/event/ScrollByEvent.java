package com.dormenix.kgteacher.event;

/**
 * ScrollByEvent
 * <p>
 * 切换至首页fragment或者Fragment4KJ的处理
 */

public class ScrollByEvent {
}
