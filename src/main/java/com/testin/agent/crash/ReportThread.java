/*
 * Runs one crash report for CrashHandler.reportSync off the calling thread. It builds a
 * CrashRecord with 10 as the fourth argument and then uses DeviceUtil.b to decide whether to send
 * it through reportRecord or pass it to CrashFileUtil.a.
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.util.CrashFileUtil;
import com.testin.agent.util.DeviceUtil;

class ReportThread extends Thread {

    final CrashHandler handler;

    private final int type;

    private final String message;

    private final String detail;

    ReportThread(CrashHandler handler, int type, String message, String detail) {
        this.handler = handler;
        this.type = type;
        this.message = message;
        this.detail = detail;
    }

    @Override
    public void run() {
        // 包装成CrashRecord
        CrashRecord record = CrashFileUtil.a(handler.context, type,
                10, "", message, detail);
        // Value 0 sends the record through reportRecord, which sets reported itself; value 1 only
        // passes it to CrashFileUtil.a and sets reported in finally; any other value does nothing.
        switch (DeviceUtil.b(handler.context)) {
        case 0:
            handler.reportRecord(record);
            break;
        case 1:
            try {
                // 记录文件
                CrashFileUtil.a(handler.context, record);
            } catch (Exception e) {
                CrashHandler.reportException(e);
            } finally {
                handler.reported = true;
            }
            break;
        default:
            break;
        }
        super.run();
    }
}
