/*
 * Defines integer error codes for voice control, scene modes and appointments, and maps them to
 * user-facing messages in a static table filled once when the class loads. Codes are grouped by
 * range: 100xx for assistant, mode and appointment sync, 200xx for recognition, 201xx for sending
 * commands, and 210xx for synthesis and device state. getMessage looks a code up in that table and
 * returns null for any code without an entry, such as SUCCESS_RECOGNITION.
 */
package com.branoro.msmartssk.common.exception;

import java.util.HashMap;

/**
 * 语音异常码
 */
public class ExCode {
    /**
     * 更新助手数据失败
     */
    public static final int ERROR_UPDATE_ASSISTANT_DATA = 10000;
    /**
     * 增加模式失败
     */
    public static final int ERROR_ADD_MODE_FAILED = 10001;
    /**
     * 删除模式失败
     */
    public static final int ERROR_DELETE_MODE_FAILED = 10002;
    /**
     * 更新模式失败
     */
    public static final int ERROR_UPDATE_MODE_FAILED = 10003;
    /**
     * 新增预约失败
     */
    public static final int ERROR_ADD_APPOINTMENT_FAILED = 10011;
    /**
     * 删除预约失败
     */
    public static final int ERROR_DELETE_APPOINTMENT_FAILED = 10012;
    /**
     * 更新预约失败
     */
    public static final int ERROR_UPDATE_APPOINTMENT_FAILED = 10013;
    /**
     * 语音识别失败
     */
    public static final int ERROR_RECOGNITION_FAILED = 20001;
    /**
     * 语音识别未知目标(物品)
     */
    public static final int ERROR_RECOGNITION_UNKOWN_OBJECT = 20002;
    /**
     * 语音识别动作不明
     */
    public static final int ERROR_RECOGNITION_UNVALID_PARAMS = 20003;
    /**
     * 语音识别超时
     */
    public static final int ERROR_RECOGNITION_TIMEOUT = 20004;
    /**
     * 识别成功，但没有未找到匹配的设备
     */
    public static final int RECOGNITION_SUCCESS_NOT_MATCHED_DEVICE = 20005;
    /**
     * 识别到要控制的设备离线
     */
    public static final int RECOGNITION_SUCCESS_DEVICE_OFFLINE = 20006;
    /**
     * 取消识别
     */
    public static final int RECOGNITION_CANCEL = 20007;
    /**
     * 语音识别引擎启动失败
     */
    public static final int ERROR_RECOGNIZER_FAILED = 20008;
    /**
     * 语音识别引擎销毁失败
     */
    public static final int ERROR_RECOGNIZER_DESTORY_FAILED = 20009;
    /**
     * 识别过程成功，但生成命令有误
     */
    public static final int ERROR_RECOGNITION_COMMAND_ERROR = 20010;
    /**
     * 不支持的设备类型
     */
    public static final int ERROR_UNSUPPORT_DEVICETYPE = 20011;
    /**
     * 识别出口令但是控制设备，没有返回成功
     */
    public static final int SUCCESS_RECOGNITION = 20000;
    /**
     * 发送指令失败
     */
    public static final int ERROR_SEND_MESSAGE_FAILED = 20101;
    /**
     * 语音合成引擎启动失败
     */
    public static final int ERROR_SYNTHESIZER_FAILED = 21001;
    /**
     * 语音合成失败
     */
    public static final int ERROR_SYNTHESIS_FAILED = 21002;
    /**
     * 当前设备未开机
     */
    public static final int ERROR_SET_PARAMETER_ON_POWER_OFF = 21003;

    /**
     * Codes 21004 to 21008 have no Javadoc; their meaning comes from the messages registered in
     * the static block, e.g. 21004 maps to a message about operating too frequently.
     */
    public static final int ERROR_OPERATOR_TOO_FAST =21004;

    /**
     * Registered as a plain device-off message, unlike 21003, whose message also asks the user to
     * turn the device on first.
     */
    public static final int ERROR_POWER_OFF_TO_POWER_OFF = 21005;

    public static final int ERROR_NO_NETWORK = 21006;//没有网络

    public static final int ERROR_COMMAND_UNSUPPORT = 21007;//口令暂未开放

    public static final int ERROR_COMMAND_UNSUPPORT_WASHER = 21008;//不支持波轮洗衣机语音控制

    /**
     * 异常码与消息映射
     */
    private static HashMap<Integer, String> errorMap = new HashMap<Integer, String>();

    static {
        // Each put pairs one constant with its message; two constants with the same value would
        // overwrite each other's entry, so new codes need distinct numbers and a matching put
        // here.
        errorMap.put(ERROR_UPDATE_ASSISTANT_DATA, "同步管家数据失败");
        errorMap.put(ERROR_ADD_MODE_FAILED, "添加场景模式失败");
        errorMap.put(ERROR_DELETE_MODE_FAILED, "删除场景模式失败");
        errorMap.put(ERROR_UPDATE_MODE_FAILED, "更新场景模式失败");
        errorMap.put(ERROR_ADD_APPOINTMENT_FAILED, "添加家电预约失败");
        errorMap.put(ERROR_DELETE_APPOINTMENT_FAILED, "删除家电预约失败");
        errorMap.put(ERROR_UPDATE_APPOINTMENT_FAILED, "更新家电预约失败");
        errorMap.put(ERROR_RECOGNITION_FAILED, "识别失败");
        errorMap.put(ERROR_RECOGNITION_UNKOWN_OBJECT, "主体不明");
        errorMap.put(ERROR_RECOGNITION_UNVALID_PARAMS, "参数不合法");
        errorMap.put(ERROR_RECOGNITION_TIMEOUT, "识别超时");
        errorMap.put(RECOGNITION_SUCCESS_NOT_MATCHED_DEVICE, "识别成功，但没有找到匹配的设备");
        errorMap.put(RECOGNITION_SUCCESS_DEVICE_OFFLINE, "设备离线");
        errorMap.put(RECOGNITION_CANCEL, "语音识别已取消");
        errorMap.put(ERROR_RECOGNIZER_FAILED, "语音识别引擎启动失败");
        errorMap.put(ERROR_RECOGNIZER_DESTORY_FAILED, "语音识别引擎销毁失败");
        errorMap.put(ERROR_SYNTHESIZER_FAILED, "语音合成引擎启动失败");
        errorMap.put(ERROR_RECOGNITION_COMMAND_ERROR, "语音命令有误，请重试");
        errorMap.put(ERROR_UNSUPPORT_DEVICETYPE, "未支持的设备类型");
        errorMap.put(ERROR_SYNTHESIS_FAILED, "语音报读失败");
        errorMap.put(ERROR_SET_PARAMETER_ON_POWER_OFF, "设备已关闭，请先打开");
        errorMap.put(ERROR_POWER_OFF_TO_POWER_OFF, "设备已关闭");
        errorMap.put(ERROR_OPERATOR_TOO_FAST,"操作太频繁");
        errorMap.put(ERROR_SEND_MESSAGE_FAILED,"请求控制设备失败");
        errorMap.put(ERROR_NO_NETWORK,"没有网络");
        errorMap.put(ERROR_COMMAND_UNSUPPORT,"该口令暂时未开放");
        errorMap.put(ERROR_COMMAND_UNSUPPORT_WASHER,"目前不支持对波轮洗衣机进行语音控制");
    }

    /**
     * 获取异常码对应的异常消息
     *
     * @param code 异常码
     * @return 异常消息
     */
    public static String getMessage(int code) {
        // The int is boxed to Integer for the lookup; a code with no entry yields null rather than
        // a default text, so callers that display the result should handle null.
        return errorMap.get(code);
    }
}
