package com.dormenix.kgteacher.event;

/**
 * ReceivePushEvent
 * <p>
 * 收到推送消息
 * <p>
 * Carries no data; subscribers forward it to the page as "pushMessage" and show the red point.
 */

public class ReceivePushEvent {
}
