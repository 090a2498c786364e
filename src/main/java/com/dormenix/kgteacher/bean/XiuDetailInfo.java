package com.dormenix.kgteacher.bean;

/**
 * Blog detail response. The code reads only resCode and resMsg, so no data fields are mapped
 * here; any resData in the payload is ignored.
 */
public class XiuDetailInfo extends ResBaseInfo {
}
