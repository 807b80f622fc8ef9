/*
 * Reads SIM details through the TelephonyManager of the App instance, turning failures into an
 * empty IMSI or a false operator match.
 */
package com.melnodex.base.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.melnodex.child.story.App;

public class DeviceInfo {
    /** Mobile operators by the MCC+MNC codes of their SIMs. */
    public enum Operator {
        CMCC("46000", "46002", "46004", "46007", "46008"),
        CUCC("46001", "46006", "46009"),
        CTCC("46003", "46005", "46011");

        /**
         * Compared verbatim with the SIM operator code, so a code that appears in no list matches
         * no constant.
         */
        final String[] codes;

        Operator(String... codes) {
            this.codes = codes;
        }
    }

    private DeviceInfo() {
    }

    private static TelephonyManager tm() {
        return (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The SIM's IMSI, or "" when unreadable (no SIM or no permission). */
    public static String getImsi() {
        try {
            String imsi = tm().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isOperator(Operator op) {
        String code;
        // Any exception, a null code and a code absent from op's list all give false; e.g. "46001"
        // is true only for CUCC.
        try {
            code = tm().getSimOperator();
        } catch (Exception e) {
            return false;
        }
        if (code == null) {
            return false;
        }
        for (String c : op.codes) {
            if (c.equals(code)) {
                return true;
            }
        }
        return false;
    }
}
