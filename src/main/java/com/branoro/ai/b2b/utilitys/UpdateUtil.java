/*
 * Reads package details from an APK archive and from the installed package list through Android's
 * PackageManager, to decide whether a downloaded update matches what is wanted and whether it has
 * already been installed. DataUpdateVersion supplies the archive path (mFileName), the expected
 * app type (mAppType) and the expected version (mVersion). The archive checks compare the
 * archive's manifest values with those fields, and the installed-package checks compare names and
 * versionCodes with the live package list. The remaining two methods report this application's own
 * versionCode and versionName.
 */
package com.branoro.ai.b2b.utilitys;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.branoro.ai.b2b.datas.DataUpdateVersion;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.Util;

import java.util.List;

/**
 * Holds no state; every method goes through the given Context's PackageManager, so each call
 * reflects the package list at the moment it runs.
 */
public class UpdateUtil {

    private static final String TAG = "UpdateUtil";

    /**
     * 提取apk软件的packagename
     *
     * @param ctx
     * @param dataUpdateVersion
     * @return
     */
    public static String getApkPackageName(Context ctx, DataUpdateVersion dataUpdateVersion) {

        // Stays empty when the archive cannot be parsed or any step throws, so callers get ""
        // rather than null for an unreadable file.
        String packagename = "";

        try {
            PackageManager pm = ctx.getPackageManager();
            // GET_META_DATA is requested so this single archive parse also fills applicationInfo;
            // mFileName must be a file path the package manager can read.
            PackageInfo info = pm.getPackageArchiveInfo(
                    dataUpdateVersion.mFileName, PackageManager.GET_META_DATA);

            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                packagename = appInfo.packageName;
            }
        }
        catch (Exception e) {
        	HelperLog.e(TAG, "getApkPackageName --> ", e);
        }
        
        return packagename;
    }

    public static boolean isInstallOfPackage(Context context, String packagename) {
        boolean isInstall = false;
        PackageManager packageManager = context.getPackageManager();
        // Scans the full installed list with flags 0; a null packagename never equals a real name,
        // so it yields false.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for(int i = 0 ;i < packageInfos.size();i++){
            PackageInfo packageInfo = packageInfos.get(i);
            if(packageInfo.packageName.equals(packagename)){
                isInstall = true;
                break;
            }
        }
        return isInstall;
    }

    public static boolean isInstallOfPackage(Context context, String packagename,int versionCode) {
        boolean isInstall = false;
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for(int i = 0 ;i < packageInfos.size();i++){
            PackageInfo packageInfo = packageInfos.get(i);
            // An installed build that is newer or equal passes: installed versionCode 12 against a
            // required 10 gives true, and 9 gives false.
            if(packageInfo.packageName.equals(packagename)&&packageInfo.versionCode>=versionCode){
                isInstall = true;
                break;
            }
        }
        return isInstall;
    }

    /**
     * 判断已下载的apk文件是否与要更新的应用类型和版本号一致
     * @param ctx
     * @param dataUpdateVersion
     * @return
     */
    public static boolean hasUninstallApkPackage(Context ctx, DataUpdateVersion dataUpdateVersion) {
        // Returns true only when every check passes; missing meta-data, a non-Integer APP_TYPE, a
        // type mismatch or any exception all fall through to false.
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(
                    dataUpdateVersion.mFileName, PackageManager.GET_META_DATA);

            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                HelperLog.e(TAG, "applicationInfo.metaData = " + appInfo.metaData);
                if (appInfo != null && appInfo.metaData != null) {
                    Object obj = appInfo.metaData.get("APP_TYPE");
                    HelperLog.e(TAG, "applicationInfo.metaData app_type = " + obj);
                    if (obj != null && obj instanceof Integer) {
                        // Util.intToAppType turns the manifest integer into the type string
                        // compared case-insensitively with mAppType; the archive's versionCode
                        // must then equal mVersion exactly, so an archive newer than the requested
                        // version is also rejected.
                        if (dataUpdateVersion.mAppType.equalsIgnoreCase(Util.intToAppType((Integer)obj))) {
                            if (dataUpdateVersion.mVersion == info.versionCode) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        	HelperLog.e(TAG, "hasUninstallApkPackage --> ", e);
        }

        return false;
    }

    /**
     * 判断要安装的压缩包是否已经安装完毕
     * @param ctx
     * @param apkPath 安装包文件的路径
     * @param newVersionCode 新版本的code
     * @return true：已安装，否则未安装
     */
    public static boolean verifyInstallPagckage(Context ctx, String apkPath, int newVersionCode) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // A null path goes straight to false, and any exception thrown during the check is
            // swallowed and also gives false.
            if(null != apkPath) {
                PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                // Only packages that are currently installed are listed.
                List<PackageInfo> pakageinfos = pm.getInstalledPackages(0);
                for(PackageInfo packageInfo : pakageinfos) {
                	HelperLog.e(TAG, "verifyInstallPagckage: packageInfo.packageName:" + packageInfo.packageName);
                	HelperLog.e(TAG, "verifyInstallPagckage: packageInfo.versionCode:" + packageInfo.versionCode);
                    // Matches on the archive's package name; with newVersionCode 5, an installed
                    // versionCode of 5 or 6 counts as installed and 4 does not.
                    if(packageInfo.packageName.equals(info.packageName) && newVersionCode <= packageInfo.versionCode) {
                        return true;
                    }
                }
            }
        }
        catch (Exception e) {
        }

        return false;
    }

    public static int getVersionCode(Context ctx) {
        int versionCode = 0;
        PackageManager manager = ctx.getPackageManager();

        try {
            // Looks up this application's own package; 0 is the fallback when the lookup fails.
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = info.versionCode;
            Log.d(TAG, "versionCode =============" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionName exception:" + e.getMessage());
            versionCode = 0;
        }

        return versionCode;
    }

    public static String getVersionName(Context ctx) {

        // Stays "" when the lookup throws NameNotFoundException.
        String versionName = "";
        PackageManager manager = ctx.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            versionName = info.versionName;
            Log.d(TAG, "versionCode =============" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionName exception:" + e.getMessage());
        }
        return versionName;
    }

}
