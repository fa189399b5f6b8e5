// Stand-in for the fusion framework host's event reporting: records each reported string in `reports`
// and prints it with a "[host] " prefix.
package com.taldalia.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportUtils {

    public static final List<String> reports = new CopyOnWriteArrayList<>();

    public static void onReport(String params) {
        reports.add(params);
        System.out.println("[host] onReport " + params);
    }
}
