/*
 * Holds one scheduled device action. Start and finish actions are stored as comma-separated hex
 * strings of device message bytes, and the state getters and setters convert between those strings
 * and state objects. The getters need dataDevice set first, because its device type decides how
 * the bytes are parsed. Transient fields such as flag, the cached states and dataDevice are left
 * out of Java serialization.
 */
package com.branoro.msmartssk.common.datas.mode;

import com.branoro.msmartssk.common.datas.DataUtil;
import com.branoro.msmartssk.common.datas.device.ExDataDevice;
import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.util.Util;

import java.io.Serializable;

public class Appointment implements Serializable{
	public static final int FLAG_NONE = 0;
    public static final int FLAG_ADD = 10;
    public static final int FLAG_DELETED = 12;
    public static final int FLAG_UPDATE= 11;

    public long appointmentId;
    public long modeId;
    public String deviceId;

    public String startTime;
    public String finishTime;
    public int actionIndex;
    public int finishActionIndex;
    public String weekday;
    public String actions;
    public String finishAction;
    public String conditions;
    public int status;
    public transient int flag;
    
    private transient DataDeviceState startState;
    private transient DataDeviceState finishState;

    public transient ExDataDevice dataDevice;

    /**
     * Copies the schedule, actions, status, device id and flag. appointmentId, modeId, the cached
     * states and dataDevice keep their values, and null input is ignored.
     */
    public void copy(Appointment other) {
        if (other != null) {

            this.startTime 		= other.startTime;
            this.finishTime 		= other.finishTime;
            this.actionIndex 		= other.actionIndex;
            this.finishActionIndex 	= other.finishActionIndex;
            this.weekday 			= other.weekday;
            this.actions 			= other.actions;
            this.finishAction 		= other.finishAction;
            this.conditions 		= other.conditions;
            this.status 			= other.status;
            this.deviceId           = other.deviceId;
            this.flag               = other.flag;

        }
    }

    /**
     * When finishAction is null, empty, "null" or "(nil)", the earlier cached finishState is
     * returned unchanged, possibly null.
     */
    public DataDeviceState getFinishState() {
        if (dataDevice == null)
            return null;
        
        if (finishAction == null 
        		|| finishAction.equals("(nil)") || finishAction.equals("")|| finishAction.equals("null")) {
        	
        }else {
        	 UartDataFormat uartDataFormat = new UartDataFormat();
             uartDataFormat.deviceType = dataDevice.deviceType;
             // Commas are removed so that the string written by setFinishState decodes back to its
             // bytes.
             uartDataFormat.message = Util.hexStringToBytes(finishAction.replace(",", ""));
             // control message type
             uartDataFormat.messageTypeCode = 21;
             // The frame is serialized and parsed again so that DataUtil picks the state class.
             // Type code 21 marks it as a control message.
             finishState = DataUtil.fromUartData(uartDataFormat.toBytes());
        }

        return finishState;
	}

    /**
     * Works like getFinishState but reads actions and caches the result in startState.
     */
    public DataDeviceState getStartState() {
        if (dataDevice == null)
            return null;
        
        if (actions == null 
        		|| actions.equals("(nil)") || actions.equals("null") || actions.equals("")) {
        	
        }
        
        else {
        	 UartDataFormat uartDataFormat = new UartDataFormat();
             uartDataFormat.deviceType = dataDevice.deviceType;
             uartDataFormat.message = Util.hexStringToBytes(actions.replace(",", ""));
             // control message type
             uartDataFormat.messageTypeCode = 21;
             startState = DataUtil.fromUartData(uartDataFormat.toBytes());
        } 

        return startState;
	}

    public void setFinishState(DataDeviceState finishState) {
		this.finishState = finishState;
		if (this.finishState != null) {
			// Stores the state's message bytes as hex joined by commas. A null state is written as
			// "(nil)", which the getter treats as empty.
			finishAction = Util.bytesToHexString(this.finishState.getBytes(), ACTION_STR_SEPARATOR);
		} else {
			finishAction =  "(nil)";
		}
	}

    public void setStartState(DataDeviceState startState) {
		this.startState = startState;
		if (this.startState != null) {
			actions = Util.bytesToHexString(this.startState.getBytes(), ACTION_STR_SEPARATOR);
		} else {
			actions = "(nil)";
		}
	}
    
    public static final String ACTIONS_NULL = "nil";
	private static final String ACTION_STR_SEPARATOR = ",";

}
