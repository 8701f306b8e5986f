/*
 * Stand-in for libmegjb.so, the billing SDK's native library (not available).
 * CmgameApplication only loads it; nothing in it is called, so it is empty.
 */
