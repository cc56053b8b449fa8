/*
 * Turns raw device data into typed objects. fromUartData parses a byte frame with UartDataFormat
 * and hands it to a per-device state parser chosen by the frame's device-type byte. getDevice does
 * the same kind of dispatch for a property map, building a per-device model, and
 * getDeviceNameByDeviceType maps the same bytes to a Chinese display name. Two linear-search
 * helpers find a device by ID and a control record by device ID plus serial. Every method is
 * static and no state is shared, so the methods can be called in any order and from any thread
 * without setup.
 */
package com.branoro.msmart.iot.voice.utils;

import com.branoro.msmart.iot.voice.model.ControlRecord;
import com.branoro.msmartsdk.common.utils.Util;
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

import java.util.List;
import java.util.Map;

/**
 * Has no fields; each method works only on its arguments and the objects it creates.
 */
public class DataUtil {
    
    /**
     * Returns null when the input is null, shorter than 11 bytes, or rejected by
     * UartDataFormat.toObject; otherwise it returns a state object tagged with the frame's message
     * type code, even for device types it does not recognise.
     */
    public static DataDeviceState fromUartData(byte[] dataBytes)
    {
        DataDeviceState state = null;
        // The 11-byte minimum is checked before parsing, so shorter frames never reach
        // UartDataFormat.toObject and simply produce null.
        if(dataBytes != null && dataBytes.length >= 11)
        {
            // Parsing is delegated entirely to UartDataFormat; the branches below only read its
            // deviceType and messageTypeCode fields.
            UartDataFormat uartdataFormat = UartDataFormat.toObject(dataBytes);
            if(uartdataFormat != null)
            {
                // The literals are cast to byte because Java bytes are signed: 0xAC is the int
                // 172, but as a byte it is 172 - 256 = -84, which is what deviceType holds, so
                // comparing without the cast would never match.
                if(uartdataFormat.deviceType == (byte)0xAC)
                {
                    state = MideaAirConditionerState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xFC)
                {
                    state = MideaAirPurifierState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xFA)
                {
                    state = MideaElectricFanState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xA1)
                {
                    state = MideaAirDryerState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xFD)
                {
                    state = MideaHumidifierState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xFB)
                {
                    state = MideaHeaterState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xFE)
                {
                    state = MideaAirConditionerFansState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xDB)
                {
                    state = MideaDurmWasherState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xE2)
                {
                    state = MideaElectricWaterHeaterState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xED)
                {
                    state = MideaWaterPurifierState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xCD)
                {
                    state = MideaAirWaterHeaterState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xB0)
                {
                    state = MideaMicrowaveOvenState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xB1)
                {
                    state = MideaOvenState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xB4)
                {
                    state = MideaTosterState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xB9)
                {
                    state = MideaInductionState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xEB)
                {
                    state = MideaInductionCookerState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xCA)
                {
                    state = MideaRefrigeratorState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xE1)
                {
                    state = MideaDishWasherState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xEA)
                {
                    state = MideaRiceCookerState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xB2)
                {
                    state = MideaSteamerState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xB6)
                {
                    state = MideaHoodState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xEC)
                {
                    state = MideaPressureCookerState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xEF)
                {
                    state = MideaSoybeanMachineState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0x10)
                {
                    state = MideaPlugState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0xCC)
                {
                    state = MideaMDVState.fromUartData(uartdataFormat);
                }
                else if(uartdataFormat.deviceType == (byte)0x14)
                {
                    state = MideaCurtainState.fromUartData(uartdataFormat);
                }
                else
                {
                    // Unrecognised device types still get a plain DataDeviceState, so callers can
                    // at least read the message type of any frame that parsed.
                    state = new DataDeviceState();
                }
                // state must be non-null here, because setDataType is applied after every branch,
                // both the per-type parsers and the generic fallback.
                state.setDataType(uartdataFormat.messageTypeCode);
            }
        }
        // Null is returned only on the early checks above; once the frame parses, a state object
        // is always produced.
        return state;
    }

