/*
 * Turns raw serial frames into per-device state objects, builds device objects from property maps,
 * finds entries in lists, and renders device state as Chinese status text. fromUartData parses a
 * frame with UartDataFormat and picks a state parser by the frame's device-type byte, then stores
 * the frame's message type code on the result as its data type. getStateText later reads that data
 * type to choose a text prefix. It then appends one fragment per requested key, while
 * getDeviceStateText renders a whole-device summary with no key filter. getDevice and
 * getDeviceNameByDeviceType dispatch on the same device-type bytes, but getDevice reads the byte
 * from a map. All methods are static and keep no state between calls.
 */
package com.branoro.msmartssk.common.datas;

import com.branoro.msmartssk.common.datas.device.ExDataDevice;
import com.branoro.msmartssk.common.datas.device.MideaAirConditioner;
import com.branoro.msmartssk.common.datas.device.MideaAirConditionerFans;
import com.branoro.msmartssk.common.datas.device.MideaAirDryer;
import com.branoro.msmartssk.common.datas.device.MideaAirPurifier;
import com.branoro.msmartssk.common.datas.device.MideaAirWaterHeater;
import com.branoro.msmartssk.common.datas.device.MideaCurtain;
import com.branoro.msmartssk.common.datas.device.MideaDishWasher;
import com.branoro.msmartssk.common.datas.device.MideaDurmWasher;
import com.branoro.msmartssk.common.datas.device.MideaElectricFan;
import com.branoro.msmartssk.common.datas.device.MideaElectricWaterHeater;
import com.branoro.msmartssk.common.datas.device.MideaHeater;
import com.branoro.msmartssk.common.datas.device.MideaHood;
import com.branoro.msmartssk.common.datas.device.MideaHumidifier;
import com.branoro.msmartssk.common.datas.device.MideaInduction;
import com.branoro.msmartssk.common.datas.device.MideaInductionCooker;
import com.branoro.msmartssk.common.datas.device.MideaMDV;
import com.branoro.msmartssk.common.datas.device.MideaMicrowaveOven;
import com.branoro.msmartssk.common.datas.device.MideaOven;
import com.branoro.msmartssk.common.datas.device.MideaPlug;
import com.branoro.msmartssk.common.datas.device.MideaPressureCooker;
import com.branoro.msmartssk.common.datas.device.MideaRefrigerator;
import com.branoro.msmartssk.common.datas.device.MideaRiceCooker;
import com.branoro.msmartssk.common.datas.device.MideaSoybeanMachine;
import com.branoro.msmartssk.common.datas.device.MideaSteamer;
import com.branoro.msmartssk.common.datas.device.MideaToster;
import com.branoro.msmartssk.common.datas.device.MideaWaterPurifier;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.datas.device.state.MideaAirConditionerFansState;
import com.branoro.msmartssk.common.datas.device.state.MideaAirConditionerState;
import com.branoro.msmartssk.common.datas.device.state.MideaAirDryerState;
import com.branoro.msmartssk.common.datas.device.state.MideaAirPurifierState;
import com.branoro.msmartssk.common.datas.device.state.MideaAirWaterHeaterState;
import com.branoro.msmartssk.common.datas.device.state.MideaCurtainState;
import com.branoro.msmartssk.common.datas.device.state.MideaDishWasherState;
import com.branoro.msmartssk.common.datas.device.state.MideaDurmWasherState;
import com.branoro.msmartssk.common.datas.device.state.MideaElectricFanState;
import com.branoro.msmartssk.common.datas.device.state.MideaElectricWaterHeaterState;
import com.branoro.msmartssk.common.datas.device.state.MideaHeaterState;
import com.branoro.msmartssk.common.datas.device.state.MideaHoodState;
import com.branoro.msmartssk.common.datas.device.state.MideaHumidifierState;
import com.branoro.msmartssk.common.datas.device.state.MideaInductionCookerState;
import com.branoro.msmartssk.common.datas.device.state.MideaInductionState;
import com.branoro.msmartssk.common.datas.device.state.MideaMDVState;
import com.branoro.msmartssk.common.datas.device.state.MideaMicrowaveOvenState;
import com.branoro.msmartssk.common.datas.device.state.MideaOvenState;
import com.branoro.msmartssk.common.datas.device.state.MideaPlugState;
import com.branoro.msmartssk.common.datas.device.state.MideaPressureCookerState;
import com.branoro.msmartssk.common.datas.device.state.MideaRefrigeratorState;
import com.branoro.msmartssk.common.datas.device.state.MideaRiceCookerState;
import com.branoro.msmartssk.common.datas.device.state.MideaSoybeanMachineState;
import com.branoro.msmartssk.common.datas.device.state.MideaSteamerState;
import com.branoro.msmartssk.common.datas.device.state.MideaTosterState;
import com.branoro.msmartssk.common.datas.device.state.MideaWaterPurifierState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.util.Util;
import com.branoro.msmartssk.mideavoice.utility.DeviceControlIntent;

import java.util.List;
import java.util.Map;

/**
 * Stateless holder of static helpers. The chain of device-type byte comparisons is repeated in
 * fromUartData, getDevice and getDeviceNameByDeviceType, so a new device type needs a branch in
 * each of them, plus text branches in getDeviceStateText and getStateText if it should produce
 * status text.
 */
public class DataUtil {
    //由串口数据转化成相应数据对象
    public static DataDeviceState fromUartData(byte[] uartData) {
        DataDeviceState obj = null;
        // A frame shorter than 11 bytes is rejected before parsing, so UartDataFormat.toObject
        // only ever receives 11 or more bytes; a null array takes the same early null return.
        if (uartData == null || uartData.length < 11) {
            return obj;
        }else{
            UartDataFormat dataFormat = UartDataFormat.toObject(uartData);// 将数据流转化为数据对象
            // toObject may yield null for a frame it cannot decode; that case skips the dispatch
            // and reaches the final return with obj still null.
            if(dataFormat != null){
                // The (byte) casts are required: a literal such as 0xAC is the int 172, while a
                // byte field holds the signed value -84, so comparing without the cast would never
                // match for any literal above 0x7F. The branches test distinct values, so their
                // order does not change the result.
                if (dataFormat.deviceType == (byte) 0xAC) {
                    obj = MideaAirConditionerState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xFC) {
                    obj = MideaAirPurifierState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xFA) {
                    obj = MideaElectricFanState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xA1) {
                    obj = MideaAirDryerState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xFD){
                    obj = MideaHumidifierState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xFB) {
                    obj = MideaHeaterState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xFE) {
                    obj = MideaAirConditionerFansState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xDB) {
                    obj = MideaDurmWasherState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xE2) {
                    obj = MideaElectricWaterHeaterState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xED) {
                    obj = MideaWaterPurifierState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xCD) {
                    obj = MideaAirWaterHeaterState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xB0){
                    obj = MideaMicrowaveOvenState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xB1) {
                    obj = MideaOvenState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xB4) {
                    obj = MideaTosterState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xB9) {
                    obj = MideaInductionState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xEB) {
                    obj = MideaInductionCookerState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xCA){
                    obj = MideaRefrigeratorState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xE1) {
                    obj = MideaDishWasherState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xEA) {
                    obj = MideaRiceCookerState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xB2){
                    obj = MideaSteamerState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xB6) {
                    obj = MideaHoodState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xEC) {
                    obj = MideaPressureCookerState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xEF){
                    obj = MideaSoybeanMachineState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0x10) {
                    obj = MideaPlugState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0xCC) {
                    obj = MideaMDVState.fromUartData(dataFormat);
                } else if (dataFormat.deviceType == (byte) 0x14) {
                    obj = MideaCurtainState.fromUartData(dataFormat);
                } else {
                    // Unknown device types still get a base state object, so callers receive the
                    // data type and can tell a parsed but unrecognised frame from a rejected one
                    // (null).
                    obj = new DataDeviceState();
                }
                // The per-type fromUartData parsers can return null, so the data type is only set
                // on an object that exists; a null from a parser passes through to the caller.
                if (obj != null) {
                    // The data type drives the prefix chosen in getStateText: 2 gives the "已设置："
                    // prefix, 3 or 4 give "当前状态：", and any other value gives no prefix.
                    obj.setDataType(dataFormat.messageTypeCode);
                }
                return obj;
            }
        }
        return obj;
    }

    /**
     * 返回指定命令集列表里面的控制意图
     * @param devIntents 指定的待控制意图列表
     * @param deviceID  设备id 在指定命令集里查找
     * @param messageId 命令id 在指定命令集里查找
     * @return 匹配的控制意图，若无则返回null
     */
    public static DeviceControlIntent getDevControlIntent(List<DeviceControlIntent> devIntents, String deviceID, short messageId){
        // A null or empty list, or a null device id, gives null at once; a null device id would
        // otherwise throw on the equals call in the loop.
        if(devIntents == null || devIntents.size() == 0 || deviceID == null){
            return null;
        }else{
            // Linear scan that returns the first intent whose deviceId equals the given id and
            // whose messageId equals the given short. Later duplicates with the same pair are
            // never returned, so list order decides which one wins.
            for (int i = 0; i < devIntents.size(); i++) {
                if(deviceID.equals(devIntents.get(i).deviceId) && messageId == devIntents.get(i).messageId){
                    return devIntents.get(i);
                }
            }
        }

        return null;
    }

