Placeholder for the HackFly flight-controller firmware HF-SH-F5002R-244.022.0610-0xFE8E.app
(module HF-SH-F5002R, version 244.022.0610). Not a firmware image; the upgrade
sends it to the drone in 64-byte pages.
