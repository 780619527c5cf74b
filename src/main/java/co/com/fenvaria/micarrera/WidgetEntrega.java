/*
 * Button widget that opens the app with "entrega" when tapped. Its text sizes follow the scale
 * from the widget's size options, and its label shortens when the widget is narrow. It is rebuilt
 * on every update and also when the options change.
 */
package co.com.fenvaria.micarrera;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

/**
 * Botón: entrega nueva.
 */
public class WidgetEntrega extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) mgr.updateAppWidget(id, armar(context, mgr.getAppWidgetOptions(id)));
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager mgr, int id, Bundle o) {
        // A resize sends new options, so the views are rebuilt from that bundle to keep scale and
        // label matched to the new size.
        mgr.updateAppWidget(id, armar(context, o));
    }

    @Override
    public void onDisabled(Context context) { WidgetPlugin.limpiarSiNoHayWidgets(context); }

    static RemoteViews armar(Context context, Bundle o) {
        RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.widget_entrega);
        v.setOnClickPendingIntent(R.id.w_raiz, Widgets.abrirApp(context, "entrega"));
        float esc = Widgets.escala(o);
        // Below 100 dp the label is "Entrega"; for example, 90 dp shows "Entrega" and 120 dp shows
        // "Nueva entrega".
        int ancho = Widgets.anchoDp(o);

        Widgets.sp(v, R.id.w_mas, 26, esc);   // el "+" del botón
        Widgets.sp(v, R.id.w_texto, 12, esc);
        // A lo angosto se usa el texto corto.
        v.setTextViewText(R.id.w_texto, ancho < 100 ? "Entrega" : "Nueva entrega");
        return v;
    }
}
