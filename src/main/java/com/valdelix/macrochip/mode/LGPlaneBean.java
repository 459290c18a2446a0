package com.valdelix.macrochip.mode;

/**
 * The LAN_GUANG 0x8B status, with LGPlaneHyBean's fields. Unlike LGPlaneHyBean, the decoder
 * (LGDataUtils.convertGetPlaneInfo) leaves the three attitude angles in whole degrees (yaw
 * 0 to 359) and BatVal as the battery percent 0 to 100, which is how ControlLgActivity reads them.
 */
public class LGPlaneBean extends LGPlaneHyBean {

    @Override
    public String toString() {
        return "LGPlaneBean" + super.toString().substring("LGPlaneHyBean".length());
    }
}
