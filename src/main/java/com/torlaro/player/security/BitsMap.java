/*
 * Maps Android API levels 21 to 52 to one fixed byte each, and formats the byte for a requested
 * level as text. The table is built once when the class loads and wrapped as unmodifiable, so any
 * later put throws UnsupportedOperationException.
 */
package com.torlaro.player.security;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BitsMap {

    /**
     * Equals the lowest key in the table.
     */
    private static final int START_API_LEVEL = 21;

    private static final Map<Integer, Byte> BIT_MAP = createMap();

    private static Map<Integer, Byte> createMap() {
        Map<Integer, Byte> map = new HashMap<>();
        map.put(21, (byte) 2);
        map.put(22, (byte) 10);
        map.put(23, (byte) 18);
        map.put(24, (byte) 26);
        map.put(25, (byte) 34);
        map.put(26, (byte) 42);
        map.put(27, (byte) 50);
        map.put(28, (byte) 58);
        map.put(29, (byte) 66);
        map.put(30, (byte) 74);
        map.put(31, (byte) 82);
        map.put(32, (byte) 90);
        map.put(33, (byte) 98);
        map.put(34, (byte) 106);
        map.put(35, (byte) 114);
        map.put(36, (byte) 122);
        // Values above 127 wrap when cast to byte, so (byte) 130 is stored as -126 and (byte) 255
        // as -1.
        map.put(37, (byte) 130);
        map.put(38, (byte) 138);
        map.put(39, (byte) 146);
        map.put(40, (byte) 154);
        map.put(41, (byte) 162);
        map.put(42, (byte) 170);
        map.put(43, (byte) 178);
        map.put(44, (byte) 186);
        map.put(45, (byte) 194);
        map.put(46, (byte) 202);
        map.put(47, (byte) 210);
        map.put(48, (byte) 218);
        map.put(49, (byte) 226);
        map.put(50, (byte) 234);
        map.put(51, (byte) 242);
        map.put(52, (byte) 255);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Looks the level up in the map and passes the boxed byte to String.format. A level outside 21
     * to 52 finds no entry, so null is passed as the argument.
     */
    public static String bitsLevelAPI(int levelAPI){
        return String.format("", BIT_MAP.get(levelAPI));
    }
}
