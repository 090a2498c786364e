package com.aliyun.demo.crop.media;

/**
 * 缓存图片获取完成事件
 */
public class CacheEvent {
}
