/*
 * Stand-in for ShareSDK's QZone platform, written for this app: only its NAME, which OnekeyShare
 * takes as the platform to share to.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
