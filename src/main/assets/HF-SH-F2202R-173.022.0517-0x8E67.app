Placeholder for the HackFly flight-controller firmware HF-SH-F2202R-173.022.0517-0x8E67.app
(module HF-SH-F2202R, version 173.022.0517). Not a firmware image; the upgrade
sends it to the drone in 64-byte pages.
