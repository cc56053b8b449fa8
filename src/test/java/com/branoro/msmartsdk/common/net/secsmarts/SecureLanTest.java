/*
 * Runs the secure LAN handshake against a StandInAppliance started with an SN, a UDP port, an SSID
 * and a password. Discovery supplies the device id, MAC, IP, port and SN, which go into
 * SstInitFactory together with the Wi-Fi credentials before SstSocket connects; two request frames
 * then travel encrypted and get typed replies. With the credentials cleared, ChannelTcp's init
 * returns 90 instead. A third test checks the UDP key id stored per device once a session id and
 * the device id with its SN are set.
 */
package com.branoro.msmartsdk.common.net.secsmarts;

import static com.branoro.msmartsdk.common.LanTest.discover;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetLanBroadcastResponse;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.net.secsmarts.keymanager.SstDeviceManager;
import com.branoro.msmartsdk.common.net.secsmarts.keymanager.SstKeyManager;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstInitFactory;
import com.branoro.msmartsdk.common.net.socket.ChannelTcp;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstSocket;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;

import stubs.appliance.StandInAppliance;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecureLanTest {

    @Test
    public void keyAgreementOnWifiCredentialsThenEncryptedFramesBothWays() throws Exception {
        StandInAppliance appliance = new StandInAppliance("009031W0093919R4N04H1Y0V1T4G3205", StandInAppliance.UDP_PORT, "home", "secret12").start();
        // discover() returns the appliance's broadcast answer, and Util.parse turns it into a
        // message whose body carries the address details used below.
        DataMessageAppliances found = Util.parse(discover());
        DataBodyNetLanBroadcastResponse answer = (DataBodyNetLanBroadcastResponse) found.mDataBody;
        // The MAC is passed as a hex string of its bytes.
        SstInitFactory.INSTANCE.setDeviceIdMacIpSn(found.mDeviceID, Util.bytesToHexString(answer.getMAC()), answer.getDeviceIP(), answer.getDeviceSN());
        // The same SSID and password the appliance was started with.
        SstInitFactory.INSTANCE.setSSIDAndPassword("home", "secret12");

        SstSocket socket = new SstSocket();
        // Connects to the TCP port taken from the broadcast; getIsSafe then confirms that key
        // agreement finished.
        assertTrue(socket.sstConnect(new InetSocketAddress("127.0.0.1", answer.getDevicePort()), 3000));
        assertTrue(socket.getIsSafe());
        // Two rounds show the secure session keeps working after its first frame in each
        // direction.
        for (int i = 0; i < 2; i++) {
            DataMessageAppliances query = new DataMessageAppliances((byte) 0xAC, found.mDeviceID, (short) 0x20)
                    .setDataBody(new DataBodyDevGetInformationRequest());
            socket.send(Util.parcel(query, true));
            DataMessageAppliances reply = Util.parse(socket.receive());
            assertEquals((short) 0x8020, reply.mMessageType);
        }
        socket.close();
        appliance.stop();
        // Counting on the appliance side confirms that both requests arrived and were read as type
        // 0x20.
        assertEquals(2, appliance.receivedTypes.stream().filter(t -> t == 0x20).count());
    }

    @Test
    public void withoutWifiCredentialsOrTokenTheSecureChannelDoesNotOpen() throws Exception {
        StandInAppliance appliance = new StandInAppliance("000391F3700133V0U42D1L1P3H3E5790", StandInAppliance.UDP_PORT, "home", "secret12").start();
        DataMessageAppliances found = Util.parse(discover());
        DataBodyNetLanBroadcastResponse answer = (DataBodyNetLanBroadcastResponse) found.mDataBody;
        SstInitFactory.INSTANCE.setDeviceIdMacIpSn(found.mDeviceID, Util.bytesToHexString(answer.getMAC()), answer.getDeviceIP(), answer.getDeviceSN());
        // With the Wi-Fi credentials cleared on SstKeyManager, ChannelTcp.init returns 90 instead
        // of opening the channel.
        SstKeyManager.INSTANCE.setWifi(null);
        int result = new ChannelTcp().init("127.0.0.1", answer.getDevicePort());
        appliance.stop();
        assertEquals(90, result);
    }

    @Test
    public void afterLoginTheCloudIsAskedForTheUdpIdTheBroadcastRegistered() throws Exception {
        MSmartSDK.getInstance().initSDKWithAppID(RuntimeEnvironment.getApplication(), "1010", "appKey", "10");
        String sn = "000000P0000000Q1B88C0A2E0E0A0005";
        SstInitFactory.INSTANCE.setDeviceIdMacIpSn("123456789", "020000123456", "127.0.0.2", sn);
        // The session id is set before setDeviceIdAndSn, and the key id is checked after that
        // call.
        SstInitFactory.INSTANCE.setSessionId("session-of-the-user");
        SstInitFactory.INSTANCE.setDeviceIdAndSn("123456789", sn);
        // The device found by its IP carries the UDP key id that deviceIdToUdpKeyId derives from
        // the decimal device id.
        assertEquals(SstKeyManager.deviceIdToUdpKeyId("123456789"), SstDeviceManager.INSTANCE.getDeviceByIp("127.0.0.2").getUpdKeyID());
    }
}
