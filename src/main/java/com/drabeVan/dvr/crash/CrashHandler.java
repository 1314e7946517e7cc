/*
 * Installs itself as the process-wide default uncaught-exception handler and, on a crash, shows
 * the message, writes a properties-format report to Constant.BASE_DIR/crashlog and hands every
 * pending report to LogUploader before ending the process. The report holds the app version, the
 * build fingerprint and model, and the stack trace. init must run once before any crash, because
 * it stores the Context and the previous handler. deviceInfo is one shared Properties object that
 * every report reuses, so its keys are overwritten on each crash. uploadPendingCrashes lets the
 * app resend reports still on disk after failed uploads.
 */
package com.drabeVan.dvr.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.drabeVan.dvr.constant.Constant;
import com.drabeVan.dvr.utils.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.TreeSet;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";
    // true if debug
    public final static boolean DEBUG = true;

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Created lazily by getInstance; every later call returns this same object.
     */
    private static CrashHandler instance;
    private Context context;
    // 用来存储设备信息和异常信息
    private Properties deviceInfo = new Properties();

    private static final String KEY_VERSION_NAME = "versionName";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_STACK_TRACE = "STACK_TRACE";

    private static final String KEY_FINGERPRINT = "versionFingerprint";
    private static final String KEY_TELEPHONE_MODEL = "telephone_model";
    private static final String KEY_OS_MODEL = "os_model";
    private static final String KEY_SDK_MODEL = "sdk_model";
    private static final String CRASH_FILE_SUFFIX = ".debug.cr";

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {

    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        // The first call creates the instance and later calls reuse it, so init only has to be
        // called once on the returned object.
        if (instance == null)
            instance = new CrashHandler();
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        // The previous default handler is saved before being replaced, so uncaughtException can
        // still pass exceptions on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns true for every input, including null, so control takes the else
        // branch.
        if (!handleException(ex) && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The 3000 ms pause gives the message thread and the upload threads started by
                // handleException time to run before the process is killed.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                LogUtils.error("Error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            // Runs after killProcess; 10 is the exit status passed to the JVM.
            System.exit(10);
        }

    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @param e
     * @return 始终返回true
     */
    private boolean handleException(Throwable e) {
        // A null throwable records and uploads nothing but still counts as handled.
        if (e == null) {
            return true;
        }
        final String message = e.getLocalizedMessage();
        // The message is shown on a new thread. Looper.prepare gives that thread a message queue,
        // and Looper.loop keeps it running while the crashing thread continues.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                LogUtils.showMessage("CrashError : " + message);
                Looper.loop();
            }
        }.start();

        // Order matters here: the version keys are filled first, then saveCrashReport stores them
        // with the trace, and the upload then picks up the new file along with any older ones.
        collectDeviceInfo(context);

        saveCrashReport(e);
        uploadCrashLogs(context);

        return true;
    }

    /**
     * Stores versionName and versionCode in deviceInfo. The Build constants are only written to
     * the log through reflection and never reach the report file.
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            // If the package lookup throws NameNotFoundException, these keys are not set and any
            // values from an earlier call stay in deviceInfo.
            if (pi != null) {
                deviceInfo.put(KEY_VERSION_NAME,
                        pi.versionName == null ? "not set" : pi.versionName);
                deviceInfo.put(KEY_VERSION_CODE, ""
                        + pi.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error("Error while collect package info", e);
        }
        Field[] fields = Build.class.getDeclaredFields();

        for (Field field : fields) {

            try {
                // setAccessible lets get(null) read non-public static fields as well; a failure on
                // one field is logged and the loop moves on.
                field.setAccessible(true);

                LogUtils.info(TAG, field.getName() + " : " + field.get(null));

            } catch (Exception e) {
                LogUtils.error("Error while collect crash info", e);
            }
        }

    }

    /**
     * 保存错误信息到文件中
     *
     * @param ex
     * @return 返回文件路径, 便于将文件传送到服务器
     */
    private String saveCrashReport(Throwable ex) {

        StringWriter strWriter = new StringWriter();
        PrintWriter crashWriter = new PrintWriter(strWriter);
        // printStackTrace already prints the "Caused by" chain, so the loop below appends each
        // cause's trace a second time after the full trace.
        ex.printStackTrace(crashWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(crashWriter);
            cause = cause.getCause();
        }

        String errStacktrace = strWriter.toString();
        crashWriter.close();
        deviceInfo.put(KEY_STACK_TRACE, errStacktrace);
        deviceInfo.put(KEY_FINGERPRINT,
                Build.FINGERPRINT + "/" + Build.MODEL);
        try {
            long timestamp = System.currentTimeMillis();

            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "_yyyy-MM-dd_HH-mm-ss");
            String time = sDateFormat.format(new Date(timestamp));
            String fileName = "crash" + time + CRASH_FILE_SUFFIX;

            String path = Constant.BASE_DIR + "/crashlog"
                    + "/" + fileName;

            File crashReport = new File(path);
            // Creates crashlog before writing so that FileWriter does not fail on a missing
            // directory.
            if (!crashReport.getParentFile().exists()) {
                crashReport.getParentFile().mkdirs();
            }

            FileWriter reportWriter = new FileWriter(crashReport);

            // Properties.store writes each key=value pair with escaping, after comment lines.
            deviceInfo.store(reportWriter, "");
            reportWriter.flush();
            reportWriter.close();

            return path;
        } catch (Exception e) {
            LogUtils.error("an error occured while writing report file...", e);
        }

        // null means the report could not be written; handleException does not use the return
        // value.
        return null;
    }

    /**
     * 上传错误文件
     *
     * @param ctx
     */
    private void uploadCrashLogs(final Context ctx) {
        String[] crFiles = listCrashFiles(ctx);
        // File.list returns null if the directory cannot be read, and that case is skipped the
        // same way as an empty directory.
        if (crFiles != null && crFiles.length > 0) {
            // The TreeSet orders the names lexicographically, which is oldest first given the
            // timestamped names. This sets only the order in which uploads start, since each
            // upload runs on its own thread.
            TreeSet<String> sortedFiles = new TreeSet<String>();
            sortedFiles.addAll(Arrays.asList(crFiles));
            for (String fileName : sortedFiles) {
                File crashFile = new File(Constant.BASE_DIR + "/crashlog",
                        fileName);

                uploadFile(crashFile);
            }
        }
    }

    /**
     * 列出需要上传的文件
     */
    private String[] listCrashFiles(Context ctx) {
        File crashDir = new File(Constant.BASE_DIR + "/crashlog");
        if (!crashDir.exists()) {
            crashDir.mkdirs();
        }
        // Only names ending in .debug.cr are returned, so other files in the directory are never
        // uploaded. The directory is created first, so a fresh install lists an empty array.
        return crashDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.endsWith(CRASH_FILE_SUFFIX)) {
                    return true;
                }
                return false;
            }
        });
    }

    private void uploadFile(final File file) {
        String uploadAddr = "http://logs.example:8080/dvr/AndroidLogsUpload";
        // LogUploader returns at once and deletes the file only after a 200 reply, so files whose
        // upload fails stay on disk for uploadPendingCrashes.
        LogUploader.upload(uploadAddr, file.getAbsolutePath());
    }

    public void uploadPendingCrashes(){
        // Uses the Context stored by init.
        uploadCrashLogs(context);
    }

}
