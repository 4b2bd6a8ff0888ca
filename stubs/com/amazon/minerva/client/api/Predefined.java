package com.amazon.minerva.client.api;

/** Stand-in for the metrics service's predefined event fields, which the device would fill in. */
public enum Predefined {
    PLATFORM, DEVICE_TYPE, DEVICE_LANGUAGE, COUNTRY_OF_RESIDENCE, CUSTOMER_ID, OTA_GROUP_NAME,
    SOFTWARE_VERSION, BUILD_TYPE, DEVICE_ID, MODEL, HARDWARE, MARKETPLACE_ID, TIME_ZONE
}