    /**
     * 返回对应的设备
     */
    public static ExDataDevice getDevice(Map<String, Object> map){
        // With a null map the type stays 0, which matches no branch below, so a plain ExDataDevice
        // is built from the null map.
        byte deviceType = 0;
        if(map != null){
            // A non-null map must hold a "deviceType" entry; its toString text is handed to
            // Util.hexStringToByte, and the resulting byte selects the device class.
            deviceType = Util.hexStringToByte(map.get("deviceType").toString());
        }

        ExDataDevice device;
        // The same device-type bytes as fromUartData select the matching device class, and each
        // constructor receives the whole map. The branches are mutually exclusive, so their order
        // is free.
        if(deviceType == (byte)0xAC){
            device = new MideaAirConditioner(map);
        }else if(deviceType == (byte)0xA1){
            device = new MideaAirDryer(map);
        }else if(deviceType == (byte)0xFC){
            device = new MideaAirPurifier(map);
        }else if(deviceType == (byte)0xFA){
            device = new MideaElectricFan(map);
        }else if(deviceType == (byte)0xFD){
            device = new MideaHumidifier(map);
        }else if(deviceType == (byte)0xFB){
            device = new MideaHeater(map);
        }else if(deviceType == (byte)0xFE){
            device = new MideaAirConditionerFans(map);
        }else if(deviceType == (byte)0xE1){
            device = new MideaDishWasher(map);
        }else if(deviceType == (byte)0xB9){
            device = new MideaInduction(map);
        }else if(deviceType == (byte)0xEB){
            device = new MideaInductionCooker(map);
        }else if(deviceType == (byte)0xB0){
            device = new MideaMicrowaveOven(map);
        }else if(deviceType == (byte)0xB1){
            device = new MideaOven(map);
        }else if(deviceType == (byte)0xCA){
            device = new MideaRefrigerator(map);
        }else if(deviceType == (byte)0xB4){
            device = new MideaToster(map);
        }else if(deviceType == (byte)0xEA){
            device = new MideaRiceCooker(map);
        }else if(deviceType == (byte)0xB2){
            device = new MideaSteamer(map);
        }else if(deviceType == (byte)0xB6){
            device = new MideaHood(map);
        }else if(deviceType == (byte)0xEC){
            device = new MideaPressureCooker(map);
        }else if(deviceType == (byte)0xEF){
            device = new MideaSoybeanMachine(map);
        }else if(deviceType == (byte)0xDB){
            device = new MideaDurmWasher(map);
        }else if(deviceType == (byte)0xE2){
            device = new MideaElectricWaterHeater(map);
        }else if(deviceType == (byte)0xED){
            device = new MideaWaterPurifier(map);
        }else if(deviceType == (byte)0xCD){
            device = new MideaAirWaterHeater(map);
        }else if(deviceType == (byte)0x10){
            device = new MideaPlug(map);
        }
        else if(deviceType == (byte)0x14){
            device = new MideaCurtain(map);
        }
        else if(deviceType == (byte)0xCC){
            device = new MideaMDV(map);
        }else{
            // Any type byte without its own branch, 0 included, yields the base ExDataDevice.
            device = new ExDataDevice(map);
        }
        return device;
    }

    /**
     * 从扩展设备列表里面按设备id查找设备； 若无 则返回null
     */
    public static ExDataDevice getDeviceFromList(String id, List<ExDataDevice> devices){
        // A null id, a null list or an empty list gives null without scanning.
        if(id == null || devices == null || devices.size() == 0){
            return null;
        }

        // Returns the first device whose deviceID equals id; because the test is id.equals(...), a
        // device with a null deviceID simply does not match.
        for (int i = 0; i < devices.size(); i++) {
            if(id.equals(devices.get(i).deviceID)){
                return devices.get(i);
            }
        }
        return null;
    }

    /**
     * 通过设备类型获取设备名
     */
    public static String getDeviceNameByDeviceType(byte deviceType){
        // The fallback name is returned for every byte without a branch, including 0.
        String name = "未知设备";
        if(deviceType == (byte)0xAC){
            name = "空调";
        }else if(deviceType == (byte)0xA1){
            name = "除湿机";
        }else if(deviceType == (byte)0xFC){
            name = "空气净化器";
        }else if(deviceType == (byte)0xFA){
            name = "电风扇";
        }else if(deviceType == (byte)0xFD){
            name = "加湿器";
        }else if(deviceType == (byte)0xFB){
            name = "取暖器";
        }else if(deviceType == (byte)0xFE){
            name = "空调扇或冷风扇";
        }else if(deviceType == (byte)0xE1){
            name = "洗碗机";
        }else if(deviceType == (byte)0xB9){
            name = "多头炉";
        }else if(deviceType == (byte)0xEB){
            name = "电磁炉";
        }else if(deviceType == (byte)0xB0){
            name = "微波炉";
        }else if(deviceType == (byte)0xB1){
            name = "大烤箱";
        }else if(deviceType == (byte)0xCA){
            name = "冰箱";
        }else if(deviceType == (byte)0xB4){
            name = "小烤箱";
        }else if(deviceType == (byte)0xEA){
            name = "电饭煲";
        }else if(deviceType == (byte)0xB2){
            name = "蒸汽炉";
        }else if(deviceType == (byte)0xB6){
            name = "抽油烟机";
        }else if(deviceType == (byte)0xEC){
            name = "压力锅";
        }else if(deviceType == (byte)0xEF){
            name = "豆浆机";
        }else if(deviceType == (byte)0xB3){
            name = "消毒柜";
        }else if(deviceType == (byte)0xDB){
            name = "洗衣机";
        }else if(deviceType == (byte)0xE2){
            name = "电热水器";
        }else if(deviceType == (byte)0xED){
            name = "净饮机";
        }else if(deviceType == (byte)0xCD){
            name = "空气能热水器";
        }else if(deviceType == (byte)0x10){
            name = "智能插座";
        }else if(deviceType == (byte)0x14){
            name = "智能窗帘";
        }else if(deviceType == (byte)0xCC){
            name = "中央空调";
        }
        return name;
    }

