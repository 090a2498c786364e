/*
 * Stand-in for ShareSDK's Wechat platform, written for this app: only its NAME, which OnekeyShare
 * takes as the platform to share to.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
