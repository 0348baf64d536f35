/*
 * Lazily creates a process-wide dispatcher that turns crash types into report data. getInstance
 * builds it from the context held by AppContextHolder. getReporter creates and caches one reporter
 * per CrashType, which createReport and enrichReport use to start a report or add to one.
 * buildReport merges several reports and cached JSON under one header built from that context.
 */
package com.ralnevan.insight.runtime.report;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralnevan.insight.AppContextHolder;
import com.ralnevan.insight.CrashType;
import com.ralnevan.insight.InsightLogger;
import com.ralnevan.insight.entity.Header;
import com.ralnevan.insight.entity.ReportData;
import com.ralnevan.insight.runtime.RuntimeErrors;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class CrashDispatcher {
    @SuppressLint("StaticFieldLeak")
    private static volatile CrashDispatcher instance;
    private Context context;
    private ReporterConfig config;
    private ReportStorage storage;
    private Map<CrashType, CrashReporter> reporters = new HashMap<>();

    private CrashDispatcher(@NonNull Context context) {
        this.context = context;
        // If either object fails to build, the failure is reported under the NPTH_CATCH tag and
        // the dispatcher is still created, with config or storage left null and passed to each
        // reporter made later.
        try {
            config = ReporterConfig.getInstance();
            storage = new ReportStorage(context);
        } catch (Throwable t) {
            InsightLogger.get();
            RuntimeErrors.report(t, "NPTH_CATCH");
        }
    }

    @Nullable
    private synchronized CrashReporter getReporter(CrashType type) {
        // The method is synchronized, so two threads asking for one type share a single reporter;
        // a type without a case returns null and is not cached, so it is resolved again on each
        // call.
        CrashReporter reporter = reporters.get(type);
        if (reporter != null) {
            return reporter;
        }

        switch (type) {
            case ANR:
                reporter = new AnrCrashReporter(context, config, storage);
                break;
            case BLOCK:
                reporter = new BlockCrashReporter(context, config, storage);
                break;
            case CUSTOM_JAVA:
                reporter = new CustomJavaCrashReporter(context, config, storage);
                break;
            case DART:
                reporter = new DartCrashReporter(context, config, storage);
                break;
            case ENSURE:
                reporter = new EnsureCrashReporter(context, config, storage);
                break;
            case JAVA:
                reporter = new JavaCrashReporter(context, config, storage);
                break;
            case LAUNCH:
                reporter = new LaunchCrashReporter(context, config, storage);
                break;
            case NATIVE:
                reporter = new NativeCrashReporter(context, config, storage);
                break;
            default:
                break;
        }
        if (reporter != null) {
            reporters.put(type, reporter);
        }
        return reporter;
    }

    public static synchronized CrashDispatcher getInstance() {
        if (instance == null) {
            Context context = AppContextHolder.getContext();
            // Without a stored context the singleton cannot be built; null is returned only if
            // ThrowHelpers.illegalArgument returns.
            if (context == null) {
                kotlin.text.ThrowHelpers.illegalArgument("NpthBus not init");
                return null;
            }
            instance = new CrashDispatcher(context);
        }
        return instance;
    }

    public final ReportData createReport(CrashType type, @Nullable CrashReporter.ReportCallback callback) {
        if (type == null) {
            return null;
        }


        final CrashReporter reporter = getReporter(type);
        if (reporter != null) {
            // A new report passes no data, the callback and true, whereas enrichReport passes the
            // given data, no callback and false.
            return reporter.assemble(null, callback, true);
        }

        return null;
    }

    public final ReportData enrichReport(CrashType type, ReportData data) {
        if (type != null) {
            final CrashReporter reporter = getReporter(type);
            if (reporter != null) {
                return reporter.assemble(data, null, false);
            }
        }

        // A null type or a type without a reporter returns the data unchanged.
        return data;
    }

    /**
     * Merges the given reports and the cached data into one report with a shared header.
     */
    public final ReportData buildReport(List<ReportData> reports, JSONArray cachedData) {
        // An empty list gives null rather than a report with an empty data array, and a null list
        // throws a NullPointerException.
        if (reports.isEmpty()) {
            return null;
        }
        ReportData final_report = new ReportData();
        JSONArray data_array = new JSONArray();
        for (ReportData cur_report : reports) {
            data_array.put(cur_report.toJson());
        }
        final_report.put("data", data_array);
        final_report.put("all_data", cachedData);
        // Each call builds a new Header, so separate merged reports never share one header object.
        Header head = Header.create(context);
        Header.fillBasic(head);
        head.fillRuntime();
        head.fillPackage();
        head.fillProcess();
        Header.fillCustom(head);
        final_report.setHeader(head);
        return final_report;
    }
}