    /**
     * 获取设备状态字符串描述
     */
    public static String getDeviceStateText(DataDeviceState state){
        // Returns null for a null state. For a state subclass with no branch below, and for the
        // base DataDeviceState, the builder stays empty and the result is the empty string "", not
        // null.
        String stateText = null;
        if (state == null) {
            return stateText;
        }else{
            // Each branch casts the state to its subclass and appends fragments in a fixed order,
            // such as power, mode, fan speed and readings. A value with no matching constant adds
            // nothing, so unknown codes are silently left out rather than reported.
            StringBuilder stateBuffer = new StringBuilder();
            if (state instanceof MideaAirConditionerState) {
                // Power 1 renders the full on-state summary and 0 renders only the off text. Any
                // other power value appends nothing, so the air conditioner then yields "".
                if (((MideaAirConditionerState) state).getPower() == 1) {
                    stateBuffer.append("打开，");
                    // 添加模式
                    if (((MideaAirConditionerState) state).getMode() == 32) {
                        stateBuffer.append("模式:自动，");
                    } else if (((MideaAirConditionerState) state).getMode() == 64) {
                        stateBuffer.append("模式:制冷，");
                    } else if (((MideaAirConditionerState) state).getMode() == -96) {
                        stateBuffer.append("模式:送风，");
                    } else if (((MideaAirConditionerState) state).getMode() == -128) {
                        stateBuffer.append("模式:制热，");
                    } else if (((MideaAirConditionerState) state).getMode() == 96) {
                        stateBuffer.append("模式:抽湿，");
                    }
                    // 添加风速，风速为101或102 为自动风
                    if (((MideaAirConditionerState) state).getFanspeed() == 101) {
                        stateBuffer.append("自动风，");
                    } else if (((MideaAirConditionerState) state).getFanspeed() == 102) {
                        stateBuffer.append("自动风，");
                    } else if (((MideaAirConditionerState) state).getFanspeed() == 80) {
                        stateBuffer.append("高风，");
                    } else if (((MideaAirConditionerState) state).getFanspeed() == 60) {
                        stateBuffer.append("中档风速，");
                    } else if (((MideaAirConditionerState) state).getFanspeed() == 40) {
                        stateBuffer.append("低风，");
                    } else if (((MideaAirConditionerState) state).getFanspeed() == 20) {
                        stateBuffer.append("静音风，");
                    }
                    // The (int) casts drop any fractional part, for example a set temperature of
                    // 25.5 is shown as 25度.
                    stateBuffer.append("设定温度：" + (int)((MideaAirConditionerState) state).getTemperature() +"度，");
                    stateBuffer.append("当前温度：" + (int)((MideaAirConditionerState) state).getIndoorTemperature()+"度，");
                }else if(((MideaAirConditionerState) state).getPower() == 0){
                    stateBuffer.append("关闭，");
                }
            }else if(state instanceof MideaAirPurifierState){
                if (((MideaAirPurifierState) state).getPower() == 1) {
                    stateBuffer.append("打开，");
                    // 添加模式
                    if (((MideaAirPurifierState) state).getMode() == 16) {
                        stateBuffer.append("模式:自动，");
                    } else if (((MideaAirPurifierState) state).getMode() == 32) {
                        stateBuffer.append("模式:手动，");
                    } else if (((MideaAirPurifierState) state).getMode() == 48) {
                        stateBuffer.append("模式:睡眠，");
                    }
                    // 添加风速
                    if (((MideaAirPurifierState) state).getFanspeed() == 102) {
                        stateBuffer.append("自动风，");
                    }else if(((MideaAirPurifierState) state).getFanspeed() == 101){
                        stateBuffer.append("固定风，");
                    }else if (((MideaAirPurifierState) state).getFanspeed() == 80) {
                        stateBuffer.append("高风，");
                    } else if (((MideaAirPurifierState) state).getFanspeed() == 60) {
                        stateBuffer.append("中档风速，");
                    } else if (((MideaAirPurifierState) state).getFanspeed() == 40) {
                        stateBuffer.append("低风，");
                    } else if (((MideaAirPurifierState) state).getFanspeed() == 20) {
                        stateBuffer.append("静音风，");
                    }
                    // 负离子，on/off
                    if(((MideaAirPurifierState) state).getAnion() == 0){
                        stateBuffer.append("负离子关闭，");
                    } else if(((MideaAirPurifierState) state).getAnion() == 64){
                        stateBuffer.append("负离子打开，");
                    }
                    //PM2.5
                    stateBuffer.append("PM2.5：" + ((MideaAirPurifierState) state).getPm25() + ",");
                    // TVOC挥发气体指数
                    stateBuffer.append("挥发气体指数：" + ((MideaAirPurifierState) state).getTvoc());
                }else if(((MideaAirPurifierState) state).getPower() == 0){
                    stateBuffer.append("关闭，");
                }
            } else if (state instanceof MideaAirDryerState) {
                if (((MideaAirDryerState) state).getPower() == 1) {
                    stateBuffer.append("打开，");
                    // 添加模式
                    if (((MideaAirDryerState) state).getMode() == 3) {
                        stateBuffer.append("自动除湿，");
                    } else if (((MideaAirDryerState) state).getMode() == 4) {
                        stateBuffer.append("干衣除湿，");
                    } else if (((MideaAirDryerState) state).getMode() == 2) {
                        stateBuffer.append("连续除湿，");
                    } else if (((MideaAirDryerState) state).getMode() == 1) {
                        stateBuffer.append("设定除湿，");
                    }
                    // 添加风速
                    if (((MideaAirDryerState) state).getFanspeed() == 80) {
                        stateBuffer.append("高风，");
                    } else if (((MideaAirDryerState) state).getFanspeed() == 60) {
                        stateBuffer.append("中档风速，");
                    } else if (((MideaAirDryerState) state).getFanspeed() == 40) {
                        stateBuffer.append("低风，");
                    } else if (((MideaAirDryerState) state).getFanspeed() == 20) {
                        stateBuffer.append("静音风，");
                    }
                    // 负离子，on/off
                    if(((MideaAirDryerState) state).getAnion() == 0){
                        stateBuffer.append("负离子关闭，");
                    } else if(((MideaAirDryerState) state).getAnion() == 64){
                        stateBuffer.append("负离子打开，");
                    }
                    // 当前湿度
                    stateBuffer.append("当前湿度：" + (int)((MideaAirDryerState) state).getCurHumidity() +"%,");
                }else if(((MideaAirDryerState) state).getPower() == 0){
                    stateBuffer.append("关闭，");
                }
            } else if(state instanceof MideaHumidifierState){
                if (((MideaHumidifierState) state).getPower() == 1) {
                    stateBuffer.append("打开，");
                    // 添加风速
                    if (((MideaHumidifierState) state).getFanspeed() == 80) {
                        stateBuffer.append("高风，");
                    } else if (((MideaHumidifierState) state).getFanspeed() == 60) {
                        stateBuffer.append("中档风速，");
                    } else if (((MideaHumidifierState) state).getFanspeed() == 40) {
                        stateBuffer.append("低风，");
                    }
                    // 设置湿度
                    if (((MideaHumidifierState) state).getSetHumidity() == 60) {
                        stateBuffer.append("设定湿度：60%，");
                    } else if (((MideaHumidifierState) state).getSetHumidity() == 50) {
                        stateBuffer.append("设定湿度：50%，");
                    } else if (((MideaHumidifierState) state).getSetHumidity() == 40) {
                        stateBuffer.append("设定湿度：40%，");
                    } else if (((MideaHumidifierState) state).getSetHumidity() == 100) {
                        stateBuffer.append("设定湿度：100%，");
                    }
                    // 当前湿度
                    stateBuffer.append("当前湿度：" + (int)((MideaHumidifierState) state).getCurHumidity() +"%,");
                }else if(((MideaHumidifierState) state).getPower() == 0){
                    stateBuffer.append("关闭，");
                }
            } else if(state instanceof MideaCurtainState) {
                // Curtains have no power check; work status 1, 2 and 3 map to open, closed and
                // stopped, and any other status yields "".
                if (((MideaCurtainState) state).getWorkStatus() == 1) {
                    stateBuffer.append("状态：打开，");
                } else if (((MideaCurtainState) state).getWorkStatus() == 2) {
                    stateBuffer.append("状态：关闭，");
                } else if(((MideaCurtainState) state).getWorkStatus() == 3){
                    stateBuffer.append("状态：停止，");
                }
            } else if(state instanceof MideaPlugState){
                // The plug summary is power only, with 1 for on and 0 for off.
                if (((MideaPlugState) state).getPower() == 1) {
                    stateBuffer.append("打开，");
                } else if (((MideaPlugState) state).getPower() == 0) {
                    stateBuffer.append("关闭，");
                }
            } else if(state instanceof MideaElectricFanState) {
                if (((MideaElectricFanState) state).getPower() == 1) {
                    stateBuffer.append("打开，");
                    // The gear number is appended only in mode 2. The other modes (4, 8, 6 and 10)
                    // show just their mode text, so for example mode 2 with gear 3 gives
                    // "正常风，3档，".
                    if (((MideaElectricFanState) state).getMode() == 2) {
                        stateBuffer.append("正常风，");
                        stateBuffer.append(((MideaElectricFanState) state).getGear() + "档，");
                    } else if (((MideaElectricFanState) state).getMode() == 4) {
                        stateBuffer.append("自然风，");
                    } else if (((MideaElectricFanState) state).getMode() == 8) {
                        stateBuffer.append("舒适风，");
                    } else if (((MideaElectricFanState) state).getMode() == 6) {
                        stateBuffer.append("睡眠风，");
                    } else if (((MideaElectricFanState) state).getMode() == 10) {
                        stateBuffer.append("静音风，");
                    }
                    // 摇头
                    if (((MideaElectricFanState) state).getSwingAngle() == 17) {
                        stateBuffer.append("30度摇头，");
                    } else if (((MideaElectricFanState) state).getSwingAngle() == 33) {
                        stateBuffer.append("60度摇头，");
                    } else if (((MideaElectricFanState) state).getSwingAngle() == 49) {
                        stateBuffer.append("90度摇头，");
                    }
                } else if (((MideaElectricFanState) state).getPower() == 0) {
                    stateBuffer.append("关闭，");
                }
            }else if(state instanceof MideaHeaterState) {
                if (((MideaHeaterState) state).getPower() == 1) {
                    stateBuffer.append("打开，");
                    // The gear and the two temperatures are read as bytes, so they are appended as
                    // signed decimal numbers.
                    byte gear = ((MideaHeaterState) state).getGear();
                    byte curTemp = ((MideaHeaterState) state).getCurTemp();
                    byte temp = ((MideaHeaterState) state).getTemperature();
                    // gearTxt falls back to the raw number, so gear 2 gives "档位：高暖风档", gear 1
                    // gives "低暖风", and gear 3 gives "档位：3档".
                    String gearTxt = gear + "";
                    if (gear == 2) {
                        gearTxt = "高暖风";
                    } else if (gear == 1) {
                        gearTxt = "低暖风";
                    }
                    stateBuffer.append("档位：" + gearTxt + "档，设定温度"+ temp +"度,当前温度：" + curTemp + "度");
                } else if (((MideaHeaterState) state).getPower() == 2) {
                    stateBuffer.append("关闭，");
                }
            }else if(state instanceof MideaElectricWaterHeaterState) {
                // While on, the water heater always appends set temperature, current water
                // temperature and hot-water level, each truncated by an int cast.
                if (((MideaElectricWaterHeaterState) state).getPower() == 1){
                    stateBuffer.append("打开，");
                    // 设定温度
                    stateBuffer.append("设定温度：" + (int)((MideaElectricWaterHeaterState) state).getTemperature() + "度,");
                    // 当前温度
                    stateBuffer.append("当前水温：" + (int)((MideaElectricWaterHeaterState) state).getCurTemp() + "度,");
                    // 当前热水量
                    stateBuffer.append("当前热水量：" + (int)((MideaElectricWaterHeaterState) state).getHeatWaterLevel() + "%,");
                }else if(((MideaElectricWaterHeaterState) state).getPower() == 0){
                    stateBuffer.append("关闭，");
                }

            }else if(state instanceof MideaHoodState){
                // Work status 1 renders the on text and the fan gear (1 to 4), and 0 renders off.
                // The floodlight check after this block runs in every case, so a hood can report
                // its light even when off.
                if(((MideaHoodState) state).getWorkstatus() == 1){
                    stateBuffer.append("打开，");
                    if(((MideaHoodState) state).getGear() == 1){
                        stateBuffer.append("风速1档，");
                    } else if (((MideaHoodState) state).getGear() == 2){
                        stateBuffer.append("风速2档，");
                    } else if (((MideaHoodState) state).getGear() == 3){
                        stateBuffer.append("风速3档，");
                    } else if (((MideaHoodState) state).getGear() == 4) {
                        stateBuffer.append("风速4档，");
                    }
                }else if (((MideaHoodState) state).getWorkstatus() == 0){
                    stateBuffer.append("关闭，");
                }
                // 照明灯
                if(((MideaHoodState) state).getFloodlight() == -128){
                    stateBuffer.append("照明灯打开，");
                }else if(((MideaHoodState) state).getFloodlight() == 0){
                    stateBuffer.append("照明灯关闭，");
                }
            }else if(state instanceof MideaTosterState){
                // The toaster summary is one status text chosen from codes 1, 7, 5, 2 and 8; any
                // other code yields "".
                if(((MideaTosterState) state).getWorkStatus() == 1){
                    stateBuffer.append("打开待机中，");
                } else if(((MideaTosterState) state).getWorkStatus() == 7){
                    stateBuffer.append("关闭省电中，");
                } else if (((MideaTosterState) state).getWorkStatus() == 5){
                    stateBuffer.append("已童锁，");
                } else if (((MideaTosterState) state).getWorkStatus() == 2){
                    stateBuffer.append("正在工作中，");
                } else if (((MideaTosterState) state).getWorkStatus() == 8){
                    stateBuffer.append("停止工作，");
                }
            }else if(state instanceof MideaDishWasherState) {
                if (((MideaDishWasherState) state).getPower() == 1) {
                    stateBuffer.append("打开，");
                    // Running state and program are read once as bytes and reused by both checks
                    // below.
                    byte workStatus = ((MideaDishWasherState) state).getRunningState();
                    byte program = ((MideaDishWasherState) state).getProgram();
                    // The program name is shown only while the running state is 1 or 2 (running or
                    // paused); in standby or fault the program is left out.
                    if (workStatus == 1 || workStatus == 2) {
                        if (program == 6) {
                            stateBuffer.append("90分钟洗，");
                        } else if (program == 4) {
                            stateBuffer.append("经济洗，");
                        } else if (program == 5) {
                            stateBuffer.append("玻璃洗，");
                        } else if (program == 3) {
                            stateBuffer.append("标准洗，");
                        } else if (program == 7) {
                            stateBuffer.append("快速洗，");
                        } else if (program == 8) {
                            stateBuffer.append("预冲洗，");
                        } else if (program == 2) {
                            stateBuffer.append("强力洗，");
                        }
                    }
                    // This chain runs after the program text, so a running dishwasher reads, for
                    // example, "打开，标准洗，运行中，".
                    if (workStatus == 3){
                        stateBuffer.append("待机中，");
                    } else if (workStatus == 1){
                        stateBuffer.append("运行中，");
                    } else if (workStatus == 2){
                        stateBuffer.append("运行暂停中，");
                    } else if(workStatus == 4){
                        stateBuffer.append("故障中，");
                    }
                    // 锁
                    byte lock = ((MideaDishWasherState) state).getLock();
                    if(lock == 1){
                        stateBuffer.append("已上锁。");
                    }else if(lock == 0){
                        stateBuffer.append("未锁。");
                    }
                }else if(((MideaDishWasherState) state).getPower() == 0){
                    stateBuffer.append("关闭，");
                }
            }else if(state instanceof MideaRefrigeratorState){
                // The refrigerator has no overall power value; each compartment is described in
                // turn: storage, then freezer, then variable.
                MideaRefrigeratorState refrigeratorState = (MideaRefrigeratorState) state;
                // 冷藏室
                if( refrigeratorState.getStoragePower() == 0){
                    stateBuffer.append("冷藏室电源打开，");
                    if(refrigeratorState.getStorageMode() == 1){
                        stateBuffer.append("速冷模式，");
                    }
                    // Only the set temperature is cast to int; the current temperature is appended
                    // exactly as getStorageCurTemp returns it.
                    stateBuffer.append("设定温度："+(int)refrigeratorState.getStorageTemperature()+"度，当前温度："+refrigeratorState.getStorageCurTemp()+"度，");
                    if(refrigeratorState.getStorgeDoorStatus() == 1){
                        stateBuffer.append("门打开；");
                    }else if(refrigeratorState.getStorgeDoorStatus() == 0){
                        stateBuffer.append("门关闭；");
                    }
                }else if(refrigeratorState.getStoragePower() == 1){
                    stateBuffer.append("冷藏室电源关闭；");
                }
                // 冷冻室
                stateBuffer.append("冷冻室电源打开，");
                if(refrigeratorState.getFreezingMode() == 2){
                    stateBuffer.append("速冻模式；");
                }else if(refrigeratorState.getFreezingMode() == 4){
                    stateBuffer.append("智能模式；");
                }
                stateBuffer.append("设定温度："+(int)refrigeratorState.getFreezingTemperature()+"度，当前温度："+refrigeratorState.getFreezingCurTemp() +"度，");
                // The door-open code differs by compartment: 1 for storage, 2 for the freezer and
                // 4 for the variable compartment. Each compartment treats 0 as closed.
                if(refrigeratorState.getFreezingDoorStatus() == 2){
                    stateBuffer.append("门打开；");
                }else if(refrigeratorState.getFreezingDoorStatus() == 0){
                    stateBuffer.append("门关闭；");
                }
                // The variable compartment uses 0 for on and 4 for off; any other value skips its
                // text entirely.
                if(refrigeratorState.getVariablePower() == 0){
                    stateBuffer.append("变温室电源打开，");
                    if(refrigeratorState.getVariableDoorStatus() == 4){
                        stateBuffer.append("门打开，");
                    }else if(refrigeratorState.getVariableDoorStatus() == 0){
                        stateBuffer.append("门关闭。");
                    }
                }else if(refrigeratorState.getVariablePower() == 4){
                    stateBuffer.append("变温室电源关闭。");
                }
            }else if(state instanceof MideaRiceCookerState){
                // The rice cooker summary is its mode alone, with 0 meaning idle; there is no
                // power check.
                MideaRiceCookerState riceCookerState = (MideaRiceCookerState) state;
                if(riceCookerState.getMode() == 2){
                    stateBuffer.append("煮饭中。");
                }else if(riceCookerState.getMode() == 6){
                    stateBuffer.append("煮粥中。");
                }else if(riceCookerState.getMode() == 7){
                    stateBuffer.append("正在煲汤。");
                }else if(riceCookerState.getMode() == 8){
                    stateBuffer.append("蒸煮。");
                }else if(riceCookerState.getMode() == 10){
                    stateBuffer.append("正在做蛋糕。");
                }else if(riceCookerState.getMode() == 0){
                    stateBuffer.append("空闲中。");
                }
            }else if(state instanceof MideaSteamerState){
                MideaSteamerState steamerState = (MideaSteamerState) state;
                // The steamer appends up to three independent fragments in turn: work status, lock
                // (only 80 is reported), and cooking mode. Any of them may be absent.
                if(steamerState.getWorkStatus() == 3){
                    stateBuffer.append("暂停中。");
                }else if(steamerState.getWorkStatus() == 1){
                    stateBuffer.append("空闲中。");
                }else if(steamerState.getWorkStatus() == 7){
                    stateBuffer.append("关机省电中。");
                }
                // 童锁
                if(steamerState.getLock() == 80){
                    stateBuffer.append("已童锁。");
                }
                // 模式
                if(steamerState.getMode() == 3){
                    stateBuffer.append("蒸鱼中。");
                }else if(steamerState.getMode() == 4){
                    stateBuffer.append("蒸肉中。");
                }else if(steamerState.getMode() == 5){
                    stateBuffer.append("正在蒸水蛋。");
                }else if(steamerState.getMode() == 6){
                    stateBuffer.append("正在蒸海鲜。");
                }else if(steamerState.getMode() == 9){
                    stateBuffer.append("正在蒸红薯。");
                }else if(steamerState.getMode() == 10){
                    stateBuffer.append("正在蒸米饭。");
                }
            }else if(state instanceof MideaDurmWasherState){
                MideaDurmWasherState washerState = (MideaDurmWasherState)state;
                // Washer power 1 renders status and program, 0 renders closed, and every other
                // value renders the error text at the end of this block.
                if(washerState.getPower() == 1){
                    stateBuffer.append("打开，");
                    if(washerState.getWorkStatus() == 0){
                        stateBuffer.append("空闲中，");
                    }else if(washerState.getWorkStatus() == 1){
                        stateBuffer.append("待机中，");
                    }else if(washerState.getWorkStatus() == 2){
                        stateBuffer.append("启动中，");
                    }else if(washerState.getWorkStatus() == 3){
                        stateBuffer.append("暂停中，");
                    }
                    // The program is shown in every work status except 1 (standby), including
                    // statuses that have no text of their own.
                    if(washerState.getWorkStatus() != 1){
                        if(washerState.getProgram() == 0){
                            stateBuffer.append("程序：棉麻。");
                        }else if(washerState.getProgram() == 1){
                            stateBuffer.append("程序：节能。");
                        }else if(washerState.getProgram() == 2){
                            stateBuffer.append("程序：快洗15分钟。");
                        }else if(washerState.getProgram() == 3){
                            stateBuffer.append("程序：混合洗。");
                        }else if(washerState.getProgram() == 5){
                            stateBuffer.append("程序：羊毛。");
                        }else if(washerState.getProgram() == 7){
                            stateBuffer.append("程序：简自洁。");
                        }else if(washerState.getProgram() == 8){
                            stateBuffer.append("程序：运动服。");
                        }else if(washerState.getProgram() == 9){
                            stateBuffer.append("程序：单脱水。");
                        }else if(washerState.getProgram() == 10){
                            stateBuffer.append("程序：漂洗加脱水。");
                        }else if(washerState.getProgram() == 11){
                            stateBuffer.append("程序：大件。");
                        }else if(washerState.getProgram() == 12){
                            stateBuffer.append("程序：婴儿服。");
                        }else if(washerState.getProgram() == 15){
                            stateBuffer.append("程序：羽绒服。");
                        }else if(washerState.getProgram() == 16){
                            stateBuffer.append("程序：护色。");
                        }else if(washerState.getProgram() == 17){
                            stateBuffer.append("程序：智能洗。");
                        }else if(washerState.getProgram() == 18){
                            stateBuffer.append("程序：速洗45分钟。");
                        }else if(washerState.getProgram() == 28){
                            stateBuffer.append("程序：衬衫。");
                        }else{
                            stateBuffer.append("程序未设置。");
                        }
                    }
                }else if(washerState.getPower() == 0){
                    stateBuffer.append("已关闭，");
                }else{
                    stateBuffer.append("状态故障或命令有误，请检查");
                }
            }
            // Reached for every non-null state. Subclasses with no branch fall through with an
            // empty builder and yield "".
            stateText = stateBuffer.toString();
        }
        return stateText;
    }

