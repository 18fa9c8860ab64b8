/*
 * Builds a new map of reservation-related keys, each with an exportable ConfigValue default, which
 * DownloadExtraStore merges into its registry through putAll.
 */
package com.qihoo.download.base;

import java.util.HashMap;
import java.util.Map;


public class ReservationDefaults {
    public static Map getReservationDefaults(){
        Map reservationDefaults = new HashMap();
        // The only Boolean default; the rest are Strings or Integers, with no Long, in line with
        // ConfigValue's rule.
        reservationDefaults.put("ReservationInfoDownloadFromPush", new ConfigValue(false, true));
        reservationDefaults.put("ReservationInfoPushId", new ConfigValue("", true));
        reservationDefaults.put("ReservationInfoToid", new ConfigValue("", true));
        reservationDefaults.put("ReservationInfOption", new ConfigValue(2, true));
        reservationDefaults.put("ReservationInfoIsReserve", new ConfigValue(0, true));
        reservationDefaults.put("ReservationInfoIsCount", new ConfigValue(0, true));
        reservationDefaults.put("ReservationInfoIsZeroFlowShow", new ConfigValue(0, true));
        reservationDefaults.put("ReservationInfoMoreZeroflowUrl", new ConfigValue("", true));

        return reservationDefaults;
    }
}
