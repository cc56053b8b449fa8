// Stand-in for iFlytek MSC's ErrorCode: the codes this stand-in reports.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Session ended with no speech. */
    public static final int MSP_ERROR_NO_DATA = 10118;
    /** Engine used before SpeechUtility.createUtility. */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
}
