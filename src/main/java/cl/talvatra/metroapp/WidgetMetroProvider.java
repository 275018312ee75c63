/*
 * Drives a home-screen widget that shows the current fare period, its price and the weekday. A
 * system update or a "WIDGET_UPDATE" broadcast starts the nested UpdateService. UpdateService
 * finds the period with getTarifaHorario, a database lookup keyed by day type, hour and minute,
 * turns it into a label and price with getTarifa, and pushes the result to all instances. The
 * views also carry two PendingIntents: the refresh button sends "WIDGET_UPDATE" back to this
 * provider, and a tap on R.id.Widget opens SaldoActivity. onDisabled stops the service.
 */
package cl.talvatra.metroapp;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import cl.talvatra.metroapp.activities.SaldoActivity;
import cl.talvatra.metroapp.async.LoadDatosAsync;
import cl.talvatra.metroapp.db.TarifasHorariosDbAccess;

import java.util.Calendar;

public class WidgetMetroProvider extends AppWidgetProvider {

    public void onReceive(Context ctxt, Intent intent) {
        // This custom action comes from the refresh button's PendingIntent. super.onReceive still
        // runs afterwards, so the standard widget broadcasts still reach onUpdate and onDisabled.
        if (intent.getAction().equals("WIDGET_UPDATE")) {
            ctxt.startService(new Intent(ctxt, UpdateService.class));
        }
        super.onReceive(ctxt, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // appWidgetIds is not used, because UpdateService updates every instance through the
        // provider's ComponentName.
        context.startService(new Intent(context, UpdateService.class));
    }

    @Override
    public void onDisabled(Context ctxt) {
        // The framework calls onDisabled when the last instance of this widget is removed.
        ctxt.stopService(new Intent(ctxt, UpdateService.class));
        super.onDisabled(ctxt);
    }

    /**
     * The fare period (LoadDatosAsync.HORARIO_*) that applies at the given time, or -1.
     */
    public static int getTarifaHorario(Context context, Calendar rightNow) {
        // The fields come from the Calendar passed in, so the lookup uses that calendar's time
        // zone, not a fixed one.
        int hora = rightNow.get(Calendar.HOUR_OF_DAY);

        int minutos = rightNow.get(Calendar.MINUTE);
        int dia = rightNow.get(Calendar.DAY_OF_WEEK);
        // -1 is the result whenever no branch assigns a value or a lookup throws.
        int tarifa = -1;
        try {
            // DAY_OF_WEEK runs SUNDAY=1 to SATURDAY=7. Monday to Friday is looked up as
            // LUNES_VIERNES, and the weekend as SABADO_DOMINGO_FESTIVO.
            if (dia >= Calendar.MONDAY && dia <= Calendar.FRIDAY) {
                //es dia normal
                tarifa = TarifasHorariosDbAccess.getTarifaHorario(LoadDatosAsync.LUNES_VIERNES, hora, minutos, context);
            }
            if (dia == Calendar.SATURDAY || dia == Calendar.SUNDAY) {
                //es finde
                tarifa = TarifasHorariosDbAccess.getTarifaHorario(LoadDatosAsync.SABADO_DOMINGO_FESTIVO, hora, minutos, context);
            }
        } catch (Exception e) {
            // Any exception from the database lookup becomes -1, which getTarifa turns into the
            // label "error" and the price "$0".
            tarifa = -1;
            e.printStackTrace();
        }

        return tarifa;
    }

    /**
     * The label and price of a fare period.
     */
    public static String[] getTarifa(Context context, int tarifa) {
        String tarifaString;
        String tarifaValor;
        // Each HORARIO_ period maps to a fixed label and price. For example, HORARIO_VALLE
        // shows horario_valle and "$610". Any other code shows "error".
        switch (tarifa) {
            case LoadDatosAsync.HORARIO_PUNTA: {
                tarifaString = context.getString(R.string.horario_punta);
                tarifaValor = "$670";
            }
            break;
            case LoadDatosAsync.HORARIO_VALLE: {
                tarifaString = context.getString(R.string.horario_valle);
                tarifaValor = "$610";

            }
            break;
            case LoadDatosAsync.HORARIO_BAJO: {
                tarifaString = context.getString(R.string.horario_bajo);
                tarifaValor = "$560";
            }
            break;
            default: {
                tarifaString = "error";
                tarifaValor = "$0";
            }
        }
        // Index 0 is the label and index 1 the price, and UpdateService reads them in that order.
        return new String[]{tarifaString, tarifaValor};
    }

    /**
     * As an IntentService it handles intents one at a time on a worker thread and stops itself
     * once the queue is empty. This keeps the database lookup off the broadcast receiver's thread.
     */
    public static class UpdateService extends IntentService {
        public UpdateService() {
            super("UpdateService");
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public void onHandleIntent(Intent intent) {
            ComponentName me = new ComponentName(this, WidgetMetroProvider.class);
            AppWidgetManager mgr = AppWidgetManager.getInstance(this);

            // Every run pushes a complete set of views, text and click handlers together, to all
            // instances at once.
            mgr.updateAppWidget(me, buildUpdate(this));
        }

        private RemoteViews buildUpdate(Context context) {
            RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget);

            //actualizar
            //quiero que se actualize el horario y la tarifa

            Calendar rightNow = Calendar.getInstance();
            // The day is read from the same Calendar used for the fare, so the weekday label and
            // the period always describe the same moment.
            int dia = rightNow.get(Calendar.DAY_OF_WEEK);
            String[] tarifa = getTarifa(context, getTarifaHorario(context, rightNow));
            String tarifaString = tarifa[0];
            String tarifaValor = tarifa[1];
            updateViews.setTextViewText(R.id.textViewWidgetHorario, tarifaString);
            updateViews.setTextViewText(R.id.textViewWidgetTarifa, tarifaValor);
            // DAY_OF_WEEK always holds one of these seven values, so the day text is set on every
            // run.
            switch (dia) {
                case Calendar.SUNDAY:
                    updateViews.setTextViewText(R.id.textViewWidgetDia, context.getString(R.string.domingo));
                    break;
                case Calendar.MONDAY:
                    updateViews.setTextViewText(R.id.textViewWidgetDia, context.getString(R.string.lunes));

                    break;
                case Calendar.TUESDAY:
                    updateViews.setTextViewText(R.id.textViewWidgetDia, context.getString(R.string.martes));
                    break;
                case Calendar.WEDNESDAY:
                    updateViews.setTextViewText(R.id.textViewWidgetDia, context.getString(R.string.miercoles));
                    break;
                case Calendar.THURSDAY:
                    updateViews.setTextViewText(R.id.textViewWidgetDia, context.getString(R.string.jueves));
                    break;
                case Calendar.FRIDAY:
                    updateViews.setTextViewText(R.id.textViewWidgetDia, context.getString(R.string.viernes));
                    break;
                case Calendar.SATURDAY:
                    updateViews.setTextViewText(R.id.textViewWidgetDia, context.getString(R.string.sabado));
                    break;
            }

            //quiero que al apretar actualizar, se actualice el widget
            Intent i = new Intent(this, WidgetMetroProvider.class);
            i.setAction("WIDGET_UPDATE");
            // Request code 0 with flags 0 gives one broadcast PendingIntent. Pressing the button
            // delivers "WIDGET_UPDATE" to onReceive, which starts this service again.
            PendingIntent pi1 = PendingIntent.getBroadcast(context, 0, i, 0);
            updateViews.setOnClickPendingIntent(R.id.buttonWidgetUpdate, pi1);

            //quiero que al tocar el widget, me lleve a abrir el app
            Intent intent = new Intent(context, SaldoActivity.class);
            intent.setAction("WIDGET");
            intent.putExtra("DESDE_WIDGET", true);
            // The launch intent has the action "WIDGET", request code 99 and the extra
            // DESDE_WIDGET set to true.
            PendingIntent pi = PendingIntent.getActivity(context, 99, intent, 0);
            // Tapping the view R.id.Widget launches SaldoActivity through this PendingIntent.
            updateViews.setOnClickPendingIntent(R.id.Widget, pi);

            return (updateViews);
        }
    }
}
