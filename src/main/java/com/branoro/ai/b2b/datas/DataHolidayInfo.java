/*
 * Push message for a holiday notice. It adds a title, a link, a start and end time and a click
 * flag to the base push data.
 */
package com.branoro.ai.b2b.datas;

public class DataHolidayInfo extends DataPushInfo implements IDataPush {

    public static final int HOLIDAY_TYPE = -10001;
    public String title;
    public String uri;
    public String starttime;
    public String endtime;
    public String isclick;


    public DataHolidayInfo(String title, String msg, String receiveTime, String uri, String starttime, String endtime) {
        mReceiveTime = receiveTime;
        mMsg = msg;
        this.title = title;
        this.uri = uri;
        this.starttime = starttime;
        this.endtime = endtime;
        // Same value as HOLIDAY_TYPE, which marks this push as a holiday message.
        pushType = -10001;
    }
}
