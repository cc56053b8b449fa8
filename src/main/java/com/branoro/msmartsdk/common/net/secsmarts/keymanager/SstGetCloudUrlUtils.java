/*
 * Loads the cloud settings from the classpath resource /assets/CloudSettings.properties and
 * returns them, closing the stream whether or not loading succeeds.
 */
package com.branoro.msmartsdk.common.net.secsmarts.keymanager;

import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SstGetCloudUrlUtils {
    public static Properties getCloudUrlProperties() throws SstException {
        Properties props = new Properties();
        InputStream in = SstGetCloudUrlUtils.class.getResourceAsStream("/assets/CloudSettings.properties");
        try {
            props.load(in);
        } catch (IOException e) {
            LogUtils.e("读取服务器URL配置文件异常" + e);
            // A read failure is logged and surfaces as SstException code 102, while close errors
            // in the finally block are ignored.
            throw new SstException(102);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return props;
    }
}
