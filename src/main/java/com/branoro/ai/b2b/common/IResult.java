/*
 * Defines int result codes for classes that implement this interface, such as Runner, whose run
 * loop sleeps on RESULT_MIS and stops on RESULT_END. RESULT_OKAY is 0 and RESULT_INVALID is -1.
 * The remaining codes fall into numeric ranges: 20-23 for protocol packing and parsing, the 30s
 * for cursors, 40 and 42 for network results, the 50s for devices and channels, 60-70 and 73 for
 * account and login, the 80s for push, the 90s for exceptions, and 20000 upward for database
 * results.
 */
package com.branoro.ai.b2b.common;

public interface IResult {
    public final static int RESULT_INVALID = -1;
    public final static int RESULT_OKAY = 0;
    public final static int RESULT_NG = 1;
    public final static int RESULT_MIS = 2;
    public final static int RESULT_PARAM_INVALID = 3;
    public final static int RESULT_ASYNC_DELAY = 4;
    public final static int RESULT_TIMEOUT = 5;
    public final static int RESULT_RETRY_OVER = 6;
    public final static int RESULT_REPEAT = 7;
    public final static int RESULT_ALT = 8;
    public final static int RESULT_END = 9;
    public final static int RESULT_CLASS_INVALID = 10;
    public final static int RESULT_CLASS_MISMATCH = 11;
    public final static int RESULT_CLASS_EXCEPTION = 12;
    public final static int RESULT_FUNCTION_INVALID = 15;
    public final static int RESULT_FUNCTION_MISMATCH = 16;
    public final static int RESULT_FUNCTION_EXCEPTION = 17;
    /**
     * 数据库
     */
    public final static int RESULT_DB_BASE = 20000;
    /**
     * Each database code is RESULT_DB_BASE plus an offset, e.g. 20001 is the base plus 1;
     * RESULT_UPDATE_SUCCESS also falls in this range.
     */
    public final static int RESULT_DB_RECORD_REPEAT = 20001;
    public final static int RESULT_DB_INSERT_GROUP_DEVICE_FAILED = 20002;
    public final static int RESULT_DB_INSERT_DEVICE_FAILED = 20003;
    public final static int RESULT_DB_ACOUNT_EXIT = 20004;
    public final static int RESULT_DB_REGIST_FAILED = 20005;
    public final static int RESULT_UPDATE_SUCCESS = 20006;
    public final static int RESULT_INSERT_TALBE_FAILED = 20007;
    public final static int RESULT_UPDATE_TABLE_FAILED = 20008;
    public final static int RESULT_ACOUNT_LOGIN_FAILED_ACOUNT_NOT_EXIST = 20009;
    public final static int RESULT_PASSWORD_ERROR = 20010;

    /**
     * Numbering has gaps and its ranges interleave in declaration order (13 and 14 are unassigned,
     * and these small codes follow the 20000 group), so check that a value is unused before adding
     * a code.
     */
    public final static int RESULT_PROTOCOL_DEV_PARCEL_FAIL = 20;
    public final static int RESULT_PROTOCOL_DEV_PARSE_FAIL = 21;
    public final static int RESULT_PROTOCOL_NET_PARCEL_FAIL = 22;
    public final static int RESULT_PROTOCOL_NET_PARSE_FAIL = 23;
    /**
     * 游标为空
     */
    public final static int RESULT_CURSOR_NULL = 30;
    /**
     * 游标异常
     */
    public final static int RESULT_CURSOR_INVALID = 31;
    /**
     * 设备未找到
     */
    public final static int RESULT_DEVICE_INVALID = 50;
    /**
     * 设备id不匹配
     */
    public final static int RESULT_DEVICE_MISMATCH = 51;
    /**
     * 设备参数异常
     */
    public final static int RESULT_DEVICE_EXCEPTION = 52;
    public final static int RESULT_DEVICE_BUSY = 53;
    /**
     * 通道id未找到
     */
    public final static int RESULT_CHANNEL_INVALID = 56;
    /**
     * 通道id不匹配
     */
    public final static int RESULT_CHANNEL_MISMATCH = 55;
    /**
     * This is 64, a different value from RESULT_DB_ACOUNT_EXIT (20004), so an equality check
     * against one does not match the other.
     */
    public final static int RESULT_ACOUNT_EXIT = 64;
    public final static int RESULT_NET_CONNECT_FAILED = 40;
    public final static int RESULT_NET_RETURN_EXCEPTION = 42;
    public final static int RESULT_LOGIN_FAILED = 61;
    public final static int RESULT_LOGIN_SUCCESS = 60;
    public final static int RESULT_LOGIN_DIRECT = 73;
    public final static int RESULT_REGIST_SUCCESS = 62;
    public final static int RESULT_REGIST_FAILED = 63;
    public final static int RESULT_JD_ACOUNT_UNEXIT = 65;
    public final static int RESULT_JD_ACOUNT_EXIT = 66;
    public final static int RESULT_CREAT_GROUP_FAILED = 67;
    public final static int RESULT_CREAT_GROUP_SUCCESS = 68;
    public final static int RESULT_GET_HOME_INFO_SUCCESS = 69;
    public final static int RESULT_GET_HOME_INFO_FAILED = 70;

    public final static int RESULT_EXCEPTION = 90;
    public final static int RESULT_EXCEPTION_IO = 91;
    public final static int RESULT_EXCEPTION_CLIENT_PROTOCOL = 92;
    public final static int RESULT_EXCEPTION_PARSE = 93;
    public final static int RESULT_EXCEPTION_TIMEOUT = 94;

    public final static int RESULT_PUSH_OKAY = 80;
    public final static int RESULT_PUSH_TOKEN_FAIL = 81;
}
