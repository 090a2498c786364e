/*
 * Stand-in for ShareSDK's QQ platform, written for this app: only its NAME, which OnekeyShare
 * takes as the platform to share to.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
