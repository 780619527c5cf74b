/*
 * Draws a ring with the career progress percentage from Foto, using the shared ring layout, and
 * puts Foto's progress text underneath. An empty snapshot gets a dash ring and a prompt to open
 * the app.
 */
package co.com.fenvaria.micarrera;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Anillo solo con el avance de la carrera.
 */
public class WidgetAvance extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] ids) {
        // The snapshot is read once per update and shared by all ids.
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
        // The same pct sets the ring fill and the centre label, for example 42 gives "42 %".
        int pct = foto.avancePct();
        v.setImageViewBitmap(R.id.w_anillo, Widgets.anillo(pct, pct + " %", "carrera"));
        v.setTextViewText(R.id.w_bajo, foto.avanceTexto());
        return v;
    }
}
