/*
 * Captures uncaught exceptions and reports them to the /cpi/crash endpoint, together with any
 * report returned by CrashStore. A single instance keeps the default handler that was in place
 * when it was created. uncaughtException calls reportSync, which starts a ReportThread and polls
 * the reported flag until it is set, and then hands the crash to the saved handler. reportRecord
 * builds the request body and, depending on the network check and the server reply, may also pass
 * the record to CrashFileUtil. reportException sends the SDK's own failures to the same endpoint
 * and only logs any error of its own.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.base.Logger;
import com.testin.agent.data.CrashRecord;
import com.testin.agent.data.CrashStore;
import com.testin.agent.report.ReportBuilder;
import com.testin.agent.util.CrashFileUtil;
import com.testin.agent.util.DeviceUtil;
import com.testin.agent.util.NetworkUtil;
import com.testin.agent.util.ThrowableUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Crash处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /** 实例 **/
    private static CrashHandler instance;

    /** 系统默认的UncaughtException处理类 **/
    private Thread.UncaughtExceptionHandler defaultHandler;

    /** 上下文 **/
    Context context;

    /**
     * Crash日志是否已经发送标识
     */
    boolean reported = false;

    /**
     * SDK异常捕捉日志是否已经发送标识
     */
    boolean exceptionReported = false;

    /** 构造 **/
    private CrashHandler(Context context) {
        this.context = context;
        // The handler is captured at construction, so the one in place when getInstance is first
        // called is the one that uncaughtException later delegates to.
        saveDefaultHandler();
    }

    /**
     * 获得CrashHandler实例
     * 
     * @return CrashHandler
     */
    public static CrashHandler getInstance(Context context) {
        // The context from the first call is kept; later calls return the same instance and ignore
        // their argument.
        if (null == instance)
            instance = new CrashHandler(context);
        return instance;
    }

    /** 保存默认handler **/
    private void saveDefaultHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 上报crash报告的策略： 如果有网络，将本次的crash信息和之前未成功上报的crash信息一起上报，上报失败则将本次crash信息记录到文件；
     * 
     * 如果没有网络，则将本次crash信息记录到文件
     */
    void reportRecord(CrashRecord record) {
        ReportBuilder builder = new ReportBuilder();
        CrashStore store = new CrashStore(context);
        // The result is fetched before the network check so it can go into the same request; when
        // it is null, no extra report is sent and the store calls below are skipped.
        ReportBuilder oldCrashBuilder = store.b();
        // When offline, the record goes to CrashFileUtil.a and reported is set at once, which
        // releases a thread waiting in reportSync.
        if (!NetworkUtil.a(context)) {
            CrashFileUtil.a(context, record);
            Logger.a("TesetinCrashHandler", "Current network is disconnected or disabled");
            reported = true;
        } else {
            // record.c() is parsed as an integer: 10 is tagged "submit" and 11 is tagged
            // "exception"; any other value leaves builder without these fields, but it is still
            // added to the array.
            switch (Integer.valueOf(record.c())) {
            case 10:
                builder.a("submit");
                builder.b(CrashFileUtil.a(record));
                break;
            case 11:
                builder.a("exception");
                builder.b(CrashFileUtil.b(record));
                break;
            default:
                break;
            }
            // 一次提交多个报告
            JSONArray array = new JSONArray();
            // The new report goes first, followed by the older one if present.
            array.put(builder.a());
            if (oldCrashBuilder != null) {
                array.put(oldCrashBuilder.a());
            }
            String response = null;
            try {
                ThrowableUtil.a((Long) null);
                int category = DeviceUtil.f(context);

                // The body is posted under the "submore" tag with the category from DeviceUtil.f.
                // An empty reply counts as a failure and the record goes to CrashFileUtil.a; the
                // finally block still sets reported before the return completes.
                response = HttpUtil.a(NetworkUtil.a("/cpi/crash"), array.toString(),
                        "submore", category);
                if (TextUtils.isEmpty(response)) {
                    // 上传失败
                    CrashFileUtil.a(context, record);
                    return;
                }

                JSONObject json = new JSONObject(response);

                // Only "en" equal to 0 leads to store.a(-1); any other code passes the record to
                // CrashFileUtil.a and calls store.b(-1). A reply that is not JSON or has no "en"
                // throws into the catch.
                int errorCode = json.getInt("en");
                switch (errorCode) {
                case 0:
                    if (oldCrashBuilder != null) {
                        // 上传成功
                        store.a(-1);
                    }
                    break;
                default:
                    CrashFileUtil.a(context, record);
                    if (oldCrashBuilder != null) {
                        store.b(-1);
                    }
                    break;
                }
            } catch (Exception e) {
                // Failures also send the exception itself through reportException, and reported is
                // set in finally on every path through the try, so a waiting reportSync can
                // return.
                CrashFileUtil.a(context, record);
                reportException(e);
            } finally {
                reported = true;
            }
        }
    }

    /**
     * SDK内部错误信息收集
     */
    public static void reportException(Exception e) {
        // The method is static so it can run without an instance; the throwable text goes under
        // "et" with the "sdkcatch" tag, and its own failures are only logged so they cannot throw
        // back into the crash path.
        try {
            JSONObject json = new JSONObject();
            json.put("et", ThrowableUtil.a(e));
            String body = json.toString();
            HttpUtil.a(NetworkUtil.a("/cpi/crash"), body,
                    "sdkcatch", 30000);
        } catch (Exception ex) {
            Logger.c("TesetinCrashHandler", "Exception: " + ex.toString());
        }
    }

    /**
     * 同步方法,用于同步发送报告信息，等待发送完成后返回
     */
    public void reportSync(int category, String name, String json) {
        // With no context, only an SDK error is sent and the method returns at once. Otherwise a
        // ReportThread does the work while this thread checks reported every millisecond; reported
        // is only ever set to true here, so once it is set, later calls return right after
        // starting the thread.
        if (null == context) {
            reportException(new Exception("mContext is null"));
        } else {
            ThrowableUtil.a((Long) null);
            // 包装成CrashRecord
            new ReportThread(this, category, name, json).start();
            while (!reported) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                    reportException(e);
                }
            }
        }
    }

    /**
     * 异步上报APP异常的方法
     */
    public void reportAsync(int category, String name, String json) {
        // With no context the method does nothing, and once exceptionReported is true it only
        // logs.
        if (null != context) {
            if (exceptionReported) {
                Logger.c("TesetinCrashHandler", "Exception info is reported");
            } else {
                ThrowableUtil.a((Long) null);
                // 包装成CrashRecord
                new AsyncReportThread(this, category, name, json).start();
            }
        }
    }

    /** Crash处理 **/
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The first crash is reported synchronously with category 0 and the throwable text as the
        // name, so the report finishes before the default handler runs; after any report has set
        // reported, the process is killed directly and the default handler is skipped.
        if (!reported) {
            reportSync(0, ThrowableUtil.a(ex), "");
            defaultHandler.uncaughtException(thread, ex);
        } else {
            Logger.c("TesetinCrashHandler", "Crash info is reported");
            // 杀进程
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
