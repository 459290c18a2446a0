package com.sj.baselibrary.model;

/**
 * The flight controller's protocol, known from the frames it sends.
 */
public enum ProtocolEnum {
    SJ, LAN_GUANG, HACK_FLY
}
