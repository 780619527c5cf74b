/*
 * Draws a ring showing how many of the semester's deliverables are done, using the shared ring
 * layout. onUpdate loads one Foto snapshot and builds the same views for every widget id. Tapping
 * the root opens the app. An empty snapshot shows a dash ring and asks to open the app.
 */
package co.com.fenvaria.micarrera;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Anillo solo de entregas: cuántas del semestre llevo resueltas.
 */
public class WidgetAnilloEntregas extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] ids) {
        Foto foto = Foto.cargar(context);
        for (int id : ids) mgr.updateAppWidget(id, armar(context, foto));
    }

    @Override
    public void onDisabled(Context context) { WidgetPlugin.limpiarSiNoHayWidgets(context); }

    static RemoteViews armar(Context context, Foto foto) {
        RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.widget_anillo);
        v.setOnClickPendingIntent(R.id.w_raiz, Widgets.abrirApp(context));
        if (foto.vacia()) {
            v.setImageViewBitmap(R.id.w_anillo, Widgets.anillo(0, "—", ""));
            v.setTextViewText(R.id.w_bajo, "Abre la app");
            return v;
        }
        int total = foto.entregasTotal();
        // Clamping to total keeps the ring at or under 100% and keeps faltan from going negative.
        int hechas = Math.min(total, foto.entregasHechas());
        // For example, 3 of 8 gives round(37.5) = 38; a total of zero skips the division and shows
        // 0.
        int pct = total > 0 ? Math.round(hechas * 100f / total) : 0;
        v.setImageViewBitmap(R.id.w_anillo,
                Widgets.anillo(pct, total > 0 ? hechas + "/" + total : "0", "entregas"));
        int faltan = total - hechas;
        v.setTextViewText(R.id.w_bajo,
                total == 0 ? "Sin entregas anotadas"
                : faltan == 0 ? "Todas entregadas"
                : "Falta" + (faltan == 1 ? "" : "n") + " " + faltan);
        return v;
    }
}
