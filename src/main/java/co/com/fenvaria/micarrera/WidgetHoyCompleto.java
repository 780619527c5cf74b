/*
 * Renders a combined widget that stacks the schedule over a list of pending deliveries. armar
 * splits the usable height, paints the schedule first through WidgetHoy.pintarHorario in its 55%
 * share, and gives the remainder to WidgetEntregas.pintarEntregas. Both work on the same
 * RemoteViews with separate sets of view ids. When the snapshot is empty, the separator and the
 * delivery header and message are hidden. Updates also schedule the next tick.
 */
package co.com.fenvaria.micarrera;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

public class WidgetHoyCompleto extends AppWidgetProvider {

    static final int[] FILAS_H = {R.id.w_h1, R.id.w_h2, R.id.w_h3, R.id.w_h4,
            R.id.w_h5, R.id.w_h6, R.id.w_h7, R.id.w_h8};
    static final int[] A = {R.id.w_h1_a, R.id.w_h2_a, R.id.w_h3_a, R.id.w_h4_a,
            R.id.w_h5_a, R.id.w_h6_a, R.id.w_h7_a, R.id.w_h8_a};
    static final int[] B = {R.id.w_h1_b, R.id.w_h2_b, R.id.w_h3_b, R.id.w_h4_b,
            R.id.w_h5_b, R.id.w_h6_b, R.id.w_h7_b, R.id.w_h8_b};
    static final int[] C = {R.id.w_h1_c, R.id.w_h2_c, R.id.w_h3_c, R.id.w_h4_c,
            R.id.w_h5_c, R.id.w_h6_c, R.id.w_h7_c, R.id.w_h8_c};

    /**
     * There are six delivery rows, and EA, EB and EC are parallel to FILAS_E by index.
     */
    static final int[] FILAS_E = {R.id.w_e1, R.id.w_e2, R.id.w_e3,
            R.id.w_e4, R.id.w_e5, R.id.w_e6};
    static final int[] EA = {R.id.w_e1_a, R.id.w_e2_a, R.id.w_e3_a,
            R.id.w_e4_a, R.id.w_e5_a, R.id.w_e6_a};
    static final int[] EB = {R.id.w_e1_b, R.id.w_e2_b, R.id.w_e3_b,
            R.id.w_e4_b, R.id.w_e5_b, R.id.w_e6_b};
    static final int[] EC = {R.id.w_e1_c, R.id.w_e2_c, R.id.w_e3_c,
            R.id.w_e4_c, R.id.w_e5_c, R.id.w_e6_c};

    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        Foto foto = Foto.cargar(ctx);
        for (int id : ids) mgr.updateAppWidget(id, armar(ctx, foto, mgr.getAppWidgetOptions(id)));
        Widgets.programarTic(ctx, foto);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context ctx, AppWidgetManager mgr, int id, Bundle o) {
        mgr.updateAppWidget(id, armar(ctx, Foto.cargar(ctx), o));
    }

    @Override
    public void onDisabled(Context ctx) {
        WidgetPlugin.limpiarSiNoHayWidgets(ctx);
    }

    static RemoteViews armar(Context ctx, Foto foto, Bundle opts) {
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.widget_hoy_completo);
        v.setOnClickPendingIntent(R.id.w_raiz, Widgets.abrirApp(ctx, "hoy"));
        // Alto útil sin márgenes; el horario se lleva el 55 %.
        int region = Widgets.altoDp(opts) - 34;
        // Height 200 gives a region of 166, a schedule share of 91 (166 × 0.55 = 91.3, truncated)
        // and 75 for deliveries.
        int altoHoy = (int) (region * 0.55);

        // El horario manda: la relevancia y el rellenado se deciden ahí,
        // las entregas reciben el espacio que sobre.
        WidgetHoy.pintarHorario(v, foto, altoHoy, false, R.id.w_titulo, R.id.w_vacio,
                FILAS_H, A, B, C, 2);

        // The deliveries always use the full, non-compact layout with whatever height the schedule
        // left over.
        WidgetEntregas.pintarEntregas(ctx, v, foto, region - altoHoy, false,
                R.id.w_titulo_e, R.id.w_vacio_e, FILAS_E,
                EA, EB, EC);
        // The separator only makes sense when there is data on both sides.
        v.setViewVisibility(R.id.w_separador, foto.vacia() ? View.GONE : View.VISIBLE);
        // With no snapshot, the delivery header and message are hidden whatever pintarEntregas
        // set, so only the schedule's empty message remains.
        if (foto.vacia()) {
            v.setViewVisibility(R.id.w_titulo_e, View.GONE);
            v.setViewVisibility(R.id.w_vacio_e, View.GONE);
        }
        return v;
    }
}
