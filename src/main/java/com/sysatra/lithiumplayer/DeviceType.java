/*
 * Device form factors, phone or tablet, plus UNDEF.
 */
package com.sysatra.lithiumplayer;

/**
 * Device type.
 */
public enum DeviceType {
    UNDEF,
    PHONE,
    TABLET
}
