/*
 * Plain holder for the fields DeviceInfoProvider collects, each starting as an empty string. toMap
 * copies them into a new HashMap under fixed keys; languageDevice keeps its camel-case field name
 * as its key while the others use snake-case or plain names.
 */
package com.dalneLio.dating.core.security;

import java.util.HashMap;
import java.util.Map;

public class SecurityPayload {
    public String androidIdHash    = "";
    public String fingerprintHash  = "";
    public String deviceInfoHash   = "";
    public String manufacturer     = "";
    public String model            = "";
    public String screen           = "";
    public String languageDevice   = "";
    public String timeZone         = "";

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("android_id",    androidIdHash);
        map.put("fingerprint",   fingerprintHash);
        map.put("device_info",   deviceInfoHash);
        map.put("manufacturer",  manufacturer);
        map.put("model",         model);
        map.put("screen",        screen);
        map.put("languageDevice",languageDevice);
        map.put("time_zone",     timeZone);
        return map;
    }
}
