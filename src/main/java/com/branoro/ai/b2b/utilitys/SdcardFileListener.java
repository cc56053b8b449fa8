/*
 * Watches one path for deletions and hands each deletion to a Handler as a delayed message. The
 * message carries the watched path and the deleted entry's name. The other event types reach this
 * code only to be logged. The receiving handler in SdcardFileService decides what to restore.
 */
package com.branoro.ai.b2b.utilitys;

import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;

import com.branoro.ai.b2b.utility.HelperLog;

public class SdcardFileListener extends FileObserver {
	public static final String TAG = "SdcardFileServiceListener";
	private Handler handler;
	private String sdcardPath;
	public SdcardFileListener(Handler h, String sdcardPath) {
		// Registers for DELETE only, so that is the event the observer asks to receive.
		super(sdcardPath, FileObserver.DELETE);
		this.handler = h;
		this.sdcardPath = sdcardPath;
	}
	@Override
	public void onEvent(int event, String path) {
		// Masking with ALL_EVENTS removes flag bits outside the event set before the switch.
		int _mask = event & FileObserver.ALL_EVENTS;
		switch (_mask) {
		case FileObserver.MODIFY:// 2
			HelperLog.i(TAG,"onEvent:MODIFY:"+event+" "+path+" "+this.sdcardPath);
			break;
		case FileObserver.MOVED_TO:// 0x00000080
			HelperLog.i(TAG,"onEvent:MOVED_TO:"+event+" "+path+" "+this.sdcardPath);
		break;
		case FileObserver.MOVED_FROM:// 0x00000040
			HelperLog.i(TAG,"onEvent:MOVED_FROM:"+event+" "+path+" "+this.sdcardPath);
		break;
		case FileObserver.DELETE:// 0x00000200
			HelperLog.e(TAG,"onEvent:DELETE:"+event+" "+path+" "+this.sdcardPath);
			//判断删除的文件
			handler.removeMessages(0, this);
			Message msg = handler.obtainMessage(0, this);
			Bundle b = new Bundle();
			b.putString("sdcardPath", this.sdcardPath);
			b.putString("path", path);
			msg.setData(b);
			// The message is delivered on the Handler's own thread, not the observer thread that
			// calls onEvent.
			handler.sendMessageDelayed(msg,2000);
			break;
		case FileObserver.DELETE_SELF:// 0x00000400
		HelperLog.i(TAG,"onEvent:DELETE_SELF:"+event+" "+path+" "+this.sdcardPath);
		break;
		case FileObserver.MOVE_SELF:// 0x00000800
		HelperLog.i(TAG,"onEvent:MOVE_SELF:"+event+" "+path+" "+this.sdcardPath);
		break;
		default:
		break;
		}
	}
}
