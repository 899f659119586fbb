// Stand-in for the Facebook SDK's AppEventsLogger: events are not sent to Facebook; each logged
// event is kept in EVENTS and written to the log.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppEventsLogger {
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        String event = "purchase " + amount.doubleValue() + " " + currency.getCurrencyCode();
        EVENTS.add(event);
        Log.i("AppEventsLogger", event);
    }
}
