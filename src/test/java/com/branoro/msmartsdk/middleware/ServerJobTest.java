/*
 * Drives the server manager against the local cloud after a sign-in, one call at a time: each call
 * gets a new Result, and Result.ok() runs the main looper until its listener fires, fails on a
 * non-zero error code and returns the Result so its map can be read. Answers feed later calls: the
 * token goes into getCode, and the record id that addServiceInfo returns must come back from the
 * push-id lookup.
 */
package com.branoro.msmartsdk.middleware;

import static com.branoro.msmartsdk.middleware.SdkJob.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.branoro.msmartsdk.middleware.SdkJob.Result;
import com.branoro.msmartsdk.openapi.server.MSmartServerManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import stubs.cloud.CloudStub;

/**
 * Server calls through the server manager: token then code, avatar and product code upload, the
 * Wi-Fi firmware check and a service record found again by its push id.
 */
public class ServerJobTest extends SdkJob {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tokenCodeUploadsWifiCheckAndServiceInfo() throws Exception {
        SdkJob.signIn("13800000004");
        MSmartServerManager server = sdk().getServerManager();

        Result token = new Result();
        server.getToken(token);
        Result code = new Result();
        // token.ok() waits for getToken's answer, so getCode is only issued once the token is in
        // hand.
        server.getCode("13800000004", (String) token.ok().map.get("token"), code);
        assertEquals(16, ((String) code.ok().map.get("code")).length());

        File pic = tmp.newFile("head.jpg");
        Files.write(pic.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        Result avatar = new Result();
        server.uploadUserAvatar(pic.getPath(), avatar);
        assertTrue(((String) avatar.ok().map.get("profilePicUrl")).length() > 0);
        Result product = new Result();
        server.uploadProductCode("SN0004", "P-1", product);
        product.ok();

        // hold fixes the JSON the cloud answers to a "wifi" request, so the reply the check parses
        // is known in advance.
        CloudStub.hold("wifi", "{\"functionCode\":\"1\",\"hw1\":\"3\",\"hw2\":\"2\",\"version\":\"26\","
                + "\"year\":\"25\",\"weeks\":\"10\",\"frames\":\"300\",\"url\":\"https://iot4.vendor.example/fw.bin\"}");
        Result wifi = new Result();
        server.checkWifiUpdate("1,3,2,25,25,10", wifi);
        String[] fields = ((String) wifi.ok().map.get("wifiUpdateInfo")).split(",");
        // The joined wifiUpdateInfo string splits into 27 fields, with functionCode "1" first and
        // version "26" at index 8.
        assertEquals(27, fields.length);
        assertEquals("1", fields[0]);
        assertEquals("26", fields[8]);

        Result added = new Result();
        server.addServiceInfo("张三", "13800000004", "010", "北京", "北京市", "某路1号", "B", "2", "BX120A044",
                "不制冷", "push-1", added);
        Object recordId = added.ok().map.get("infoRecordId");
        Result byPush = new Result();
        server.getServiceInfoByPushId("push-1", "t", byPush);
        assertEquals(recordId, byPush.ok().map.get("infoRecordId"));
    }
}
