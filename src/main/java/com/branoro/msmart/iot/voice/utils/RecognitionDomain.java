/*
 * Constant strings naming recognition domains, plus the data type names in DataType. DataType is a
 * non-static inner class that only holds compile-time constants, so they can be read without any
 * instance.
 */
package com.branoro.msmart.iot.voice.utils;

public final class RecognitionDomain {

    public final class DataType {
        public static final String DATA_TYPE_HTML5 = "html5";
        public static final String DATA_TYPE_TEXT = "text";
    }

    public static final String HOUSE_DEVICE_CONTROL = "house.device.control";
    public static final String HOUSE_DEVICE_QUERY = "house.device.query";
    public static final String HOUSE_SCENE_MODE = "house.scene.mode";
    public static final String COMMON = "common";
    public static final String MUSIC_COMMAND = "music.command";

}
