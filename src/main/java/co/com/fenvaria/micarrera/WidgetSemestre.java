/*
 * Builds the semester countdown widget: the days left until the end date, plus a progress bar and
 * week number when a start date exists. onUpdate and onAppWidgetOptionsChanged both load the Foto
 * and delegate to armar, which picks one of three outcomes: a message when data or the end date is
 * missing, a "finished" state once the end has passed, or the countdown.
 */
package co.com.fenvaria.micarrera;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Widget «El semestre va»: días que faltan para terminar el semestre y la barra de
 * progreso (% transcurrido + número de semana), a partir de {@link Foto#semestreInicio}
 * y {@link Foto#semestreFin}.
 */
public class WidgetSemestre extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] ids) {
        // The Foto is loaded once and shared by every placed instance.
        Foto foto = Foto.cargar(context);
        for (int id : ids) mgr.updateAppWidget(id, armar(context, foto, mgr.getAppWidgetOptions(id)));
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager mgr, int id, Bundle opt) {
        // Rebuilt with the new options so the text scale follows the resized widget.
        mgr.updateAppWidget(id, armar(context, Foto.cargar(context), opt));
    }

    @Override
    public void onDisabled(Context context) {
        WidgetPlugin.limpiarSiNoHayWidgets(context);
    }

    static RemoteViews armar(Context ctx, Foto f, Bundle options) {
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.widget_semestre);
        v.setOnClickPendingIntent(R.id.w_raiz, Widgets.abrirApp(ctx, "hoy"));
        // Widgets.escala gives 1, 1.2 or 1.4, so the big text is 26, 31.2 or 36.4 sp.
        float e = Widgets.escala(options);
        Widgets.sp(v, R.id.w_grande, 26, e);
        Widgets.sp(v, R.id.w_detalle, 12, e);
        // Shown by default; only the missing-data branch hides it.
        v.setViewVisibility(R.id.w_barra, View.VISIBLE);

        Calendar inicio = f.semestreInicio();
        Calendar fin = f.semestreFin();
        Calendar hoy = Calendar.getInstance();

        // Sin foto, o sin fecha de fin: un mensaje en vez de la barra.
        if (f.vacia() || fin == null) {
            v.setTextViewText(R.id.w_grande, f.vacia() ? "Mi Carrera" : "¿Cuándo termina?");
            v.setTextViewText(R.id.w_detalle, f.vacia()
                    ? "Abre la app para ver el semestre."
                    : "Pon la fecha de fin en Ajustes → «El semestre va».");
            v.setViewVisibility(R.id.w_barra, View.GONE);
            return v;
        }

        // Negative means the end date has passed; zero means today is the last day.
        long faltan = Foto.diasEntre(hoy, fin);
        if (faltan < 0) {
            // Pasó la fecha de fin: el widget no muestra días negativos.
            v.setTextViewText(R.id.w_grande, "Semestre terminado");
            v.setTextViewText(R.id.w_detalle, "Actualiza las fechas en Ajustes cuando empiece el que viene.");
            v.setProgressBar(R.id.w_barra, 100, 100, false);
            return v;
        }
        v.setTextViewText(R.id.w_grande,
                faltan == 0 ? "Último día" : faltan == 1 ? "Falta 1 día" : "Faltan " + faltan + " días");

        int pct = 0;
        String detalle = "para terminar el semestre";
        if (inicio != null) {
            long total = Foto.diasEntre(inicio, fin);
            long yaLlevo = Foto.diasEntre(inicio, hoy);
            // When start is on or after end, total is not positive, so pct stays 0 and the generic
            // detail is kept, avoiding division by zero.
            if (total > 0) {
                // Integer division, e.g. yaLlevo 30, total 112 gives 26; the clamp covers days
                // before the start, where yaLlevo is negative.
                pct = (int) Math.max(0, Math.min(100, yaLlevo * 100 / total));
                // With total 112, semanas is 16 and actual is 1 + 30/7 = 5, so "Semana 5 de 16",
                // clamped to 1..semanas.
                int semanas = (int) Math.ceil(total / 7d);
                int actual = 1 + (int) (yaLlevo / 7);
                detalle = "Semana " + Math.min(semanas, Math.max(1, actual)) + " de " + semanas
                        + " · " + pct + " % del semestre";
            }
        }
        v.setTextViewText(R.id.w_detalle, detalle);
        v.setProgressBar(R.id.w_barra, 100, pct, false);
        return v;
    }
}
