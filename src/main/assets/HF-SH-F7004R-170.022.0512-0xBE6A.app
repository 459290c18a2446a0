Placeholder for the HackFly flight-controller firmware HF-SH-F7004R-170.022.0512-0xBE6A.app
(module HF-SH-F7004R, version 170.022.0512). Not a firmware image; the upgrade
sends it to the drone in 64-byte pages.
