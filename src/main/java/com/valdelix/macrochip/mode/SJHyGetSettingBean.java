package com.valdelix.macrochip.mode;

/**
 * The HackFly 0x9A identity and limits: HyABBean under the name AnalysisUtils uses.
 */
public class SJHyGetSettingBean extends HyABBean {
}
