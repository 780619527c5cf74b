/*
 * Shows the next class (name, time range and place) with a countdown or a day-and-teacher footer,
 * chosen by how far away the class is. onUpdate renders every instance and then passes the same
 * snapshot to Widgets.programarTic. Resizing only rebuilds the view, and removing the last widget
 * goes to WidgetPlugin.limpiarSiNoHayWidgets.
 */
package co.com.fenvaria.micarrera;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * "Qué sigue": la próxima clase con un cronómetro nativo contando hacia atrás.
 * El cronómetro lo lleva el launcher con una base fija.
 */
public class WidgetProxima extends AppWidgetProvider {

    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        Foto f = Foto.cargar(ctx);
        for (int id : ids) {
            mgr.updateAppWidget(id, armar(ctx, f, mgr.getAppWidgetOptions(id)));
        }
        Widgets.programarTic(ctx, f);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context ctx, AppWidgetManager mgr, int id, Bundle opts) {
        mgr.updateAppWidget(id, armar(ctx, Foto.cargar(ctx), opts));
    }

    @Override
    public void onDisabled(Context ctx) {
        WidgetPlugin.limpiarSiNoHayWidgets(ctx);
    }

    static RemoteViews armar(Context ctx, Foto f, Bundle opts) {
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.widget_proxima);
        v.setOnClickPendingIntent(R.id.w_raiz, Widgets.abrirApp(ctx, "horario"));
        float s = Widgets.escala(opts);
        int alto = Widgets.altoDp(opts);
        Widgets.sp(v, R.id.w_materia, 17, s);
        Widgets.sp(v, R.id.w_lugar, 14, s);
        Widgets.sp(v, R.id.w_cuenta, 22, s);
        Widgets.sp(v, R.id.w_pie, 12, s);
        // The footer only appears when the widget is at least 100 dp tall.
        v.setViewVisibility(R.id.w_pie, alto >= 100 ? View.VISIBLE : View.GONE);
        // The chronometer starts stopped with no format, so the branch with no class leaves it
        // inert as well as hidden.
        v.setChronometer(R.id.w_cuenta, SystemClock.elapsedRealtime(), null, false);

        // proximaAhora is never called on an empty snapshot, so p is null in that case too.
        Foto.Proxima p = f.vacia() ? null : f.proximaAhora(Calendar.getInstance());
        if (p == null) {
            v.setTextViewText(R.id.w_materia, f.vacia() ? "Mi Carrera" : "Sin clases próximas");
            v.setTextViewText(R.id.w_lugar,
                    f.vacia() ? "Abre la app para ver tu próxima clase." : "Descansa: no hay nada en la semana.");
            v.setViewVisibility(R.id.w_cuenta, View.GONE);
            v.setTextViewText(R.id.w_pie, "");
            return v;
        }

        v.setTextViewText(R.id.w_materia, p.clase.nombre);
        v.setTextViewText(R.id.w_lugar, Widgets.horaYLugar(
                p.clase.inicio + (p.clase.fin.isEmpty() ? "" : "–" + p.clase.fin), p.clase.lugar));
        // The remaining time is measured against wall-clock time, so p.objetivo is compared as
        // epoch milliseconds.
        long faltanMs = p.objetivo - System.currentTimeMillis();
        // 129600000 ms is 36 × 3600 × 1000, that is, 36 hours. A class 40 hours away shows no
        // countdown.
        if (faltanMs > 129600000L) {
            // Más de 36 horas: cronómetro apagado, el día y el profe.
            v.setViewVisibility(R.id.w_cuenta, View.GONE);
            v.setTextViewText(R.id.w_pie,
                    (p.etiquetaDia.isEmpty() ? "" : p.etiquetaDia + " · ")
                  + (p.clase.profe.isEmpty() ? "" : p.clase.profe));
        } else {
            v.setViewVisibility(R.id.w_cuenta, View.VISIBLE);
            // A class already running shows "termina en". With no day label it shows "empieza en".
            // Otherwise the label is lower-cased, so "Mañana" becomes "mañana, en %s".
            String fmt = p.enCurso ? "termina en %s"
                    : (p.etiquetaDia.isEmpty() ? "empieza en %s"
                       : p.etiquetaDia.toLowerCase() + ", en %s");
            // The base converts the remaining time onto the elapsedRealtime clock, so the
            // countdown reaches zero when the target moment arrives.
            v.setChronometer(R.id.w_cuenta, SystemClock.elapsedRealtime() + faltanMs, fmt, true);
            v.setChronometerCountDown(R.id.w_cuenta, true);
            v.setTextViewText(R.id.w_pie, p.clase.profe);
        }
        return v;
    }
}
