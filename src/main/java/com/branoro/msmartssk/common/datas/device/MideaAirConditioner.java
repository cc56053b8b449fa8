/*
 * Builds air conditioner control frames by changing bits in a payload and sending it as a type 2
 * message, while queries use the air conditioner's own payload as type 3. Each setting has two
 * forms. The deprecated form edits bytes taken from the held state, which is rebuilt with preset
 * defaults only when null, and forces byte 0 to 0x40. The other form parses a caller-supplied
 * frame into a temporary state and edits its bytes. Both forms then write a random 0–99 byte at
 * the second-to-last position and a CRC8 in the last position, in that order, before sending.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaAirConditionerState;
import com.branoro.msmartssk.common.net.CRC8;
import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.Map;
import java.util.Random;

//空调设备
public class MideaAirConditioner extends ExDataDevice {
    //声明一个新的空调设备实例
    public MideaAirConditioner() {
        super();
        // The state is created here so the deprecated setters have bytes to edit even before any
        // default is needed.
        state = new MideaAirConditionerState();
        // The category is fixed at 0xAC whatever the base constructor left there.
        deviceType = (byte)0xAC;
    }

    //使用设备信息声明一个新的空调设备实例
    public MideaAirConditioner(Map<String, Object> map){
        super(map);
        state = new MideaAirConditionerState();
        // Replaces any deviceType parsed from the map by super(map).
        deviceType = (byte)0xAC;
    }

    /**
     * 获取空调的状态
     */
    @Override
    public int getStates() {
        // Overrides the base query so the payload matches the air conditioner's state format.
        byte[] message = MideaAirConditionerState.getQueryMessage();
        return sendDataMessage((byte) 3, message);
    }

    /**
     * 设置默认状态（当设备状态数据对象为空，需新建以下默认数据后，再配合控制参数进行控制）
     */
    @Override
    @Deprecated
    protected void setDefaultState(){
        // Only a null state is filled, which happens after deserialization because the field is
        // transient. A state created by a constructor is kept as is, so these defaults do not
        // apply to it.
        if(state == null) {
            state = new MideaAirConditionerState();
            ((MideaAirConditionerState) state).setMode((byte) 0x20);
            ((MideaAirConditionerState) state).setFanspeed((byte) 0x65);
            ((MideaAirConditionerState) state).setTemperature((byte) 26);
        }
    }

    /**
     * 自清洁（内部方法，使用内部硬编码的默认状态对象）
     * @param
     * 0x04=自清洁开
     * 0x0=自清洁关
     */
    @Deprecated
    public void setExtraDry(byte parameter) {
        // Guarantees state is non-null before getBytes; the payload reflects the held state, not a
        // frame the device reported.
        setDefaultState();
        byte[] message = state.getBytes();
        // Byte 0 is forced to 0x40 only in the deprecated setters; the stateBytes overloads keep
        // the byte produced by getBytes.
        message[0] = 0x40;
        int EX_DRY_MASK = 0xFB;
        // & 0xFB clears bit 2 and keeps the rest, then the parameter may set it: 0x8C with 0x00
        // becomes 0x88, and 0x88 with 0x04 becomes 0x8C.
        message[9] = (byte) (message[9] &EX_DRY_MASK|parameter);
        message[message.length - 2] = (byte)new Random().nextInt(100);//设置sn码
        // The checksum must be written last, over every byte before it including the random byte
        // just set; editing message after this line would leave it stale.
        message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
        sendDataMessage((byte) 2, message);
    }

    /**
     * 自清洁
     * @param
     * 0x04=自清洁开
     * 0x0=自清洁关
     */
    public void setExtraDry(byte[] stateBytes, byte parameter) {
        // An unparseable frame yields null and the method returns without sending or reporting
        // anything.
        UartDataFormat model = UartDataFormat.toObject(stateBytes);
        if(model != null) {
            // A temporary state built from the supplied frame is edited; the held state field is
            // neither read nor changed.
            MideaAirConditionerState tempState = MideaAirConditionerState.fromUartData(model);
            byte[] message = tempState.getBytes();
            int EX_DRY_MASK = 0xFB;
            message[9] = (byte) (message[9] & EX_DRY_MASK | parameter);
            message[message.length - 2] = (byte)new Random().nextInt(100);//设置sn码
            message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
            sendDataMessage((byte) 2, message);
        }
    }

    /**
     * ECO（内部方法，使用内部硬编码的默认状态对象）
     * @param
     * 0x80=eco on
     * 0x0=eco off
     */
    @Deprecated
    public void setExtraEco(byte parameter) {
        setDefaultState();
        byte[] message = state.getBytes();
        message[0] = 0x40;
        int EX_ECO_MASK = 0x7F;
        // & 0x7F clears only bit 7, so 0x80 sets ECO and 0x00 clears it; for example 0x05 with
        // 0x80 gives 0x85.
        message[9] = (byte) (message[9] & EX_ECO_MASK | parameter);
        message[message.length - 2] = (byte)new Random().nextInt(100);//设置sn码
        message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
        sendDataMessage((byte) 2, message);
    }
    /**
     * ECO
     * @param
     * 0x80=eco on
     * 0x0=eco off
     */
    public void setExtraEco(byte[] stateBytes, byte parameter) {
        UartDataFormat model = UartDataFormat.toObject(stateBytes);
        if(model != null) {
            MideaAirConditionerState tempState = MideaAirConditionerState.fromUartData(model);
            byte[] message = tempState.getBytes();
            int EX_ECO_MASK = 0x7F;
            message[9] = (byte) (message[9] & EX_ECO_MASK | parameter);
            message[message.length - 2] = (byte)new Random().nextInt(100);//设置sn码
            message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
            sendDataMessage((byte) 2, message);
        }
    }

    /**
     * 净化（内部方法，使用内部硬编码的默认状态对象）
     * @param
     * 0x20=cleanup on
     * 0x0=cleanup off
     */
    @Deprecated
    public void setExtraPurifier(byte parameter) {
        setDefaultState();
        byte[] message = state.getBytes();
        message[0] = 0x40;
        int EX_PURIFIER_MASK = 0xDF;
        // & 0xDF clears only bit 5, so 0x20 sets it; for example 0x80 with 0x20 gives 0xA0.
        message[9] = (byte) (message[9] & EX_PURIFIER_MASK | parameter);
        message[message.length - 2] = (byte)new Random().nextInt(100);//设置sn码
        message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
        sendDataMessage((byte) 2, message);
    }

    /**
     * 净化
     * @param
     * 0x20=cleanup on
     * 0x0=cleanup off
     */
    public void setExtraPurifier(byte[] stateBytes, byte parameter) {
        UartDataFormat model = UartDataFormat.toObject(stateBytes);
        if(model != null) {
            MideaAirConditionerState tempState = MideaAirConditionerState.fromUartData(model);
            byte[] message = tempState.getBytes();
            int EX_PURIFIER_MASK = 0xDF;
            message[9] = (byte) (message[9] & EX_PURIFIER_MASK | parameter);
            message[message.length - 2] = (byte)new Random().nextInt(100);//设置sn码
            message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
            sendDataMessage((byte) 2, message);
        }
    }

    /**
     * 左右风模式（内部方法，使用内部硬编码的默认状态对象）
     * @param
     * 0x80=left fan,最左出风
     * 0x00=left,中左出风
     * 0x40=right,中右出风
     * 0xc0=right fan,最右出风
     */
    @Deprecated
    public void setExtraSwingLr(byte parameter) {
        setDefaultState();
        byte[] message = state.getBytes();
        message[0] = 0x40;
        int EX_LR_FAN_MASK = 0x3c;
        // & 0x3C keeps bits 2–5 and clears bits 0, 1, 6 and 7, so the parameter's top two bits
        // pick the left-right setting; for example 0xFF with 0x40 gives 0x7C.
        message[7] = (byte) (message[7] & EX_LR_FAN_MASK | parameter);
        message[message.length - 2] = (byte)new Random().nextInt(100);//设置sn码
        message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
        sendDataMessage((byte) 2, message);
    }

    /**
     * 左右风模式
     * @param
     * 0x80=left fan,最左出风
     * 0x00=left,中左出风
     * 0x40=right,中右出风
     * 0xc0=right fan,最右出风
     */
    public void setExtraSwingLr(byte[] stateBytes, byte parameter) {
        UartDataFormat model = UartDataFormat.toObject(stateBytes);
        if(model != null) {
            MideaAirConditionerState tempState = MideaAirConditionerState.fromUartData(model);
            byte[] message = tempState.getBytes();
            int EX_LR_FAN_MASK = 0x3c;
            message[7] = (byte) (message[7] & EX_LR_FAN_MASK | parameter);
            message[message.length - 2] = (byte)new Random().nextInt(100);//设置sn码
            message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
            sendDataMessage((byte) 2, message);
        }
    }

    /**
     * 上下风模式（内部方法，使用内部硬编码的默认状态对象）
     * @param
     * 0x80=up fan,最上出风
     * 0x00=up,中上出风
     * 0x40=down,中下出风
     * 0xc0=down fan,最下出风
     */
    @Deprecated
    public void setExtraSwingUd(byte parameter) {
        setDefaultState();
        byte[] message = state.getBytes();
        message[0] = 0x40;
        int EX_UD_FAN_MASK = 0x33;
        // & 0x33 keeps bits 0, 1, 4 and 5 and clears bits 2, 3, 6 and 7 before the parameter is
        // ORed in; for example 0xFF with 0x80 gives 0xB3.
        message[7] = (byte) (message[7] & EX_UD_FAN_MASK | parameter);
        message[message.length - 2] = (byte)new Random().nextInt(100);//设置sn码
        message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
        sendDataMessage((byte) 2, message);
    }

    /**
     * 上下风模式
     * @param
     * 0x80=up fan,最上出风
     * 0x00=up,中上出风
     * 0x40=down,中下出风
     * 0xc0=down fan,最下出风
     */
    public void setExtraSwingUd(byte[] stateBytes, byte parameter) {
        UartDataFormat model = UartDataFormat.toObject(stateBytes);
        if(model != null) {
            MideaAirConditionerState tempState = MideaAirConditionerState.fromUartData(model);
            byte[] message = tempState.getBytes();
            int EX_UD_FAN_MASK = 0x33;
            message[7] = (byte) (message[7] & EX_UD_FAN_MASK | parameter);
            message[message.length - 2] = (byte)new Random().nextInt(100);//设置sn码
            message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
            sendDataMessage((byte) 2, message);
        }
    }

    /**
     * 风速（内部方法，使用内部硬编码的默认状态对象）
     * @param
     * 0=auto
     * 0x96=max
     * 0x66=med
     * 0x32=min
     * 0xd0=silent
     */
    @Deprecated
    public void setFanspeed( byte parameter){
        setDefaultState();
        byte[] message = state.getBytes();
        message[0] = 0x40;
        // The whole of byte 3 is replaced, so the parameter is sent exactly as one of the listed
        // speed codes.
        message[3] = parameter;
        message[message.length - 2] = (byte)new Random().nextInt(100);//设置sn码
        message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
        sendDataMessage((byte) 2, message);
    }
    /**
     * 风速
     * @param
     * 0=auto
     * 0x96=max
     * 0x66=med
     * 0x32=min
     * 0xd0=silent
     */
    public void setFanspeed(byte[] stateBytes, byte parameter){
        // This overload leaves byte 0 as produced by getBytes and replaces byte 3 with the
        // parameter.
        UartDataFormat model = UartDataFormat.toObject(stateBytes);
        if(model != null) {
            MideaAirConditionerState tempState = MideaAirConditionerState.fromUartData(model);
            byte[] message = tempState.getBytes();
            message[3] = parameter;
            message[message.length - 2] = (byte)new Random().nextInt(100);//设置sn码
            message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
            sendDataMessage((byte) 2, message);
        }
    }

    /**
     * 运行模式（内部方法，使用内部硬编码的默认状态对象）
     * @param
     * 0x20=auto mode
     * 0x40=cool mode
     * 0x60=dry mode
     * 0x80=hot mode
     * 0xA0=windscan mode
     */
    @Deprecated
    public void setMode(byte parameter){
        setDefaultState();
        byte[] message = state.getBytes();
        message[0] = 0x40;
        byte MODE_MASK = 0x1F;
        // & 0x1F keeps the low five bits and the parameter supplies bits 5–7; for example 0x5A
        // with 0x80 gives 0x9A.
        message[2] = (byte) (message[2]&MODE_MASK| parameter);
        message[message.length - 2] = (byte)new Random().nextInt(100);//设置sn码
        message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
        sendDataMessage((byte) 2, message);
    }

    /**
     * 设置空调模式(自动，制冷，制热，除湿，送风)
     * @param
     * 0x20=auto mode
     * 0x40=cool mode
     * 0x60=dry mode
     * 0x80=hot mode
     * 0xA0=windscan mode
     */
    public void setMode(byte[] stateBytes, byte parameter){
        UartDataFormat model = UartDataFormat.toObject(stateBytes);
        if(model != null) {
            MideaAirConditionerState tempState = MideaAirConditionerState.fromUartData(model);
            byte[] message = tempState.getBytes();
            byte MODE_MASK = 0x1F;
            message[2] = (byte) (message[2] & MODE_MASK | parameter);
            message[message.length - 2] = (byte) new Random().nextInt(100);//设置sn码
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
        byte[] message = state.getBytes();
        message[0] = 0x40;
        byte POWER_MASK = 0x1;
        int onbit = 0x2;
        // Bit 0 is cleared, bit 1 is always set and the parameter is ORed in: 0x03 with 0x00 gives
        // 0x02, and 0x02 with 0x01 gives 0x03.
        message[1] = (byte) ((message[1]&~POWER_MASK)| onbit|parameter);
        message[message.length - 2] = (byte)new Random().nextInt(100);//设置sn码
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
            MideaAirConditionerState tempState = MideaAirConditionerState.fromUartData(model);
            byte[] message = tempState.getBytes();
            byte POWER_MASK = 0x1;
            int onbit = 0x2;
            message[1] = (byte) ((message[1] & ~POWER_MASK) | onbit | parameter);
            message[message.length - 2] = (byte) new Random().nextInt(100);//设置sn码
            message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
            sendDataMessage((byte) 2, message);
        }
    }

    /**
     * 温度（内部方法，使用内部硬编码的默认状态对象）
     * @param
     * 16-30 制冷温度
     */
    @Deprecated
    public void setTemperature(byte parameter){
        setDefaultState();
        byte[] message = state.getBytes();
        message[0] = 0x40;
        byte TEMPERATURE_MASK = (byte)0xF0;
        // & 0xF0 keeps the upper four bits and the parameter is ORed in as given, with no range
        // check on it.
        message[2] = (byte) (message[2]&TEMPERATURE_MASK|parameter);
        message[message.length - 2] = (byte)new Random().nextInt(100);//设置sn码
        message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
        sendDataMessage((byte) 2, message);
    }

    /**
     * 制冷温度设置
     * @param
     * 16-30 制冷温度
     */
    public void setTemperature(byte[] stateBytes, byte parameter){
        UartDataFormat model = UartDataFormat.toObject(stateBytes);
        if(model != null) {
            MideaAirConditionerState tempState = MideaAirConditionerState.fromUartData(model);
            byte[] message = tempState.getBytes();
            byte TEMPERATURE_MASK = (byte) 0xF0;
            message[2] = (byte) (message[2] & TEMPERATURE_MASK | parameter);
            message[message.length - 2] = (byte) new Random().nextInt(100);//设置sn码
            message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
            sendDataMessage((byte) 2, message);
        }
    }

}
