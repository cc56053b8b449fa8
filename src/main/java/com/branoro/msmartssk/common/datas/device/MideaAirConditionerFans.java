/*
 * Controls a fan by overwriting single bytes of a state payload and sending it as a type 2
 * message, adding no sequence byte or checksum here. Each setting has two forms. The deprecated
 * form edits the held state's bytes, creating an empty state if it is null. The other form parses
 * a caller-supplied frame into a temporary state. The class does not override getStates, so
 * queries use the base class's generic query payload.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaAirConditionerFansState;
import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.Map;

/**
 * 风扇控制类
 */

public class MideaAirConditionerFans extends ExDataDevice {
    //声明一个新的风扇设备实例
    public MideaAirConditionerFans(){
        super();
        // The category is fixed at 0xFE whatever the base constructor left there.
        deviceType = (byte)0xFE;
        state = new MideaAirConditionerFansState();
    }

    //使用设备信息声明一个新的风扇设备实例
    public MideaAirConditionerFans(Map<String, Object> map){
        super(map);
        // Replaces any deviceType parsed from the map by super(map).
        deviceType = (byte)0xFE;
        state = new MideaAirConditionerFansState();
    }

    /**
     * 设置默认状态（当设备状态数据对象为空，需新建以下默认数据后，再配合控制参数进行控制）
     */
    @Override
    protected void setDefaultState(){
        // Creates an empty state with no preset values, unlike the air conditioner and dryer
        // defaults.
        if(state == null){
            state = new MideaAirConditionerFansState();
        }
    }

    /**
     * 电源开关（内部方法，使用内部硬编码的默认状态对象）
     * @param
     * 1=打开
     * 0=关闭
     */
    @Deprecated
    public void setPower(byte parameter){
        setDefaultState();
        byte[] message = this.state.getBytes();
        // Byte 0 is replaced wholesale by the parameter; values other than 1 or 0 are sent as
        // given.
        message[0] = parameter;
        sendDataMessage((byte) 2, message);
    }

    /**
     * 电源开关
     * @param
     * 1=打开
     * 0=关闭
     */
    public void setPower(byte[] stateBytes, byte parameter){
        // An unparseable frame yields null and nothing is sent.
        UartDataFormat model = UartDataFormat.toObject(stateBytes);
        if(model != null) {
            MideaAirConditionerFansState tempState = MideaAirConditionerFansState.fromUartData(model);
            byte[] message = tempState.getBytes();
            message[0] = parameter;
            sendDataMessage((byte) 2, message);
        }
    }

    /**
     * 运行模式（内部方法，使用内部硬编码的默认状态对象）
     * @param
     * 0x2A=general mode
     * 0x2B=nature mode
     */
    @Deprecated
    public void setMode( byte parameter){
        setDefaultState();
        byte[] message = this.state.getBytes();
        // Byte 4 takes the mode code unchanged, for example 0x2B.
        message[4] = parameter;
        sendDataMessage((byte) 2, message);
    }
    /**
     * 运行模式
     * @param
     * 0x2A=general mode
     * 0x2B=nature mode
     */
    public void setMode(byte[] stateBytes, byte parameter){
        UartDataFormat model = UartDataFormat.toObject(stateBytes);
        if(model != null) {
            MideaAirConditionerFansState tempState = MideaAirConditionerFansState.fromUartData(model);
            byte[] message = tempState.getBytes();
            message[4] = parameter;
            sendDataMessage((byte) 2, message);
        }
    }

    /**
     * 风扇档位（内部方法，使用内部硬编码的默认状态对象）
     * @param
     * 1=一档
     * 0x10=二档
     * 0x20=三档
     * 0x30=四档
     */
    @Deprecated
    public void setGear( byte parameter) {
        setDefaultState();
        byte[] message = this.state.getBytes();
        // Byte 5 takes the gear code as given; no mask keeps any of its other bits.
        message[5] = parameter;
        sendDataMessage((byte) 2, message);
    }
    /**
     * 风扇档位
     * @param
     * 1=一档
     * 0x10=二档
     * 0x20=三档
     * 0x30=四档
     */
    public void setGear(byte[] stateBytes, byte parameter) {
        UartDataFormat model = UartDataFormat.toObject(stateBytes);
        if(model != null) {
            MideaAirConditionerFansState tempState = MideaAirConditionerFansState.fromUartData(model);
            byte[] message = tempState.getBytes();
            message[5] = parameter;
            sendDataMessage((byte) 2, message);
        }
    }

    /**
     * 摇头种类（内部方法，使用内部硬编码的默认状态对象）
     * @param
     * 0x0=不摇头
     * 0x2=上下摇头
     * 0x3=左右摇头
     */
    @Deprecated
    public void setSwingType( byte parameter){
        setDefaultState();
        byte[] message = state.getBytes();
        // 0x02 is written exactly, and every other value gets bit 0 set: 0x00 is sent as 0x01 and
        // 0x03 stays 0x03.
        if(parameter == 0x02){
            //上下摇头
            message[8] =parameter;
            sendDataMessage((byte) 2, message);
            // Returning here stops the bit-0 write below from turning 0x02 into 0x03.
            return ;
        }
        //其他参数情况下，则置上最低位
        message[8] = (byte) (0x1|parameter);
        sendDataMessage((byte) 2, message);
    }

    /**
     * 摇头种类
     * @param
     * 0x0=不摇头
     * 0x2=上下摇头
     * 0x3=左右摇头
     */
    public void setSwingType(byte[] stateBytes, byte parameter){
        UartDataFormat model = UartDataFormat.toObject(stateBytes);
        if(model != null) {
            MideaAirConditionerFansState tempState = MideaAirConditionerFansState.fromUartData(model);
            byte[] message = tempState.getBytes();
            // Same swing rule as the deprecated form, applied to bytes from the supplied frame.
            if (parameter == 0x02) {
                //上下摇头
                message[8] = parameter;
                sendDataMessage((byte) 2, message);
                return;
            }
            //其他参数情况下，则置上最低位
            message[8] = (byte) (0x1 | parameter);
            sendDataMessage((byte) 2, message);
        }
    }


}
