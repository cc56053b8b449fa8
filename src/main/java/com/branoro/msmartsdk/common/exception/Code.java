/*
 * Holds the SDK's error codes with their Chinese messages in a static table, plus the keys used in
 * result bundles and maps. getCodeMessage maps a code to its message.
 */
package com.branoro.msmartsdk.common.exception;

import java.util.HashMap;

/**
 * SDK error codes and their messages, and the keys of the result bundles and maps.
 * Blocks: 10xx SDK and parameters, 31xx account and push, 40xx appliances, LAN and configuration.
 */
public class Code {

    /**
     * Key names shared by the code that writes result bundles and the code that reads them;
     * changing one breaks any reader that uses the literal string.
     */
    public static final String BUNDLE_KEY_DATA = "data";
    public static final String BUNDLE_KEY_ERROR = "error";
    public static final String BUNDLE_KEY_DEVICE_ID = "deviceId";
    public static final String BUNDLE_KEY_MESSAGE_ID = "messageId";
    public static final String BUNDLE_KEY_ERROR_CODE = "errorCode";
    public static final String BUNDLE_KEY_ERROR_MSG = "errorMsg";

    private static final String UNKNOWN_ERROR = "未知错误";

    /**
     * Filled once in the static block and after that only read, through getCodeMessage.
     */
    private static HashMap<Integer, String> errorMap = new HashMap<Integer, String>();

    static {
        // Only these codes have messages. Any other code, including 1004 to 1006, which the HTTP
        // handler raises with its own text, gets the unknown-error text from getCodeMessage.
        errorMap.put(1001, "SDK未初始化或已释放");
        errorMap.put(1002, "参数错误");
        errorMap.put(1003, "无法连接网络");
        errorMap.put(1011, "数据解析失败");
        errorMap.put(3103, "推送消息无效");
        errorMap.put(3104, "推送消息不属于当前用户");
        errorMap.put(3105, "新密码不能与旧密码相同");
        errorMap.put(3106, "账号格式错误");
        errorMap.put(3107, "添加设备失败");
        errorMap.put(3108, "图片大小不符合要求");
        errorMap.put(3109, "图片文件不存在");
        errorMap.put(4001, "设备SSID无效");
        errorMap.put(4031, "发送数据失败");
        errorMap.put(4032, "等待设备应答超时");
        errorMap.put(4033, "获取设备基本信息失败");
        errorMap.put(4034, "写入设备ID失败");
        errorMap.put(4035, "写入路由器配置失败");
        errorMap.put(4036, "设备拒绝路由器配置");
        errorMap.put(4037, "切换设备工作模式失败");
        errorMap.put(4038, "路由器SSID或设备SSID无效");
        errorMap.put(4039, "在路由器中查找设备超时");
        errorMap.put(4048, "网络不可用");
        errorMap.put(4051, "发送参数无效");
        errorMap.put(4053, "家庭ID无效");
        errorMap.put(4056, "设备不在线");
        errorMap.put(4058, "解析推送消息失败");
        errorMap.put(4060, "设备ID无效");
        errorMap.put(4063, "找不到该设备");
        errorMap.put(4065, "SDK不支持远程控制");
        errorMap.put(4066, "SDK不支持局域网和远程控制");
        errorMap.put(4067, "本地没有该设备");
        errorMap.put(4068, "快连参数无效");
        errorMap.put(4071, "设备鉴权超时");
        errorMap.put(4074, "分享参数无效");
        errorMap.put(4076, "设备未被绑定");
        errorMap.put(4077, "设备已经被其他账号绑定");
        errorMap.put(4078, "建立设备连接失败");
        errorMap.put(4079, "建立已配置设备连接失败");
        errorMap.put(4084, "设备应答解密失败");
        errorMap.put(4086, "设备应答类型错误");
    }

    /**
     * Message of an SDK code; codes the SDK does not define (server or HTTP codes) get a generic text.
     */
    public static String getCodeMessage(int code) {
        // The int is autoboxed for the lookup; for example, 4056 returns the device-offline text,
        // while 404 returns the unknown-error text.
        String msg = errorMap.get(code);
        return msg != null ? msg : UNKNOWN_ERROR;
    }
}