    /**
     * Before a power text, characters 1 to 3 of the prefix are removed. A builder shorter than
     * that (no prefix, when the data type is not 2, 3 or 4) is cut only as far as it reaches.
     */
    private static StringBuilder cutPrefix(StringBuilder builder) {
        // Math.min clamps both ends, so an empty builder gives replace(0, 0), which is a no-op and
        // not a StringIndexOutOfBoundsException. Example: "已设置：" (length 4) becomes "已", and a
        // following "打开，" gives "已打开，". "当前状态：" (length 5) becomes "当：". When called again later,
        // it cuts text added by earlier keys: "已设置：设定温度：26度，" loses "设置：" and becomes
        // "已设定温度：26度，".
        return builder.replace(Math.min(1, builder.length()), Math.min(4, builder.length()), "");
    }

    /**
     * 获取控制意图中相关参数的状态文本显示
     * @param keyList 控制意图中的参数键列表，未单独处理的键按电源状态显示
     * @param state 设备状态
     * @return 状态文本，参数无效时返回null
     */
    public static String getStateText(List<Integer> keyList,DataDeviceState state){
        StringBuilder builder = new StringBuilder();
        String stateText = null;
        // A null or empty key list or a null state gives null. Curtains and plugs ignore the keys
        // otherwise, but still need at least one key to get past this check.
        if (keyList == null || keyList.size() == 0 || state == null) {
            return stateText;
        }else{
            // Data types 3 and 4 take the "当前状态：" prefix and 2 takes "已设置：". Any other data type,
            // such as one left unset by fromUartData, starts with an empty builder.
            if(state.getDataType() == 3 || state.getDataType() == 4){
                builder.append("当前状态：");
            }else if(state.getDataType() == 2){
                builder.append("已设置：");
            }
            // The device branches below use the same mode, fan and anion codes as
            // getDeviceStateText, so a code change in one method needs the same change in the
            // other.
            if (state instanceof MideaAirConditionerState) {
                for (int key : keyList){
                    // The default label is written first but is still chosen only for keys
                    // matching no case label. Each default here calls cutPrefix before the power
                    // text, so the result depends on key order, as traced on cutPrefix.
                    switch (key){
                        default:
                            if (((MideaAirConditionerState) state).getPower() == 1) {
                                cutPrefix(builder).append("打开，");
                            }else if(((MideaAirConditionerState) state).getPower() == 0){
                                cutPrefix(builder).append("关闭，");
                            }
                            break;
                        // Key 2003 selects the mode fragment, using the same codes as the air
                        // conditioner branch of getDeviceStateText.
                        case 2003:
                            if (((MideaAirConditionerState) state).getMode() == 32) {
                                builder.append("自动模式，");
                            } else if (((MideaAirConditionerState) state).getMode() == 64) {
                                builder.append("制冷模式，");
                            } else if (((MideaAirConditionerState) state).getMode() == -96) {
                                builder.append("送风模式，");
                            } else if (((MideaAirConditionerState) state).getMode() == -128) {
                                builder.append("制热模式，");
                            } else if (((MideaAirConditionerState) state).getMode() == 96) {
                                builder.append("抽湿模式，");
                            }
                            break;
                        case 2000:
                            // Key 2000 appends the set temperature truncated by the int cast, for
                            // example 24.5 gives "设定温度：24度，".
                            builder.append("设定温度："+(int)((MideaAirConditionerState) state).getTemperature() + "度，");
                            break;
                        case 2001:
                            // Key 2001 reports fan speed; 101 and 102 both give the auto text, and
                            // unmatched speeds append nothing.
                            if (((MideaAirConditionerState) state).getFanspeed() == 101) {
                                builder.append("自动风，");
                            } else if (((MideaAirConditionerState) state).getFanspeed() == 102) {
                                builder.append("自动风，");
                            } else if (((MideaAirConditionerState) state).getFanspeed() == 80) {
                                builder.append("高风，");
                            } else if (((MideaAirConditionerState) state).getFanspeed() == 60) {
                                builder.append("中档风速，");
                            } else if (((MideaAirConditionerState) state).getFanspeed() == 40) {
                                builder.append("低风，");
                            } else if (((MideaAirConditionerState) state).getFanspeed() == 20) {
                                builder.append("静音风，");
                            }
                            break;
                        case 2002:
                            // Key 2002 reports both swing axes. Each label is appended first, so
                            // an unrecognised swing value leaves a bare label with no on or off
                            // word, for example "上下摆风左右摆风打开，".
                            builder.append("上下摆风");
                            if (((MideaAirConditionerState) state).getExtraSwingUd() == 12) {
                                builder.append("打开，");
                            }else if(((MideaAirConditionerState) state).getExtraSwingUd() == 0){
                                builder.append("关闭，");
                            }
                            builder.append("左右摆风");
                            if(((MideaAirConditionerState) state).getExtraSwingLr() == 3){
                                builder.append("打开，");
                            }else if(((MideaAirConditionerState) state).getExtraSwingLr() == 0){
                                builder.append("关闭，");
                            }
                            break;
                        // Keys 5005, 5141 and 5143 follow the same label-then-state pattern, each
                        // checked against its own on value (-128, 4 and 32) with 0 as off.
                        case 5005:
                            builder.append("ECO功能");
                            if (((MideaAirConditionerState) state).getExtraEco() == -128) {
                                builder.append("打开，");
                            }else if(((MideaAirConditionerState) state).getExtraEco() == 0){
                                builder.append("关闭，");
                            }
                            break;
                        case 5141:
                            builder.append("干燥功能");
                            if (((MideaAirConditionerState) state).getExtraDry() == 4) {
                                builder.append("打开，");
                            }else if(((MideaAirConditionerState) state).getExtraDry() == 0){
                                builder.append("关闭，");
                            }
                            break;
                        case 5143:
                            builder.append("空气净化功能");
                            if (((MideaAirConditionerState) state).getExtraPurifier() == 32) {
                                builder.append("打开，");
                            }else if(((MideaAirConditionerState) state).getExtraPurifier() == 0){
                                builder.append("关闭，");
                            }
                            break;
                        // Keys 2016 and 2024 append the indoor and outdoor temperatures, both
                        // truncated by int casts.
                        case 2016:
                            builder.append("当前室温："+(int)((MideaAirConditionerState) state).getIndoorTemperature() + "度，");
                            break;
                        case 2024:
                            builder.append("室外温度："+(int)((MideaAirConditionerState) state).getOutdoorTemperature() + "度，");
                            break;
                    }
                }
            }else if(state instanceof MideaAirPurifierState){
                for (int key : keyList){
                    switch (key){
                        default:
                            if (((MideaAirPurifierState) state).getPower() == 1) {
                                cutPrefix(builder).append("打开，");
                            }else if(((MideaAirPurifierState) state).getPower() == 0){
                                cutPrefix(builder).append("关闭，");
                            }
                            break;
                        // Purifier key 2003 covers modes 16, 32 and 48; other modes append
                        // nothing.
                        case 2003:
                            if (((MideaAirPurifierState) state).getMode() == 16) {
                                builder.append("自动模式，");
                            } else if (((MideaAirPurifierState) state).getMode() == 32) {
                                builder.append("手动模式，");
                            } else if (((MideaAirPurifierState) state).getMode() == 48) {
                                builder.append("睡眠模式，");
                            }
                            break;
                        // Key 2001 renders 102 as automatic and 101 as fixed, the same split as
                        // getDeviceStateText.
                        case 2001:
                            if(((MideaAirPurifierState) state).getFanspeed() == 102) {
                                builder.append("自动风，");
                            }else if(((MideaAirPurifierState) state).getFanspeed() == 101){
                                builder.append("固定风，");
                            }else if (((MideaAirPurifierState) state).getFanspeed() == 80) {
                                builder.append("高风，");
                            } else if (((MideaAirPurifierState) state).getFanspeed() == 60) {
                                builder.append("中档风速，");
                            } else if (((MideaAirPurifierState) state).getFanspeed() == 40) {
                                builder.append("低风，");
                            } else if (((MideaAirPurifierState) state).getFanspeed() == 20) {
                                builder.append("静音风，");
                            }
                            break;
                        case 2030:
                            if (((MideaAirPurifierState) state).getAnion() == 0) {
                                builder.append("负离子关闭，");
                            }else if(((MideaAirPurifierState) state).getAnion() == 64){
                                builder.append("负离子打开，");
                            }
                            break;
                        // Key 2018 appends the raw PM2.5 value with no trailing separator, so the
                        // next key's fragment follows it directly.
                        case 2018:
                            builder.append("实时PM2.5:" + ((MideaAirPurifierState) state).getPm25());
                            break;
                    }
                }
            }else if(state instanceof MideaAirDryerState){
                for (int key : keyList){
                    switch (key){
                        default:
                            if (((MideaAirDryerState) state).getPower() == 1) {
                                cutPrefix(builder).append("打开，");
                            }else if(((MideaAirDryerState) state).getPower() == 0){
                                cutPrefix(builder).append("关闭，");
                            }
                            break;
                        // Dryer modes 1 to 4 map here with a "模式" suffix that the summary text
                        // does not add.
                        case 2003:
                            if (((MideaAirDryerState) state).getMode() == 3) {
                                builder.append("自动除湿模式，");
                            } else if (((MideaAirDryerState) state).getMode() == 4) {
                                builder.append("干衣除湿模式，");
                            } else if (((MideaAirDryerState) state).getMode() == 2) {
                                builder.append("连续除湿模式，");
                            } else if (((MideaAirDryerState) state).getMode() == 1) {
                                builder.append("设定除湿模式，");
                            }
                            break;
                        case 2001:
                            if (((MideaAirDryerState) state).getFanspeed() == 80) {
                                builder.append("高风，");
                            } else if (((MideaAirDryerState) state).getFanspeed() == 60) {
                                builder.append("中档风速，");
                            } else if (((MideaAirDryerState) state).getFanspeed() == 40) {
                                builder.append("低风，");
                            } else if (((MideaAirDryerState) state).getFanspeed() == 20) {
                                builder.append("静音风，");
                            }
                            break;
                        case 2030:
                            if (((MideaAirDryerState) state).getAnion() == 0) {
                                builder.append("负离子关闭，");
                            }else if(((MideaAirDryerState) state).getAnion() == 64){
                                builder.append("负离子打开，");
                            }
                            break;
                        // Key 2014 appends current humidity truncated by the int cast; the same
                        // key number is used for the humidifier below.
                        case 2014:
                            builder.append("当前湿度：" + (int)((MideaAirDryerState) state).getCurHumidity() +"%,");
                            break;
                    }
                }
            }else if(state instanceof MideaHumidifierState){
                for (int key : keyList){
                    switch (key){
                        default:
                            if (((MideaHumidifierState) state).getPower() == 1) {
                                cutPrefix(builder).append("打开，");
                            }else if(((MideaHumidifierState) state).getPower() == 0){
                                cutPrefix(builder).append("关闭，");
                            }
                            break;
                        case 2001:
                            if (((MideaHumidifierState) state).getFanspeed() == 80) {
                                builder.append("高风，");
                            } else if (((MideaHumidifierState) state).getFanspeed() == 60) {
                                builder.append("中档风速，");
                            } else if (((MideaHumidifierState) state).getFanspeed() == 40) {
                                builder.append("低风，");
                            }
                            break;
                        // Key 2005 recognises the same four targets as the summary text: 60, 50,
                        // 40 and 100.
                        case 2005:
                            if (((MideaHumidifierState) state).getSetHumidity() == 60) {
                                builder.append("设定湿度为60%，");
                            } else if (((MideaHumidifierState) state).getSetHumidity() == 50) {
                                builder.append("设定湿度为50%，");
                            } else if (((MideaHumidifierState) state).getSetHumidity() == 40) {
                                builder.append("设定湿度为40%，");
                            } else if (((MideaHumidifierState) state).getSetHumidity() == 100) {
                                builder.append("设定湿度为100%，");
                            }
                            break;
                        case 2014:
                            builder.append("当前湿度：" + (int)((MideaHumidifierState) state).getCurHumidity() +"%,");
                            break;
                    }
                }
            }else if(state instanceof MideaCurtainState){
                // Curtains ignore keyList and append exactly one status text after the prefix;
                // there is no cutPrefix here, so the prefix stays whole.
                if (((MideaCurtainState) state).getWorkStatus() == 1) {
                    builder.append("打开，");
                } else if (((MideaCurtainState) state).getWorkStatus() == 2) {
                    builder.append("关闭，");
                } else if(((MideaCurtainState) state).getWorkStatus() == 3){
                    builder.append("停止，");
                }
            }else if(state instanceof MideaPlugState){
                // Plugs also ignore keyList and always go through cutPrefix, so with data type 2
                // power 1 gives "已打开，".
                if (((MideaPlugState) state).getPower() == 1) {
                    cutPrefix(builder).append("打开，");
                } else if (((MideaPlugState) state).getPower() == 0) {
                    cutPrefix(builder).append("关闭，");
                }
            }else if(state instanceof MideaElectricFanState) {
                for (int key : keyList){
                    switch (key){
                        default:
                            if (((MideaElectricFanState) state).getPower() == 1) {
                                cutPrefix(builder).append("打开，");
                            }else if(((MideaElectricFanState) state).getPower() == 0){
                                cutPrefix(builder).append("关闭，");
                            }
                            break;
                        case 2003:
                            // As in the summary, the gear is appended only with mode 2; key 2007
                            // below appends the gear for any mode.
                            if (((MideaElectricFanState) state).getMode() == 2) {
                                builder.append("正常风，");
                                builder.append(((MideaElectricFanState) state).getGear() + "档，");
                            } else if (((MideaElectricFanState) state).getMode() == 4) {
                                builder.append("自然风，");
                            } else if (((MideaElectricFanState) state).getMode() == 8) {
                                builder.append("舒适风，");
                            } else if (((MideaElectricFanState) state).getMode() == 6) {
                                builder.append("睡眠风，");
                            } else if (((MideaElectricFanState) state).getMode() == 10) {
                                builder.append("静音风，");
                            }
                            break;
                        case 2007:
                            builder.append(((MideaElectricFanState) state).getGear() + "档，");
                            break;
                        case 2002:
                            if (((MideaElectricFanState) state).getSwingAngle() == 17) {
                                builder.append("30度摇头，");
                            } else if (((MideaElectricFanState) state).getSwingAngle() == 33) {
                                builder.append("60度摇头，");
                            } else if (((MideaElectricFanState) state).getSwingAngle() == 49) {
                                builder.append("90度摇头，");
                            } else if (((MideaElectricFanState) state).getSwingAngle() == 0) {
                                builder.append("停止摇头，");
                            }
                            break;
                    }
                }
            }else if(state instanceof MideaHeaterState) {
                for (int key : keyList){
                    switch (key){
                        default:
                            // The heater's off code is 2, matching getDeviceStateText; power 0
                            // appends nothing.
                            if (((MideaHeaterState) state).getPower() == 1) {
                                cutPrefix(builder).append("打开，");
                            }else if(((MideaHeaterState) state).getPower() == 2){
                                cutPrefix(builder).append("关闭，");
                            }
                            break;
                        case 2000:
                            builder.append("设定温度："+(int)((MideaHeaterState) state).getTemperature()+"度，");
                            break;
                        case 2007:
                            // Non-matching gears fall back to the number without a separator, for
                            // example gear 3 gives "档位:3". In that case the next fragment follows
                            // it directly.
                            byte gear = ((MideaHeaterState) state).getGear();
                            String gearTxt = gear + "";
                            if (gear == 2) {
                                gearTxt = "高暖风，";
                            } else if (gear == 1) {
                                gearTxt = "低暖风，";
                            }
                            builder.append("档位:" + gearTxt);
                            break;
                        case 2016:
                            builder.append("当前温度："+(int)((MideaHeaterState) state).getCurTemp()+"度，");
                            break;
                    }
                }
            }else if(state instanceof MideaElectricWaterHeaterState) {
                for (int key : keyList){
                    switch (key){
                        default:
                            if (((MideaElectricWaterHeaterState) state).getPower() == 1) {
                                cutPrefix(builder).append("打开，");
                            }else if(((MideaElectricWaterHeaterState) state).getPower() == 0){
                                cutPrefix(builder).append("关闭，");
                            }
                            break;
                        // Key 2020 reads the hot-water level here, while the same key number
                        // selects the water level for the drum washer.
                        case 2020:
                            builder.append("当前热水量：" + (int)((MideaElectricWaterHeaterState) state).getHeatWaterLevel() + "%,");
                            break;
                        case 2000:
                            builder.append("设定温度为"+(int)((MideaElectricWaterHeaterState) state).getTemperature()+"度，");
                            break;
                        case 2016:
                            // 当前水温
                            builder.append("当前水温：" + (int)((MideaElectricWaterHeaterState) state).getCurTemp() + "度,");
                            break;
                    }
                }
            }else if(state instanceof MideaHoodState){
                for (int key : keyList){
                    switch (key){
                        default:
                            // The hood default uses work status 1 and 0 as its power signal and,
                            // like the other power texts, trims the prefix first.
                            if (((MideaHoodState) state).getWorkstatus() == 1) {
                                cutPrefix(builder).append("打开，");
                            }else if(((MideaHoodState) state).getWorkstatus() == 0){
                                cutPrefix(builder).append("关闭，");
                            }
                            break;
                        case 2007:
                            if(((MideaHoodState) state).getGear() == 1){
                                builder.append("风速1档，");
                            } else if (((MideaHoodState) state).getGear() == 2){
                                builder.append("风速2档，");
                            } else if (((MideaHoodState) state).getGear() == 3){
                                builder.append("风速3档，");
                            } else if (((MideaHoodState) state).getGear() == 4) {
                                builder.append("风速4档，");
                            }
                            break;
                        case 2028:
                            // 照明灯
                            if(((MideaHoodState) state).getFloodlight() == -128){
                                builder.append("照明灯打开，");
                            }else if(((MideaHoodState) state).getFloodlight() == 0){
                                builder.append("照明灯关闭，");
                            }
                            break;
                    }
                }
            }else if(state instanceof MideaTosterState){
                MideaTosterState toastState = (MideaTosterState) state;
                for (int key : keyList){
                    switch (key){
                        default:
                            // The toaster default has no cutPrefix, so the full prefix stays ahead
                            // of the status text.
                            if(((MideaTosterState) state).getWorkStatus() == 1){
                                builder.append("打开待机中，");
                            } else if(((MideaTosterState) state).getWorkStatus() == 7){
                                builder.append("关闭省电中，");
                            } else if (((MideaTosterState) state).getWorkStatus() == 5){
                                builder.append("已童锁，");
                            } else if (((MideaTosterState) state).getWorkStatus() == 2){
                                builder.append("正在工作中，");
                            } else if (((MideaTosterState) state).getWorkStatus() == 1){
                                builder.append("停止工作，");
                            }
                            break;
                        case 2000:
                            // Temperature and mode keys append a note that the value takes effect
                            // only once the toaster is started; the temperature is appended as
                            // returned by the getter, without a cast.
                            builder.append("温度为"+toastState.getTemperature()+"度。需启动小烤箱，参数才能生效。");
                            break;
                        case 2003:
                            if(toastState.getMode() == 10){
                                builder.append("模式：单下管发热。需启动小烤箱，参数才能生效。");
                            }else if(toastState.getMode() == 5){
                                builder.append("模式：单上管发热。需启动小烤箱，参数才能生效。");
                            }else if(toastState.getMode() == 7){
                                builder.append("模式：旋转烧烤。需启动小烤箱，参数才能生效。");
                            }else if(toastState.getMode() == 8){
                                builder.append("模式：热风烧烤。需启动小烤箱，参数才能生效。");
                            }else if(toastState.getMode() == 1){
                                builder.append("模式：上下管发热。需启动小烤箱，参数才能生效。");
                            }else if(toastState.getMode() == 9) {
                                    builder.append("模式：发酵。需启动小烤箱，参数才能生效。");
                            }
                            break;
                    }
                }
            }else if(state instanceof MideaDishWasherState){
                for (int key : keyList){
                    switch (key){
                        default:
                            // The dishwasher default reproduces the summary's power, program and
                            // running-state text without cutPrefix and without the lock fragment;
                            // lock is reported only through key 2006.
                            if (((MideaDishWasherState) state).getPower() == 1) {
                                builder.append("打开，");
                                byte workStatus = ((MideaDishWasherState) state).getRunningState();
                                byte program = ((MideaDishWasherState) state).getProgram();
                                if (workStatus == 1 || workStatus == 2) {
                                    if (program == 6) {
                                        builder.append("90分钟洗，");
                                    } else if (program == 4) {
                                        builder.append("经济洗，");
                                    } else if (program == 5) {
                                        builder.append("玻璃洗，");
                                    } else if (program == 3) {
                                        builder.append("标准洗，");
                                    } else if (program == 7) {
                                        builder.append("快速洗，");
                                    } else if (program == 8) {
                                        builder.append("预冲洗，");
                                    } else if (program == 2) {
                                        builder.append("强力洗，");
                                    }
                                }
                                if (workStatus == 3){
                                    builder.append("待机中，");
                                } else if (workStatus == 1){
                                    builder.append("运行中，");
                                } else if (workStatus == 2){
                                    builder.append("运行暂停中，");
                                } else if(workStatus == 4){
                                    builder.append("故障中，");
                                }
                            }else if(((MideaDishWasherState) state).getPower() == 0){
                                builder.append("关闭，");
                            }
                            break;
                        // Key 2011 reports only the running state and uses the same four codes as
                        // the default branch.
                        case 2011:
                            byte status = ((MideaDishWasherState) state).getRunningState();
                            if (status == 3){
                                builder.append("待机中，");
                            } else if (status == 1){
                                builder.append("运行中，");
                            } else if (status == 2){
                                builder.append("运行暂停中，");
                            } else if(status == 4){
                                builder.append("故障中，");
                            }
                            break;
                        case 2006:
                            // 锁
                            byte lock = ((MideaDishWasherState) state).getLock();
                            if(lock == 1){
                                builder.append("童锁。");
                            }else if(lock == 0){
                                builder.append("解锁。");
                            }
                            break;
                        // Key 2003 names the program whatever the running state, unlike the
                        // default branch, which names it only while running or paused.
                        case 2003:
                            byte program = ((MideaDishWasherState) state).getProgram();
                            if (program == 6) {
                                builder.append("90分钟洗，");
                            } else if (program == 4) {
                                builder.append("经济洗，");
                            } else if (program == 5) {
                                builder.append("玻璃洗，");
                            } else if (program == 3) {
                                builder.append("标准洗，");
                            } else if (program == 7) {
                                builder.append("快速洗，");
                            } else if (program == 8) {
                                builder.append("预冲洗，");
                            } else if (program == 2) {
                                builder.append("强力洗，");
                            }
                            break;
                    }
                }
            }else if(state instanceof MideaRefrigeratorState){
                MideaRefrigeratorState refrigeratorState = (MideaRefrigeratorState) state;
                for (int key : keyList){
                    switch (key){
                        // The refrigerator default gives power and door status for each
                        // compartment but no modes or temperatures, which are left to keys 2003
                        // and 2000. There is no cutPrefix here.
                        default:
                            // 冷藏室
                            if( refrigeratorState.getStoragePower() == 0){
                                builder.append("冷藏室电源打开，");
                                if(refrigeratorState.getStorgeDoorStatus() == 1){
                                    builder.append("门打开；");
                                }else if(refrigeratorState.getStorgeDoorStatus() == 0){
                                    builder.append("门关闭；");
                                }
                            }else if(refrigeratorState.getStoragePower() == 1){
                                builder.append("冷藏室电源关闭；");
                            }
                            // 冷冻室
                            builder.append("冷冻室电源打开，");
                            if(refrigeratorState.getFreezingDoorStatus() == 2){
                                builder.append("门打开；");
                            }else if(refrigeratorState.getFreezingDoorStatus() == 0){
                                builder.append("门关闭；");
                            }
                            if(refrigeratorState.getVariablePower() == 0){
                                builder.append("变温室电源打开，");
                                if(refrigeratorState.getVariableDoorStatus() == 4){
                                    builder.append("门打开，");
                                }else if(refrigeratorState.getVariableDoorStatus() == 0){
                                    builder.append("门关闭。");
                                }
                            }else if(refrigeratorState.getVariablePower() == 4){
                                builder.append("变温室电源关闭。");
                            }
                            break;
                        case 2003:
                            // Key 2003 combines the storage quick-cool flag (1) with freezer modes
                            // 2 and 4; a fridge in neither mode adds nothing.
                            if(refrigeratorState.getStorageMode() == 1){
                                builder.append("速冷模式，");
                            }
                            if(refrigeratorState.getFreezingMode() == 2){
                                builder.append("速冻模式；");
                            }else if(refrigeratorState.getFreezingMode() == 4){
                                builder.append("智能模式；");
                            }
                            break;
                        case 2000:
                            // Key 2000 reports set and current temperatures for storage and
                            // freezer only; only the set values are cast to int.
                            builder.append("冷藏室设定温度为：" +(int)refrigeratorState.getStorageTemperature() +"度，当前温度："+ refrigeratorState.getStorageCurTemp() +"度，");
                            builder.append("冷冻室设定温度为：" +(int)refrigeratorState.getFreezingTemperature() +"度，当前温度："+ refrigeratorState.getFreezingCurTemp() +"度，");
                            break;
                    }
                }
            }else if(state instanceof MideaRiceCookerState){
                MideaRiceCookerState riceCookerState = (MideaRiceCookerState) state;
                for (int key : keyList){
                    // This switch has no default, so only keys 2003 and 2011 produce text, and any
                    // other key leaves only the prefix.
                    switch (key){
                        case 2003:
                            if(riceCookerState.getMode() == 2){
                                builder.append("煮饭中。");
                            }else if(riceCookerState.getMode() == 6){
                                builder.append("煮粥中。");
                            }else if(riceCookerState.getMode() == 7){
                                builder.append("正在煲汤。");
                            }else if(riceCookerState.getMode() == 8){
                                builder.append("蒸煮。");
                            }else if(riceCookerState.getMode() == 10){
                                builder.append("正在做蛋糕。");
                            }else if(riceCookerState.getMode() == 0){
                                builder.append("空闲中。");
                            }
                            break;
                        case 2011:
                            // Key 2011 gives the cancel text when mode is 0 and the idle text for
                            // every other mode.
                            if(riceCookerState.getMode() == 0){
                                builder.append("取消。");
                            }else {
                                builder.append("空闲中。");
                            }
                            break;
                    }

                }
            }else if(state instanceof MideaSteamerState){
                MideaSteamerState steamerState = (MideaSteamerState) state;
                for (int key : keyList){
                    // No default here either; only keys 2004, 2003, 1020 and 2006 produce steamer
                    // text.
                    switch (key){
                        case 2004:
                            if(steamerState.getWorkStatus() == 3){
                                builder.append("暂停中。");
                            }else if(steamerState.getWorkStatus() == 1){
                                builder.append("空闲中。");
                            }else if(steamerState.getWorkStatus() == 7){
                                builder.append("关机省电中。");
                            }
                            break;
                        case 2003:
                            if(steamerState.getMode() == 3){
                                builder.append("蒸鱼中。");
                            }else if(steamerState.getMode() == 4){
                                builder.append("蒸肉中。");
                            }else if(steamerState.getMode() == 5){
                                builder.append("正在蒸水蛋。");
                            }else if(steamerState.getMode() == 6){
                                builder.append("正在蒸海鲜。");
                            }else if(steamerState.getMode() == 9){
                                builder.append("正在蒸红薯。");
                            }else if(steamerState.getMode() == 10){
                                builder.append("正在蒸米饭。");
                            }
                            break;
                        // 1020 falls through to 2006, so both keys render the lock state: 80 for
                        // locked and 16 for unlocked.
                        case 1020:
                        case 2006:
                            if(steamerState.getLock() == 80){
                                builder.append("童锁。");
                            }else if(steamerState.getLock() == 16){
                                builder.append("解锁。");
                            }else if(steamerState.getLock() == 0){
                                // replace(0, 4) removes the first four characters whatever they
                                // are. "当前状态：" becomes "：", and "已设置：" becomes empty. An empty
                                // builder is unchanged because the end is clamped to the length.
                                // Without a prefix, it removes the first characters of fragments
                                // from earlier keys.
                                builder.replace(0,4,"");// 清除开头的状态前缀
                                builder.append("命令无效，需先童锁才能解锁。");
                            }
                            break;
                    }
                }
            }else if(state instanceof MideaDurmWasherState){
                MideaDurmWasherState washerState = (MideaDurmWasherState) state;
                if(washerState.getPower() == -1){

                }
                // The washer default and key 2011 (for statuses 2 and 3) clear the builder with
                // setLength(0), dropping the prefix and all earlier fragments. Keys after them
                // still append, so [2006, 99] gives only "命令已下发", while [99, 2006] gives "命令已下发"
                // followed by the lock text.
                for (int key : keyList){
                    switch (key){
                        default:
                            // Both power branches do the same thing, so any power value produces
                            // the same text.
                            if(washerState.getPower() == 1){
                                builder.setLength(0);
                                builder.append("命令已下发");
                            }else{
                                builder.setLength(0);
                                builder.append("命令已下发");
                            }
                            break;
                        case 2006:
                            // The washer's locked code is 32, not the 1 used by the dishwasher; 0
                            // means unlocked.
                            byte lock = ((MideaDurmWasherState) state).getLock();
                            if(lock == 32){
                                builder.append("童锁。");
                            }else if(lock == 0){
                                builder.append("解锁。");
                            }
                            break;
                        case 2003:
                                // Key 2003 uses the same program table as the summary, but an
                                // unknown program code here appends nothing.
                                if(washerState.getProgram() == 0){
                                    builder.append("程序：棉麻。");
                                }else if(washerState.getProgram() == 1){
                                    builder.append("程序：节能。");
                                }else if(washerState.getProgram() == 2){
                                    builder.append("程序：快洗15分钟。");
                                }else if(washerState.getProgram() == 3){
                                    builder.append("程序：混合洗。");
                                }else if(washerState.getProgram() == 5){
                                    builder.append("程序：羊毛。");
                                }else if(washerState.getProgram() == 7){
                                    builder.append("程序：简自洁。");
                                }else if(washerState.getProgram() == 8){
                                    builder.append("程序：运动服。");
                                }else if(washerState.getProgram() == 9){
                                    builder.append("程序：单脱水。");
                                }else if(washerState.getProgram() == 10){
                                    builder.append("程序：漂洗加脱水。");
                                }else if(washerState.getProgram() == 11){
                                    builder.append("程序：大件。");
                                }else if(washerState.getProgram() == 12){
                                    builder.append("程序：婴儿服。");
                                }else if(washerState.getProgram() == 15){
                                    builder.append("程序：羽绒服。");
                                }else if(washerState.getProgram() == 16){
                                    builder.append("程序：护色。");
                                }else if(washerState.getProgram() == 17){
                                    builder.append("程序：智能洗。");
                                }else if(washerState.getProgram() == 18){
                                    builder.append("程序：速洗45分钟。");
                                }else if(washerState.getProgram() == 28){
                                    builder.append("程序：衬衫。");
                                }
                            break;
                        case 2011:
                            // Statuses 0 and 1 append idle and standby to the existing text, while
                            // 2 and 3 replace everything built so far with the command-sent text.
                            if(washerState.getWorkStatus() == 0){
                                builder.append("空闲中，");
                            }else if(washerState.getWorkStatus() == 1){
                                builder.append("待机中，");
                            }else if(washerState.getWorkStatus() == 2){
                                builder.setLength(0);
                                builder.append("命令已下发");
                            }else if(washerState.getWorkStatus() == 3){
                                builder.setLength(0);
                                builder.append("命令已下发");
                            }
                            break;
                        case 2000:
                            // Temperature codes 1 to 6 map to cold water and 20, 30, 40, 60 and 95
                            // degrees; any other code appends nothing.
                            byte temp = ((MideaDurmWasherState) state).getTemperature();
                            if(temp == 1){
                                builder.append("温度设置为冷水。需启动洗衣机，参数才能生效。");
                            }else if(temp == 2){
                                builder.append("温度为"+"20"+"度。需启动洗衣机，参数才能生效。");
                            }else if(temp == 3){
                                builder.append("温度为"+"30"+"度。需启动洗衣机，参数才能生效。");
                            }else if(temp == 4){
                                builder.append("温度为"+"40"+"度。需启动洗衣机，参数才能生效。");
                            }else if(temp == 5){
                                builder.append("温度为"+"60"+"度。需启动洗衣机，参数才能生效。");
                            }else if(temp == 6){
                                builder.append("温度为"+"95"+"度。需启动洗衣机，参数才能生效。");
                            }
                            break;
                        case 2021:
                            // The rinse count is appended as its raw value with a note that it
                            // takes effect only once the washer is started.
                            builder.append("漂洗次数设置为"+ ((MideaDurmWasherState) state).getSoakCount() +"次。需启动洗衣机，参数才能生效。");
                            break;
                        case 2020:
                            byte waterLevel = ((MideaDurmWasherState) state).getWaterLevel();
                            // Water level 5 is shown as automatic, and every other value is shown
                            // as its number, for example 3 gives "水位设置为3档".
                            if(waterLevel == 5){
                                builder.append("水位设置为自动档。需启动洗衣机，参数才能生效。");
                            }else{
                                builder.append("水位设置为"+waterLevel+"档。需启动洗衣机，参数才能生效。");
                            }
                            break;
                        case 2022:
                            // Speed codes 0, 2, 3, 4 and 6 map to 0, 600, 800, 1000 and 1400. Any
                            // other code keeps the empty string, so the fragment still appears but
                            // with no number, as "脱水速度设置为转".
                            String speed = "";
                            byte code = ((MideaDurmWasherState) state).getDehydrationSpeed();
                            if(code == 0){
                                speed = "0";
                            }else if(code == 2){
                                speed = "600";
                            }else if(code == 3){
                                speed = "800";
                            }else if(code == 4){
                                speed = "1000";
                            }else if(code == 6){
                                speed = "1400";
                            }
                            builder.append("脱水速度设置为"+speed+"转。需启动洗衣机，参数才能生效。");
                            break;
                    }
                }
            }
            // Any non-null state that reaches here returns at least the prefix text, which may be
            // empty. Subclasses with no branch return just the prefix.
            stateText = builder.toString();
        }
        return stateText;
    }
}
