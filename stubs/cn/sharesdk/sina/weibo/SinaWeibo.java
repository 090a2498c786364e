/*
 * Stand-in for ShareSDK's SinaWeibo platform, written for this app: only its NAME, which OnekeyShare
 * takes as the platform to share to.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
