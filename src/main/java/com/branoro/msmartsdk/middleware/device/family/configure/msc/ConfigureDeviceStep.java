/*
 * Lists the five configuration steps in the order ConfigureDeviceManager walks them; callers
 * report ordinal plus one as currentStep and the label as currentStepDescription.
 */
package com.branoro.msmartsdk.middleware.device.family.configure.msc;

/**
 * 配置设备的步骤
 */
public enum ConfigureDeviceStep
{
	GET_BASE_INFORMATION("获取家电基本信息"),

	WRITE_DEVICE_ID("写入设备ID"),

	GET_AO_INFORMATION("获取A0信息"),

	WRITE_WIFI_CONFIGURE("写Wifi配置"),

	SWIFT_AP_TO_STA("AP切换到STA");

	private String mContent;

	private ConfigureDeviceStep(String content)
	{
		this.mContent = content;
	}

	@Override
	public String toString()
	{
		return mContent;
	}
}
