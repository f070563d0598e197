// Stand-in for Facebook app events: purchases are logged and kept.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** Each purchase as "amount currency parameters". */
    public static final List<String> purchases = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        String purchase = amount + " " + currency.getCurrencyCode() + " " + parameters;
        Log.d("AppEventsLogger", "logPurchase " + purchase);
        purchases.add(purchase);
    }
}
