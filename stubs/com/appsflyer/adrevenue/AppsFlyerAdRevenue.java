// Stand-in for AppsFlyer's ad revenue module: revenue reports are logged and kept.
package com.appsflyer.adrevenue;

import android.app.Application;
import android.util.Log;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public class AppsFlyerAdRevenue {
    public static boolean initialized = false;
    /** Each report as "network mediation currency revenue parameters". */
    public static final List<String> reports = new ArrayList<>();

    public static class Builder {
        public Builder(Application application) {
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue();
        }
    }

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        initialized = true;
    }

    public static void logAdRevenue(String network, MediationNetwork mediation, Currency currency, double revenue,
                                    Map<String, String> parameters) {
        String report = network + " " + mediation + " " + currency.getCurrencyCode() + " " + revenue + " " + parameters;
        Log.d("AppsFlyerAdRevenue", report);
        reports.add(report);
    }
}
