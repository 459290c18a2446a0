/*
 * Holds tip settings such as the audio flag; control returns the error code it is given unchanged,
 * and setPlayAudio only stores the flag.
 */
package com.sj.baselibrary.utils;

import com.valdelix.baselibrary.utils.AppUtils;

/**
 * <Pre>
 * Description:
 *  提示控制
 * </p>
 */
public class TipControlUtils {

    /** 播放音频 */
    private boolean playAudio = true;

    private boolean isLanding = false;
    private final boolean isChinese = AppUtils.isChinese();
    private boolean show08 = true;
    private boolean show00 = true;
    private boolean show03 = true;
    private boolean show22 = true;
    private boolean show12 = true;
    private boolean show31 = true;
    private boolean show36 = true;
    private boolean show39 = true;
    private boolean show05 = true;
    private boolean show30 = true;

    public void setPlayAudio(boolean playAudio) {
        this.playAudio = playAudio;
    }

    /**
     * Returns errorCode exactly as passed, null included.
     */
    public String control(String errorCode) {
        return errorCode;
    }
}
