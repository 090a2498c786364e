package com.dormenix.kgteacher.event;

/**
 * SaveOkEvent
 * <p>
 * 保存发表班级圈结果
 */

public class SaveOkEvent {
}
