/*
 * Carries one recognized voice command and keeps most of its fields as extras of an Intent, so
 * that fire can send the whole command as a broadcast. Operand, operator, appliance, components,
 * error code, ASR score, plain text and the VALUE bundle travel in the Intent. Domain, data type,
 * time cost and funcIds live only in Java fields and do not travel with the broadcast. The
 * disposers read the operand and the VALUE bundle, fill funcIds, and report failures through the
 * error code.
 */
package com.branoro.msmartssk.mideavoice.ifly;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branoro.msmartssk.common.exception.ExCode;

import java.util.List;

public class Command {
	/**
	 * mIntent is created once and handed out by getIntent, so changes made through that reference
	 * show up in every getter here.
	 */
	private Intent mIntent;
	private String mPlainText;
	private String mDomain;
	private String mDomainDataType;
	private int mScore;
	private long mTimeCost;
	/**
	 * autoComplete in the disposers sets this to the resolved operand id, and it stays null until
	 * then.
	 */
	private List<Integer> funcIds;

	public Command() {
		// The operator defaults to 1100 and VALUE to an empty bundle, so code reading the bundle
		// finds one unless setValue replaced it.
		mIntent = new Intent(ACTION);
		mIntent.putExtra(OPERATOR, 1100);
		mIntent.putExtra(VALUE, new Bundle());
	}

	public int getOperand() {
		// Returns OPERAND_DEFAULT (0) when no operand was set, which is the value that triggers
		// operand inference in autoComplete.
		return mIntent.getIntExtra(OPERAND, OPERAND_DEFAULT);
	}

	/**
	 * 获取原始操作项
	 */
	public String getOperandText() {
		// The operand id is an Intent extra, but the raw operand text is read from the VALUE
		// bundle and defaults to "ALL".
		Bundle bundle = getValue();
		return bundle.getString(OPERAND_TEXT, OPERAND_TEXT_DEFAULT);
	}

	public void setOperand(int operand) {
		mIntent.putExtra(OPERAND, operand);
	}

	public int getOperator() {
		return mIntent.getIntExtra(OPERATOR, 0);
	}

	public void setOperator(int operator) {
		mIntent.putExtra(OPERATOR, operator);
	}

	public int getAppliance() {
		return mIntent.getIntExtra(APPLIANCE, APPLIANCE_NONE);
	}

	public void setAppliance(int appliance) {
		mIntent.putExtra(APPLIANCE, appliance);
	}

	public void setApplianceDesc(String desc) {
		mIntent.putExtra(APPLIANCEDESC, desc);
	}

	public int getComponents() {
		return mIntent.getIntExtra(COMPONENTS, 0);
	}

	public void setComponents(int components) {
		mIntent.putExtra(COMPONENTS, components);
	}

	public String getResultJson() {
		// getExtras does not return null here, because the constructor always stores extras.
		return mIntent.getExtras().getString(EXTRA_RESULT_JSON, "");
	}

	public void setResultJson(String resultJson) {
		mIntent.putExtra(EXTRA_RESULT_JSON, resultJson);
	}

	public Bundle getValue() {
		return mIntent.getBundleExtra(VALUE);
	}

	public void setValue(Bundle value) {
		mIntent.putExtra(VALUE, value);
	}

	public Intent getIntent() {
		return mIntent;
	}

	public void fire(Context context) {
		context.sendBroadcast(mIntent);
	}

	public boolean isRecognitionSuccess() {
		// Success is exactly SUCCESS_RECOGNITION (20000). An unset error code reads 0, which counts as failure.
		return getErrorCode() == ExCode.SUCCESS_RECOGNITION;
	}

	public void setErrorCode(int errorCode) {
		mIntent.putExtra(EXTRA_ERROR_CODE, errorCode);
	}

	public int getErrorCode() {
		return mIntent.getIntExtra(EXTRA_ERROR_CODE, 0);
	}

	public long getTimeCost() {
		return mTimeCost;
	}

	public void setTimeCost(long timeCost) {
		this.mTimeCost = timeCost;
	}

	public String getPlainText() {
		return mPlainText;
	}

	public void setPlainText(String plainText) {
		// The plain text is kept both as an extra for the broadcast and in the field that
		// getPlainText reads.
		mIntent.putExtra(PLAIN_TEXT, plainText);
		this.mPlainText = plainText;
	}

	public String getDomain() {
		return mDomain;
	}

	public void setDomain(String domain) {
		this.mDomain = domain;
	}

	public String getDomainDataType() {
		return mDomainDataType;
	}

	public void setDemainDataType(String domainDataType) {
		this.mDomainDataType = domainDataType;
	}

	public int getScore() {
		// The score comes from the ASRSCORE extra written by setAsrScore, not from mScore.
		return mIntent.getIntExtra(ASRSCORE, 0);
	}

	public void setAsrScore(int score) {
		mIntent.putExtra(ASRSCORE, score);
	}

	public List<Integer> getFuncIds(){
		return funcIds;
	}
	
	public void setFuncIds(List<Integer> funcIds){
		this.funcIds = funcIds;
	}

	public static final String ACTION = "com.branoro.appliances.command";
	public static final int APPLIANCE_NONE = 0;
	public static final String PLAIN_TEXT = "plainText";
	public static final String APPLIANCEDESC = "applianceDesc";
	public static final String SWING = "swing";
	public static final String GEAR = "gear";
	public static final String FANSPEED = "fanspeed";
	public static final String OPERAND = "operand";
	public static final String OPERAND_TEXT = "operandText";
	public static final String OPERAND_TEXT_DEFAULT = "ALL";
	public static final int OPERAND_DEFAULT = 0;
	public static final String OPERATOR = "operator";
	public static final String APPLIANCE = "appliance";
	public static final String COMPONENTS = "components";
	public static final String VALUE = "value";
	public static final String ASRSCORE = "asrScore";
	public static final String EXTRA = "extra";
	public static final String EXTRA_COMMON_WORD = "word";
	public static final String MODE = "mode";
	public static final String UNIT = "unit";
	public static final String SIGN = "sign";
	public static final String NUMBER = "number";
	public static final String NUMBER_HOUR = "hour";
	/**
	 * The key strings are used exactly as spelled, so receivers must use the same spellings.
	 */
	public static final String NUMBER_MINUTE = "minue";
	public static final String NUMBER_SECOND = "second";
	public static final String QUERY = "query";
	public static final String GENERAL = "general";
	public static final String WORK_STATUS = "workStatus";

	public static final String EXTRA_ERROR_CODE = "errorCode";
	public static final String EXTRA_DOMAIN_DATA_TYPE = "dataType";
	public static final String EXTRA_DATA = "data";
	public static final String EXTRA_DOMAIN = "domain";
	public static final String EXTRA_REGCONITION_TIME_COST = "recognitionTimeCost";
	public static final String EXTRA_RESULT_JSON = "resultJson";
}
