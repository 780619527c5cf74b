/*
 * Renders a shortcut widget that opens the app on the note screen. It loads no snapshot, and each
 * rebuild depends only on the host's size options. The icon and label are scaled by
 * Widgets.escala, and the label is shortened on narrow widgets.
 */
package co.com.fenvaria.micarrera;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

public class WidgetNota extends AppWidgetProvider {

    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) mgr.updateAppWidget(id, armar(ctx, mgr.getAppWidgetOptions(id)));
    }

    @Override
    public void onAppWidgetOptionsChanged(Context ctx, AppWidgetManager mgr, int id, Bundle o) {
        mgr.updateAppWidget(id, armar(ctx, o));
    }

    @Override
    public void onDisabled(Context ctx) {
        WidgetPlugin.limpiarSiNoHayWidgets(ctx);
    }

    static RemoteViews armar(Context ctx, Bundle opts) {
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.widget_nota);
        // Toda la superficie abre la app en el apunte.
        v.setOnClickPendingIntent(R.id.w_raiz, Widgets.abrirApp(ctx, "apunte"));
        // The scale taken from the options is applied to both texts, with base sizes of 26 sp for
        // the plus sign and 12 sp for the label.
        float e = Widgets.escala(opts);
        int ancho = Widgets.anchoDp(opts);
        Widgets.sp(v, R.id.w_mas, 26f, e);
        Widgets.sp(v, R.id.w_texto, 12f, e);
        // En anchos pequeños el texto se acorta.
        v.setTextViewText(R.id.w_texto, ancho < 100 ? "Apunte" : "Apunte rápido");
        return v;
    }
}
