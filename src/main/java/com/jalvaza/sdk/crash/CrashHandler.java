/*
 * Takes over as the default uncaught-exception handler once init has run, so any crash not caught
 * elsewhere reaches uncaughtException. For a non-null throwable it gathers the app version and
 * every readable Build field into a map. It writes them with the full stack trace to a timestamped
 * text file under jalvaza/lewan/logs on external storage, then waits three seconds and kills the
 * process. The earlier default handler runs only when the throwable is null.
 */
package com.jalvaza.sdk.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.jalvaza.sdk.utils.StorageUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 未捕获异常处理：将设备信息和异常堆栈写入SD卡日志文件
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created lazily without locking.
     */
    private static CrashHandler instance;

    /**
     * Captured at init so the previous handler can still be called for a null throwable.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;

    /**
     * Reused across calls, so a later collection overwrites entries with the same keys rather than
     * adding new ones.
     */
    private Map<String, String> deviceInfo = new HashMap<>();

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        //获取原始的异常处理类句柄
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //将当前类设置为默认的异常处理类
        Thread.setDefaultUncaughtExceptionHandler(this);


    }

    /**
     * 获取日志保存的file对象
     */
    private File getLogFile() {

        //1.判断SDcard是否存在，如果不存在直接返回空
        String sdcardPath = StorageUtils.getSdcardPathOrEmpty();
        // With no storage path the report is dropped, since writeToFile skips a null file.
        if (TextUtils.isEmpty(sdcardPath)) {//sdcard加载失败
            Log.e("SD卡管理：", "SD卡不存在，请加载SD卡");
            return null;
        }
        //2.创建保存路径目录
        //因为在sdcard的根目录创建，所以path为sdcard的根路径
        File file = new File(sdcardPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Builds "<storage root>/jalvaza/lewan/logs/<timestamp>_log.txt"; logDir is taken before
        // the file name so only the directory is created.
        StringBuilder dir = new StringBuilder();
        dir.append(file.getPath());
        dir.append(File.separator);
        dir.append("jalvaza");
        dir.append(File.separator);
        dir.append("lewan");
        dir.append(File.separator);
        dir.append("logs");
        String logDir = dir.toString();
        dir.append(File.separator);
        dir.append(createLogFileName());
        String path = dir.toString();

        File fDir = new File(logDir);

        if (!fDir.exists()) {
            fDir.mkdirs();
        }
        //3.创建日志文件
        File pathFile = new File(path);

        // The file itself is not created here; FileWriter creates or truncates it when the report
        // is written.
        return pathFile;
    }

    /**
     * 创建log日志的名字
     */
    private String createLogFileName() {
        Date date = new Date();
        // Names have one-second resolution, so two crashes within the same second write to the
        // same file and the later one replaces the earlier.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String fileName = sdf.format(date);
        fileName = fileName + "_log.txt";
        return fileName;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // handleException returns false only for a null throwable, so the saved default handler
        // runs only then; every real crash is logged and ends the process here.
        if (!handleException(e) && defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            try {
                // The pause runs on the crashing thread before the kill; an interrupt just ends
                // the wait early.
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
            }

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 获取错误日志保存到本地
     *
     * @return 是否已处理
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // 收集设备参数信息
        collectDeviceInfo(context);

        //保存日志文件
        saveCrashReport(ex);
        return true;
    }

    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // A missing package is ignored, leaving the version keys absent or holding values from
            // an earlier call.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // 取得Build类声明的所有字段
        Field[] fields = Build.class.getDeclaredFields();
        // Each static field of Build is read by reflection; a null value throws on toString and,
        // like any unreadable field, is skipped by the empty catch.
        for (Field field : fields) {
            try {
                // 允许访问私有字段
                field.setAccessible(true);
                String name = field.getName();
                // 获取指定的Field内容，将适当的参数设备进去
                Object val = field.get(null);
                String value = val.toString();
                deviceInfo.put(name, value);
            } catch (Exception e) {
            }
        }

    }

    private void writeToFile(String info) {

        File logFile = getLogFile();
        if (logFile != null) {
            try {
                // Opened without append, so an existing file with the same name is replaced.
                FileWriter fw = new FileWriter(logFile);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(info, 0, info.length());
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String saveCrashReport(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        //添加日志篇头标志信息
        sb.append("---------------------sta--------------------------");
        // 添加 手机信息
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        // 添加错误信息
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);

        // Each cause is printed again as its own full trace, after the chain that printStackTrace
        // already wrote.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = info.toString();
        sb.append(result);
        // 写入日志表尾标志信息
        sb.append("--------------------end---------------------------");

        //将文件保存在本地
        writeToFile(sb.toString());

        // The report goes only to the file; the method always returns null.
        return null;
    }
}
