/*
 * Stateless display helpers that turn call state, network security, byte counts, IP integers,
 * theme attributes and bitmaps into labels or colors. Many of the labels are resolved from
 * StringIds.
 */
package app.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;

import app.call.CallManagerApi;

import app.call2.CallStatus;

import app.common.StringIds;

import app.devices2.DeviceInfo;

import app.peer.PeerStore;

import app.wifi.KeyManagement;

import app.wifi.SecurityType;

import androidx.palette.graphics.Palette;

public abstract class DisplayUtils {
    public static int getThemeColor(int attr, Context context) {
        // Resolves the attribute in the current theme. getColor falls back to 0 when the attribute
        // is unset, and the TypedArray is recycled before returning.
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int color = obtainStyledAttributes.getColor(0, 0);
        obtainStyledAttributes.recycle();
        return color;
    }

    public static int getTalkStateLabel(CallManagerApi callManagerApi, PeerStore peerStore, DeviceInfo deviceInfo) {
        // Call state outranks presence: a peer in a call or a request shows that state even if
        // peerStore has no user for it.
        return getStatusLabel(peerStore.hasUser(deviceInfo), callManagerApi.findRecord(deviceInfo));
    }

    public static int getStatusLabel(boolean hasUser, CallStatus callStatus) {
        if (callStatus == CallStatus.Talking) {
            return StringIds.statusTalking;
        }
        if (callStatus == CallStatus.InRequest) {
            return StringIds.statusIncomingRequest;
        }
        if (callStatus == CallStatus.OutRequest) {
            return StringIds.statusOutgoingRequest;
        }
        if (hasUser) {
            return StringIds.statusAvailable;
        }
        return StringIds.statusUnavailable;
    }

    /**
     * Thresholds are powers of 1024. A value under 1024 bytes prints the raw count; otherwise it
     * is scaled to KB, MB or GB, with precision that falls as the scaled value grows.
     */
    public static String formatFileSize(long bytes, Context context) {
        String sizeText;
        String unit;
        double divisor;
        if (bytes < 1024) {
            sizeText = "" + bytes;
            unit = context.getText(StringIds.unitBytes).toString();
        } else {
            if (bytes < 1048576) {
                unit = context.getText(StringIds.unitKilobytes).toString();
                divisor = 1024.0d;
            } else if (bytes < 1073741824) {
                unit = context.getText(StringIds.unitMegabytes).toString();
                divisor = 1048576.0d;
            } else {
                unit = context.getText(StringIds.unitGigabytes).toString();
                divisor = 1.073741824E9d;
            }
            double scaled = ((double) bytes) / divisor;
            long floor = (long) Math.floor(scaled);
            // Examples: 1536 bytes scales to 1.5, tenths 15, giving "1.5 KB". 20000 bytes scales
            // to 19.53125, hundredths 1953, giving "19.53 KB". 150000 bytes scales to 146.48 and
            // prints "146 KB".
            if (scaled < 10.0d) {
                // one decimal place, rounded on the whole value
                long tenths = Math.round(10.0d * scaled);
                // Rounding can carry into the whole part: 10200 bytes is 9.96 KB, tenths 100,
                // printed "10.0 KB".
                sizeText = (tenths / 10) + "." + (tenths % 10);
            } else if (scaled < 100.0d) {
                // two decimal places, fraction padded with a leading zero
                long hundredths = Math.round(100.0d * scaled);
                long fraction = hundredths % 100;
                sizeText = (hundredths / 100) + "." + (fraction < 10 ? "0" : "") + fraction;
            } else {
                sizeText = floor + "";
            }
        }
        return sizeText + " " + unit;
    }

    /**
     * Tries the vibrant, light vibrant, dark vibrant and muted swatches in that order; light and
     * dark muted are tried only when includeMuted is true. Returns null for a null bitmap or when
     * none of the tried swatches exists. Palette generation runs synchronously on the calling
     * thread.
     */
    public static Palette.Swatch extractSwatch(Bitmap bitmap, boolean includeMuted) {
        if (bitmap == null) {
            return null;
        }
        Palette palette = Palette.from(bitmap).generate();
        Palette.Swatch swatch = palette.getVibrantSwatch();
        if (swatch == null) {
            swatch = palette.getLightVibrantSwatch();
        }
        if (swatch == null) {
            swatch = palette.getDarkVibrantSwatch();
        }
        if (swatch == null) {
            swatch = palette.getMutedSwatch();
        }
        if (swatch != null || !includeMuted) {
            return swatch;
        }
        swatch = palette.getLightMutedSwatch();
        return swatch == null ? palette.getDarkMutedSwatch() : swatch;
    }

    /**
     * Returns an empty string for a null context or an unrecognized security type. PSK labels
     * depend on keyManagement, and the mixed and unknown cases are fixed strings rather than
     * resources.
     */
    public static String getSecurityLabel(Context context, SecurityType securityType, KeyManagement keyManagement) {
        if (context == null) {
            return "";
        }
        if (securityType == SecurityType.NONE) {
            return context.getString(StringIds.securityOpen);
        }
        if (securityType == SecurityType.WEP) {
            return context.getString(StringIds.securityWep);
        }
        if (securityType == SecurityType.PSK) {
            if (keyManagement == KeyManagement.WPA) {
                return context.getString(StringIds.securityWpaPsk);
            }
            if (keyManagement == KeyManagement.WPA2) {
                return context.getString(StringIds.securityWpa2Psk);
            }
            if (keyManagement == KeyManagement.WPA_WPA2) {
                return "WPA/WPA2-PSK";
            }
            return "PSK";
        } else if (securityType == SecurityType.EAP) {
            return "EAP";
        } else {
            return "";
        }
    }

    public static String formatIpAddress(int ip) {
        return (ip >> 24 & 255) + "." + (ip >> 16 & 255) + "." + (ip >> 8 & 255) + "." + (ip & 255);
    }
}
