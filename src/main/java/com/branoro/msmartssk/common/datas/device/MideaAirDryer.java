/*
 * Controls a clothes dryer by editing bits of its state payload and sending it as a type 2
 * message; queries go out as type 3 with the dryer's own payload. Every setter, deprecated or not,
 * forces byte 0 to 0x48. It then writes a random 0–99 byte at the second-to-last position and a
 * CRC8 in the last position. Deprecated setters start from the held state, filled with preset
 * defaults only when it is null, while the other overloads parse a caller-supplied frame into a
 * temporary state and leave the held state alone.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaAirDryerState;
import com.branoro.msmartssk.common.net.CRC8;
import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.Map;
import java.util.Random;

//干衣机设备
public class MideaAirDryer extends ExDataDevice {
    //声明一个新的干衣机设备实例
    public MideaAirDryer(){
        super();
        state = new MideaAirDryerState();
        // The category is fixed at 0xA1 whatever the base constructor left there.
        deviceType = (byte)0xA1;
    }
    //使用设备信息声明一个新的干衣机设备实例
    public MideaAirDryer(Map<String, Object> map){
        super(map);
        state = new MideaAirDryerState();
        // Replaces any deviceType parsed from the map by super(map).
        deviceType = (byte)0xA1;
    }

    /**
     * 获取干衣机的状态
     */
    @Override
    public int getStates() {
        // Uses the dryer state's own query payload instead of the base class's generic one.
        byte[] message = MideaAirDryerState.getQeuryMessage();
        return sendDataMessage((byte) 3, message);
    }

    /**
     * 负离子
     * @param
     *0x40=负离子打开
     *0x00=负离子关闭
     */
    @Deprecated
    public void setAnion(byte parameter){
        setDefaultState();
        byte[] message = this.state.getBytes();
        message[0] = 0x48;
        int ANION_MASK = 0xBF;
        // & 0xBF clears only bit 6, so 0x40 sets it; for example 0x0F with 0x40 gives 0x4F.
        message[9] = (byte)(message[9]&ANION_MASK|parameter);
        message[message.length - 2] = (byte)new Random().nextInt(100);
        // The checksum is computed after the random byte so it covers it; any later edit to
        // message would leave it stale.
        message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
        sendDataMessage((byte) 2, message);
    }

    /**
     * 负离子
     * @param
     *0x40=负离子打开
     *0x00=负离子关闭
     */
    public void setAnion(byte[] stateBytes, byte parameter){
        // Returns without sending or reporting when the frame cannot be parsed.
        UartDataFormat model = UartDataFormat.toObject(stateBytes);
        if(model != null) {
            MideaAirDryerState tempState = MideaAirDryerState.fromUartData(model);
            byte[] message = tempState.getBytes();
            // Byte 0 is forced here too, unlike the air conditioner's stateBytes overloads.
            message[0] = 0x48;
            int ANION_MASK = 0xBF;
            message[9] = (byte) (message[9] & ANION_MASK | parameter);
            message[message.length - 2] = (byte)new Random().nextInt(100);
            message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
            sendDataMessage((byte) 2, message);
        }
    }

    /**
     * 设置默认状态（当设备状态数据对象为空，需新建以下默认数据后，再配合控制参数进行控制）
     */
    @Override
    protected void setDefaultState(){
        if(this.state == null){
            // The local variable shadows the field, which is why the assignment below uses
            // this.state.
            MideaAirDryerState state = new MideaAirDryerState();
            // Presets are mode 0x03, fan speed 40 (0x28) and anion 0x40, applied only when the
            // field was null, such as after deserialization.
            state.setMode((byte)0x03);
            state.setFanspeed((byte)40);
            state.setAnion((byte)0x40);
            this.state = state;
        }
    }

    /**
     * 风速（内部方法，使用内部硬编码的默认状态对象）
     * @param
     * 0x0=low
     * 0x14=mid
     * 0x28=high
     */
    @Deprecated
    public void setFanspeed(byte parameter){
        setDefaultState();
        byte[] message = this.state.getBytes();
        message[0] = 0x48;
        // The whole of byte 3 is replaced by the speed code.
        message[3] = parameter;
        message[message.length - 2] = (byte)new Random().nextInt(100);
        message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
        sendDataMessage((byte) 2, message);
    }

    /**
     * 风速
     * @param
     * 0x0=low
     * 0x14=mid
     * 0x28=high
     */
    public void setFanspeed( byte[] stateBytes, byte parameter){
        UartDataFormat model = UartDataFormat.toObject(stateBytes);
        if(model != null) {
            MideaAirDryerState tempState = MideaAirDryerState.fromUartData(model);
            byte[] message = tempState.getBytes();
            message[0] = 0x48;
            message[3] = parameter;
            message[message.length - 2] = (byte)new Random().nextInt(100);
            message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
            sendDataMessage((byte) 2, message);
        }
    }

    /**
     * 运行模式（内部方法，使用内部硬编码的默认状态对象）
     * @param
     * 0x03=auto mode
     * 0x08=dehydrate mode
     * 0x09=dry mode
     * 0x0A=sterilization mode
     * 0x0B=hairdry mode
     */
    @Deprecated
    public void setMode(byte parameter){
        setDefaultState();
        byte[] message = this.state.getBytes();
        message[0] = 0x48;
        int MODE_MASK = 0xF0;
        // & 0xF0 keeps the upper nibble and the mode code fills the lower nibble; for example 0x53
        // with 0x09 gives 0x59.
        message[2] = (byte) (message[2]&MODE_MASK|parameter);
        message[message.length - 2] = (byte)new Random().nextInt(100);
        message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
        sendDataMessage((byte) 2, message);
    }
    /**
     * 运行模式
     * @param
     * 0x03=auto mode
     * 0x08=dehydrate mode
     * 0x09=dry mode
     * 0x0A=sterilization mode
     * 0x0B=hairdry mode
     */
    public void setMode(byte[] stateBytes, byte parameter){
        UartDataFormat model = UartDataFormat.toObject(stateBytes);
        if(model != null) {
            MideaAirDryerState tempState = MideaAirDryerState.fromUartData(model);
            byte[] message = tempState.getBytes();
            message[0] = 0x48;
            int MODE_MASK = 0xF0;
            message[2] = (byte) (message[2] & MODE_MASK | parameter);
            message[message.length - 2] = (byte)new Random().nextInt(100);
            message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
            sendDataMessage((byte) 2, message);
        }
    }

    /**
     * 开关机（内部方法，使用内部硬编码的默认状态对象）
     * @param
     * 0x0=关
     * 0x1=开
     */
    @Deprecated
    public void setPower(byte parameter){
        setDefaultState();
        byte[] message = this.state.getBytes();
        message[0] = 0x48;
        byte POWER_MASK = 0x1|0x2;
        int onbit = 0x2;
        // Both bit 0 and bit 1 are cleared, then bit 1 is set and the parameter ORed in: 0x01 with
        // 0x00 gives 0x02, and 0x00 with 0x01 gives 0x03.
        message[1] = (byte) ((message[1]&~POWER_MASK)| onbit|parameter);
        message[message.length - 2] = (byte)new Random().nextInt(100);
        message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
        sendDataMessage((byte) 2, message);
    }

    /**
     * 开关机
     * @param
     * 0x0=关
     * 0x1=开
     */
    public void setPower(byte[] stateBytes, byte parameter){
        UartDataFormat model = UartDataFormat.toObject(stateBytes);
        if(model != null) {
            // The power edit applies to a temporary state from the supplied frame; the held state
            // is not used.
            MideaAirDryerState tempState = MideaAirDryerState.fromUartData(model);
            byte[] message = tempState.getBytes();
            message[0] = 0x48;
            byte POWER_MASK = 0x1 | 0x2;
            int onbit = 0x2;
            message[1] = (byte) ((message[1] & ~POWER_MASK) | onbit | parameter);
            message[message.length - 2] = (byte)new Random().nextInt(100);
            message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
            sendDataMessage((byte) 2, message);
        }
    }


}
