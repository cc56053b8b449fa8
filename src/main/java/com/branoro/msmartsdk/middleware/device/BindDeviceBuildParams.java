package com.branoro.msmartsdk.middleware.device;

/**
 * Bind device request params
 *
 */
public class BindDeviceBuildParams {
    public static final int CHECK_SERVER_PORT = 28870;

    public static final int CHECK_SERVER_RETRY = 3;
    public static final int CHECK_SERVER_TIME_OUT = 3000;

    public static final String MIDEA_AP_PASSWORD = "12345678";

    /**
     * Seconds times 1000: a 15 s scan, and 30 s each for enabling Wi-Fi and for connecting to the
     * AP.
     */
    public static final int SCAN_WIFI_TIME_OUT = 15 * 1000;
    public static final int ENABLE_WIFI_TIME_OUT = 30 * 1000;
    public static final int CONNECT_AP_TIME_OUT = 30 * 1000;

    public static final int FIND_AP_RETRY_TIMES = 5;
    public static final int CONNECT_AP_RETRY = 2;
    public static final int CONFIGURE_RETRY_TIMES = 3;

    public static final int DEFAULT_SCAN_INTERNAL = 5000;

    public static final int WRITE_DEVICE_ID_TIMEOUT = 5 * 1000;

    /**
     * Http request timeout
     */
    public static final int HTTP_CONNECT_TIME_OUT = 3 * 1000;

    /**
     * Http response timeout
     */
    public static final int HTTP_RESPONSE_TIME_OUT = 10 * 1000;

    /**
     * Http retry
     */
    public static final int HTTP_RETRY_TIMES = 3;

    /**
     * HTTP response format :Extensible Markup Language
     */
    public static final String HTTP_RESPONSE_FORMAT_XML = "1";

    /**
     * HTTP response format :JavaScript Object Notation
     */
    public static final String HTTP_RESPONSE_FORMAT_JSON = "2";

    /**
     * Milliseconds per second; the timeouts in this class are in milliseconds, e.g. 5 * SECOND =
     * 5000.
     */
    private static final int SECOND = 1000;

    /**
     * Input gateWay configure timeout
     */
    public static final int WRITE_WIFI_CONFIGURE_TIMEOUT = 5 * SECOND;

    /**
     * Timeout for switching the socket from AP to STA mode
     */
    public static final int SWIFT_AP_TO_STA_TIMEOUT = 5 * SECOND;

    /**
     * After send get information command; continue get information from
     * gateway;until get response from gateway
     */
    public static final int GET_AO_INFORMATION_TIMEOUT = 5 * SECOND;

    /**
     * connect to iot server from device
     */
    public static final int SEND_MSC_IDENTIFICATION = 5 * SECOND;

    /**
     * Broadcast interval and count for getting appliance base information
     */
    public static final int BROADCAST_GET_BASE_INFORMATION_INTERVAL = 2 * SECOND;
    /**
     * Five broadcasts at the 2-second interval span about 10 seconds.
     */
    public static final int BROADCAST_GET_BASE_INFORMATION_TIMES = 5;

    /**
     * Broadcast interval and count for finding the appliance in the router
     */
    public static final int BROADCAST_FIND_DEVICE_IN_ROUTER_INTERVAL = 2 * SECOND;
    /**
     * Ten broadcasts at the 2-second interval span about 20 seconds.
     */
    public static final int BROADCAST_FIND_DEVICE_IN_ROUTER_TIMES = 10;


    /**
     * Host for check server
     *
     * @return Host
     */
    public static String getCheckServerHost(){
        return "iot1.vendor.example";
    }

    /**
     * Host for midea bind device request
     *
     * @return Host
     */
    public static String getMideaBindRequestHost() {
        // This follows the cloud host, so changing getMCloudMideaHost also moves the bind
        // endpoint.
        return getMCloudMideaHost();
    }

    /**
     * URI for midea bind device request
     *
     * @return URI
     */
    public static String getMideaBindRequestURI() {
        return "appliance/active";
    }

    /**
     * URL for midea bind device request
     *
     * @return URL
     */
    public static String getMideaBindRequestURL() {
        // The parts are joined with one slash, so the host must not end with '/' and the URI must
        // not start with one. The result is the cloud host followed by /appliance/active.
        return getMideaBindRequestHost() + "/" + getMideaBindRequestURI();
    }

    /**
     * Midea cloud host
     *
     * @return Host
     */
    public static String getMCloudMideaHost() {
        return "https://iot4.vendor.example/v1";
    }
}
