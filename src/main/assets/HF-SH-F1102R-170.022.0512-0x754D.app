Placeholder for the HackFly flight-controller firmware HF-SH-F1102R-170.022.0512-0x754D.app
(module HF-SH-F1102R, version 170.022.0512). Not a firmware image; the upgrade
sends it to the drone in 64-byte pages.
