/*
 * A started service that, when created, builds deletion listeners for FileUtils.CUSPATH and for
 * its directories down to two levels. It starts every listener on each start command and stops
 * them on destroy. Each delayed deletion message is handled on the service's Handler. The handler
 * restores either the virtual resource bundle, by extracting card_base.zip, or a single plugin, by
 * re-extracting that plugin's zip from CUSPATH.
 */
package com.branoro.ai.b2b.utilitys;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.branoro.ai.b2b.utility.HelperLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SdcardFileService extends Service {
    public static final String TAG = "SdcardFileServiceListener";
    private List<SdcardFileListener> listeners;
    /**
     * With no Looper argument, the Handler binds to the thread that creates the service, and the
     * restore work below runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String sdcardPath = msg.getData().getString("sdcardPath");
            String path = msg.getData().getString("path");
            HelperLog.i(TAG,sdcardPath+" "+path);
            //虚拟化资源遭删除,重新解压虚拟化
            if (sdcardPath.contains(MainApplication.mVirtualName) || ((sdcardPath.contains("base") || sdcardPath.contains("common")) && sdcardPath.indexOf("0x") == -1)){
                unzipVirtual();
            } else {
                File file = new File(sdcardPath);
                if (file.exists() && file.isDirectory()) {
                    String absPath = file.getAbsolutePath();
                    // The plugin name is the path segment that holds "0x". For example,
                    // "/a/b/T0x12/res" gives l at the last separator before "0x" and k at the
                    // following one, so pluginName is "T0x12".
                    int index = absPath.indexOf("0x");
                    if (index > 0) {
                        String s = absPath.substring(0, index);
                        int l = s.lastIndexOf(File.separator);
                        String pluginName;
                        int k = absPath.indexOf(File.separator, index);
                        if (k < 0) {
                            pluginName = absPath.substring(l + 1);
                        } else {
                            pluginName = absPath.substring(l + 1, k);
                        }
                        zipPlug(pluginName);
                    }else if(path.contains("0x")){
                        zipPlug(path);
                    }
                } else if (file.getName().equals("B2bHome")){
                    unzipVirtual();
                }
            }
        }
    };
    /**
     * 解压虚拟化资源
     */
    private void unzipVirtual() {
        HelperLog.i(TAG, "重新解压card_base.zip");
        // Calls assetsDataToSD with zipPath, then extracts from that path into CUSPATH. Any
        // exception is printed and swallowed, so a failed restore only leaves a stack trace.
        String zipPath = FileUtils.createSDCardDir() + File.separator + "card_base.zip";
        try {
            FileUtils.assetsDataToSD(MainApplication.getInstance().getApplicationContext(), zipPath);
            ZipUtil.UnZipFolder(zipPath, FileUtils.CUSPATH, MainApplication.mVirtualName);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 解压插件
     */
    private void zipPlug(String pluginName) {
        // A leading 'T' is dropped, so "T0x12" looks for "0x12.zip" and extracts under "0x12".
        if (pluginName.charAt(0) == 'T'){
            pluginName = pluginName.substring(1);
        }
        File zipFile = new File(FileUtils.CUSPATH, pluginName + ".zip");
        HelperLog.i(TAG,"重新解压插件："+ pluginName + " 压缩包路径：" + zipFile.getAbsolutePath() + " 插件包存在：" + zipFile.exists());
        //解压插件压缩包,释放卡片插件
        if (zipFile.exists()) {
            try {
                ZipUtil.unZipFile(zipFile.getAbsolutePath(),FileUtils.CUSPATH, pluginName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        HelperLog.i(TAG, "service onCreate");
        // The listener list is built once per service instance, so directories created later are
        // not watched. The listeners do nothing until onStartCommand starts them. If CUSPATH does
        // not exist, the list stays empty.
        listeners = new ArrayList<>();
        //监听CUSPATH目录变化
        File file = new File(FileUtils.CUSPATH);
        if (file.exists()) {
            SdcardFileListener l;
            l = new SdcardFileListener(handler, FileUtils.CUSPATH);
            listeners.add(l);
            //监听CUSPATH目录下一级目录和二级目录的变化
            if (file.listFiles() != null){
                for (File c : file.listFiles()) {
                    if (c.isDirectory()) {//一级目录
                        l = new SdcardFileListener(handler, c.getAbsolutePath());
                        listeners.add(l);
                        if (c.listFiles() != null){
                            for (File cc : c.listFiles()) {
                                if (cc.isDirectory()) {//二级目录
                                    l = new SdcardFileListener(handler, cc.getAbsolutePath());
                                    listeners.add(l);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HelperLog.i(TAG, "service onStartCommand");
        if (listeners != null && !listeners.isEmpty()) {
            for (SdcardFileListener l : listeners) {
                // Runs on every start command, so each repeated start calls startWatching again on
                // all listeners.
                l.startWatching();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        HelperLog.i(TAG, "service onDestroy");
        if (listeners != null && !listeners.isEmpty()) {
            for (SdcardFileListener l : listeners) {
                l.stopWatching();
            }
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }
}
