package com.dormenix.kgteacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Options for opening a new page, parsed from the newWindow bridge data or built in code. It is
 * passed between activities as a Serializable extra.
 */
public class NewWindowInfo implements Serializable {
    /**
     * Either a full http(s) address or a route name inside the bundled web app.
     */
    private String url;
    private String title;
    private boolean pullDown;
    /**
     * 1 turns on scroll-to-head on the title; any other value leaves it off.
     */
    private int scrollToHead;
    /**
     * Empty hides the head picture, "default" shows the bundled one, anything else is an image
     * address.
     */
    private String headPic;
    /**
     * 1 hands back presses to the page; any other value closes the screen as usual.
     */
    private int registerBack;
    /**
     * Title-bar buttons. Null until set, and only the first two entries are used.
     */
    private List<ToolsWay> toolsWay;
    /**
     * Only checked for null: any value at all, even "false" or "0", opens the video page.
     */
    private String hasVideo;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isPullDown() {
        return pullDown;
    }

    public void setPullDown(boolean pullDown) {
        this.pullDown = pullDown;
    }

    public int getScrollToHead() {
        return scrollToHead;
    }

    public void setScrollToHead(int scrollToHead) {
        this.scrollToHead = scrollToHead;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public int getRegisterBack() {
        return registerBack;
    }

    public void setRegisterBack(int registerBack) {
        this.registerBack = registerBack;
    }

    public List<ToolsWay> getToolsWay() {
        return toolsWay;
    }

    public void setToolsWay(List<ToolsWay> toolsWay) {
        this.toolsWay = toolsWay;
    }

    public String getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(String hasVideo) {
        this.hasVideo = hasVideo;
    }

    /**
     * One title-bar button. type 1 is an icon named by text; other types show text as a label.
     * func is the page handler called on click.
     */
    public static class ToolsWay implements Serializable {
        private int type;
        private String text;
        private String func;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getFunc() {
            return func;
        }

        public void setFunc(String func) {
            this.func = func;
        }
    }
}
