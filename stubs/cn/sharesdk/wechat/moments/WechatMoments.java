/*
 * Stand-in for ShareSDK's WechatMoments platform, written for this app: only its NAME, which OnekeyShare
 * takes as the platform to share to.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
