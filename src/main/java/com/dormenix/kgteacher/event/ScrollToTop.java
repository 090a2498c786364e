package com.dormenix.kgteacher.event;

/**
 * ScrollToTop
 * <p>
 * 滚动至顶部
 */

public class ScrollToTop {
}
