package com.valdelix.macrochip.mode;

/**
 * The HackFly control bean: every field of LGControlLgNewBean plus VisionFollow. It goes out as
 * the 13-byte 0x01 payload (LGDataUtils.convertHyControl).
 */
public class LGControlHyBean extends LGControlLgNewBean {
    public int VisionFollow; // 视觉跟随 U8
}
