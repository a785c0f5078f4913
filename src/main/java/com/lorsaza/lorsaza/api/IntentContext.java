/*
 * Pairs an Intent with a Context so both can be passed around as one value; the constructor sets
 * both fields, and no setters exist.
 */
package com.lorsaza.lorsaza.api;

import android.content.Context;
import android.content.Intent;

public class IntentContext {
    private Intent intent;
    private Context context;

    public IntentContext(Intent intent, Context context) {
        this.intent = intent;
        this.context = context;
    }

    public Intent getIntent() {
        return intent;
    }

    public Context getContext() {
        return context;
    }
}
