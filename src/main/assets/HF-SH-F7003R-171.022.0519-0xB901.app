Placeholder for the HackFly flight-controller firmware HF-SH-F7003R-171.022.0519-0xB901.app
(module HF-SH-F7003R, version 171.022.0519). Not a firmware image; the upgrade
sends it to the drone in 64-byte pages.
