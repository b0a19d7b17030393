/*
 * Gathers device facts for requests and derives a per-device identifier. getDeviceInfo builds a
 * DeviceModel from the maker and model, the OS release with its SDK level, the platform name and a
 * fixed APK version. generateUniqueIdentifier chooses its source by hardware. Devices that report
 * telephony use the Widevine DRM device-unique ID, and the others use a network interface's
 * hardware address. Either way the raw bytes are formatted and passed through
 * CryptoService.computeTorlaroSerial, so only the derived serial is returned.
 */
package com.torlaro.player.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.os.Build;

import com.google.android.exoplayer2.C;
import com.torlaro.player.remote.request.Audit;
import com.torlaro.player.remote.request.DeviceModel;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceInformation {

    static Map<String, NetworkInterface> mapInterface;

    private DeviceInformation() {
    }

    public static DeviceModel getDeviceInfo() {
        // Maker and model are joined with no separator, for example maker "M" and model "X1" give
        // "MX1". The OS field has the form release(sdk).
        String model = Build.MANUFACTURER + Build.MODEL;
        String osVersion = Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
        Audit audit = new Audit("1.0.9");
        return new DeviceModel(model, osVersion, "android", audit);
    }

    /**
     * Returns null if the chosen source fails: any exception inside getDeviceIMEI, or a
     * SocketException from getDeviceAddress, which is printed and swallowed here. Devices without
     * telephony never reach the DRM path.
     */
    public static String generateUniqueIdentifier(Context context) {
        if (context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return getDeviceIMEI();
        }

        String serialNumber = null;
        try {
            serialNumber = getDeviceAddress();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return serialNumber;
    }

    /**
     * Same derivation as getDeviceIMEI, but try-with-resources closes the MediaDrm even when the
     * property read throws.
     */
    private static String getWideVineUuid() {
        try {

            byte[] widevineId;
            try (MediaDrm wvDrm = new MediaDrm(C.WIDEVINE_UUID)) {
                widevineId = wvDrm.getPropertyByteArray("deviceUniqueId");
            }
            return CryptoService.computeTorlaroSerial(convertFormatBytesToString(widevineId));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any exception, whether from opening the DRM session, reading the property or hashing, turns
     * into a null result.
     */
    private static String getDeviceIMEI() {
        try {
            byte[] widevineId;
            MediaDrm wvDrm = new MediaDrm(C.WIDEVINE_UUID);
            widevineId = wvDrm.getPropertyByteArray("deviceUniqueId");
            wvDrm.release();

            return CryptoService.computeTorlaroSerial(convertFormatBytesToString(widevineId));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps only the interfaces whose name matches one of two entries, ignoring case, and prefers
     * the other entry over "wlan0". If the chosen interface has no hardware address, the result is
     * an empty string. If neither name is present, the result is null. Otherwise the address bytes
     * are hashed into a serial.
     */
    public static String getDeviceAddress() throws SocketException {

        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        Map<String, NetworkInterface> macInterfaces = new HashMap<>();

        for (NetworkInterface networkInterface : interfaces) {
            if (networkInterface.getName().equalsIgnoreCase("wlan0") || networkInterface.getName().equalsIgnoreCase("")) {
                macInterfaces.put(networkInterface.getName(), networkInterface);
            }

        }

        NetworkInterface macNetworkInterface;
        if (macInterfaces.containsKey("")) {
            macNetworkInterface = macInterfaces.get("");
        } else {
            macNetworkInterface = macInterfaces.get("wlan0");
        }

        if (macNetworkInterface != null) {
            byte[] hardwareAddress = macNetworkInterface.getHardwareAddress();
            if (hardwareAddress == null) return "";
            return CryptoService.computeTorlaroSerial(convertFormatBytesToString(hardwareAddress));
        }

        return null;
    }

    /**
     * Appends the formatted text of each byte, then drops the final character if anything was
     * appended. An empty array gives an empty string.
     */
    private static String convertFormatBytesToString(byte[] hardwareAddress) {

        StringBuilder stringBuilder = new StringBuilder();

        for (byte b : hardwareAddress) {
            stringBuilder.append(String.format("", b));
        }

        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        return stringBuilder.toString();
    }
}