    /**
     * Maps a device-type byte to a Chinese display name using the same signed-byte casts as
     * fromUartData; for example 0xAC, held as -84, returns the first name, and any byte not
     * listed, such as 0x00, reaches the final else and returns the unknown-device string.
     */
    public static String getDeviceNameByDeviceType(byte deviceType)
    {
        if(deviceType == (byte)0xAC)
        {
            return "空调";
        }
        else if(deviceType == (byte)0xA1)
        {
            return "除湿机";
        }
        else if(deviceType ==(byte) 0xFC)
        {
            return "空气净化器";
        }
        else if(deviceType == (byte)0xFA)
        {
            return "电风扇";
        }
        else if(deviceType == (byte)0xFD)
        {
            return "加湿器";
        }
        else if(deviceType == (byte)0xFB)
        {
            return "取暖器";
        }
        else if(deviceType == (byte)0xFE)
        {
            return "空调扇或冷风扇";
        }
        else if(deviceType == (byte)0xE1)
        {
            return "洗碗机";
        }
        else if(deviceType == (byte)0xB9)
        {
            return "多头炉";
        }
        else if(deviceType == (byte)0xEB)
        {
            return "电磁炉";
        }
        else if(deviceType == (byte)0xB0)
        {
            return "微波炉";
        }
        else if(deviceType == (byte)0xB1)
        {
            return "大烤箱";
        }
        else if(deviceType == (byte)0xCA)
        {
            return "冰箱";
        }
        else if(deviceType == (byte)0xB4)
        {
            return "小烤箱";
        }
        else if(deviceType == (byte)0xEA)
        {
            return "电饭煲";
        }
        else if(deviceType == (byte)0xB2)
        {
            return "蒸汽炉";
        }
        else if(deviceType == (byte)0xB6)
        {
            return "抽油烟机";
        }
        else if(deviceType == (byte)0xEC)
        {
            return "压力锅";
        }
        else if(deviceType == (byte)0xEF)
        {
            return "豆浆机";
        }
        else if(deviceType == (byte)0xB3)
        {
            return "消毒柜";
        }
        else if(deviceType == (byte)0xDB)
        {
            return "洗衣机";
        }
        else if(deviceType == (byte)0xE2)
        {
            return "电热水器";
        }
        else if(deviceType == (byte)0xED)
        {
            return "净饮机";
        }
        else if(deviceType == (byte)0xCD)
        {
            return "空气能热水器";
        }
        else if(deviceType == (byte)0x10)
        {
            return "智能插座";
        }
        else if(deviceType == (byte)0x14)
        {
            return "智能窗帘";
        }
        else if(deviceType == (byte)0xCC)
        {
            return "中央空调";
        }
        else
        {
            return "未知设备";
        }
    } 
    
    
    /**
     * Returns the first device whose deviceID equals deviceId by String.equals, so matching is by
     * content and case-sensitive. A null id, a null or empty list, or no match all return null,
     * and with duplicate IDs the earlier entry in the list wins.
     */
    public static ExDataDevice getDeviceFromList(String deviceId,List<ExDataDevice> list)
    {
        if(deviceId != null && list != null && list.size() != 0 )
        {
            // Indexed get(i) is used on each pass, so the list is walked in order from index 0 and
            // stops at the first hit.
            for (int i = 0; i < list.size(); i++) {
                if(deviceId.equals(list.get(i).deviceID))
                {
                    return list.get(i);
                }
            }
            // Reached when the list was searched fully without a match; the outer return covers
            // the null and empty inputs.
            return null;
        }
        return null;
    }
    
    
    /**
     * Builds a typed device model from a property map by reading its deviceType entry and passing
     * the whole map unchanged to the constructor for that type. A null map skips the reads,
     * leaving deviceType 0, which matches no branch, so a generic ExDataDevice is built from null.
     */
    public static ExDataDevice getDevice(Map<String,Object> map)
    {
        // 0 acts as the no-type value, used when the map is null; it matches none of the listed
        // types.
        byte deviceType = 0;
        short subType = 0;
        
        if(map != null)
        {
            // The map must hold a non-null deviceType entry, because toString is called on it
            // directly; its text is converted to the single byte compared below.
            deviceType = Util.hexStringToByte(map.get("deviceType").toString());
            //设备类型格式为：十六进制字符串  
            subType = (short)map.get("deviceSubType");  
        }
        // As in fromUartData, each literal is cast to byte so values at or above 0x80 compare
        // correctly against the signed deviceType.
        if (deviceType == (byte)0xAC) 
        {
            return new MideaAirConditioner(map);
        } 
        else if (deviceType == (byte)0xA1) 
        {
            return new MideaAirDryer(map);
        } 
        else if (deviceType ==(byte) 0xFC) 
        {
            return new MideaAirPurifier(map);
        }
        else if (deviceType == (byte)0xFA) 
        {
            return new MideaElectricFan(map);
        }
        else if (deviceType == (byte)0xFD) 
        {
            return new MideaHumidifier(map);
        }
        else if (deviceType == (byte)0xFB) {
            return new MideaHeater(map);
        }
        else if (deviceType == (byte)0xFE) {
            return new MideaAirConditionerFans(map);
        }
        else if (deviceType == (byte)0xE1) 
        {
           return new MideaDishWasher(map);
        }
        else if (deviceType == (byte)0xB9) 
        {
            return new MideaInduction(map);
        }
        else if (deviceType == (byte)0xEB) 
        {
            return new MideaInductionCooker(map);
        }
        else if (deviceType == (byte)0xB0) 
        {
            return new MideaMicrowaveOven(map);
        }
        else if (deviceType == (byte)0xB1) 
        {
            return new MideaOven(map);
        }
        else if (deviceType == (byte)0xCA) 
        {
            return new MideaRefrigerator(map);
        }
        else if (deviceType == (byte)0xB4) 
        {
            return new MideaToster(map);
        } 
        else if (deviceType == (byte)0xEA) 
        {
            return new MideaRiceCooker(map);
        }
        else if (deviceType == (byte)0xB2) 
        {
            return new MideaSteamer(map);
        }
        else if (deviceType == (byte)0xB6) 
        {
            return new MideaHood(map);
        }
        else if (deviceType == (byte)0xEC) 
        {
            return new MideaPressureCooker(map);
        }
        else if (deviceType == (byte)0xEF) 
        {
            return new MideaSoybeanMachine(map);
        }
        else if (deviceType == (byte)0xDB) 
        {
            return new MideaDurmWasher(map);
        }
        else if (deviceType == (byte)0xE2) 
        {
            return new MideaElectricWaterHeater(map);
        }
        else if (deviceType == (byte)0xED) 
        {
            return new MideaWaterPurifier(map);
        }
        else if (deviceType == (byte)0xCD) 
        {
            return new MideaAirWaterHeater (map);
        }
        else if (deviceType == (byte)0x10) 
        {
            return new MideaPlug(map);
        }
        else if (deviceType == (byte)0x14) 
        {
            return new MideaCurtain(map);
        }
        else if (deviceType == (byte)0xCC) 
        {
            return new MideaMDV(map);
        }
        else {
            return new ExDataDevice(map);
        }
    }
    
    
    /**
     * Finds the control record that matches both the device ID and the serial number, returning
     * the first one in list order. Null or empty records, a null deviceId, or no record matching
     * both fields all return null.
     */
    public static ControlRecord getDevControlIntent(List<ControlRecord> records, String deviceId, short serial)
    {
        if(records != null && records.size()!=0 && deviceId != null )
        {
            for (int i = 0; i < records.size(); i++) {
                // Both conditions must hold: a record with the right ID but another serial is
                // skipped, so a later record with the same ID and the matching serial can still be
                // returned. The ID is compared with equals on the argument, so a record whose
                // deviceId is null never matches.
                if((deviceId.equals(records.get(i).deviceId)) && (serial == records.get(i).serial))
                {
                    return records.get(i);
                }
            }
            // Reached after a full scan with no match; the outer return covers the invalid inputs
            // checked above.
            return null;
        }
        return null;
    }
}
