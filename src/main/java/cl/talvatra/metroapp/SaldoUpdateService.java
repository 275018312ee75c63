/*
 * Runs as an IntentService and replaces every home-screen instance of WidgetMetroProvider with the
 * RemoteViews from buildUpdate. Those views are a new copy of R.layout.widget. The start and end
 * of each run are logged.
 */
package cl.talvatra.metroapp;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

public class SaldoUpdateService extends IntentService {

    public SaldoUpdateService() {
        super("SaldoUpdateService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("serviceUpdateSaldo", "start");
        ComponentName me = new ComponentName(this, WidgetMetroProvider.class);
        AppWidgetManager mgr = AppWidgetManager.getInstance(this);

        // Passing a ComponentName applies the same views to every placed instance of the provider,
        // so no widget ids are needed.
        mgr.updateAppWidget(me, buildUpdate(this));
        Log.d("serviceUpdateSaldo", "end");

    }

    private RemoteViews buildUpdate(Context context) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        return (updateViews);
    }

}
