/*
 * Draws a home-screen widget with the weighted average and up to five rows showing what each term
 * still needs, sized to the widget's height. Every callback loads the snapshot with Foto.cargar
 * and rebuilds the views through armar. When the last widget of this kind is removed, onDisabled
 * passes control to WidgetPlugin.limpiarSiNoHayWidgets.
 */
package co.com.fenvaria.micarrera;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.List;

/**
 * Promedio ponderado y, en la misma vista, qué necesita en cada corte.
 */
public class WidgetPromedio extends AppWidgetProvider {

    // Se muestran tantas filas como quepan en el alto.
    static final int[] FILAS = {R.id.w_n1, R.id.w_n2, R.id.w_n3, R.id.w_n4, R.id.w_n5};
    /**
     * NOMBRE and TEXTO run parallel to FILAS, so index i holds the label and the text inside row
     * i. All three arrays must keep the same length, because the loop indexes them together.
     */
    static final int[] NOMBRE = {R.id.w_n1_a, R.id.w_n2_a, R.id.w_n3_a, R.id.w_n4_a, R.id.w_n5_a};
    static final int[] TEXTO = {R.id.w_n1_b, R.id.w_n2_b, R.id.w_n3_b, R.id.w_n4_b, R.id.w_n5_b};

    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        Foto f = Foto.cargar(ctx);
        for (int id : ids) {
            mgr.updateAppWidget(id, armar(ctx, f, mgr.getAppWidgetOptions(id)));
        }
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
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.widget_promedio);
        v.setOnClickPendingIntent(R.id.w_raiz, Widgets.abrirApp(ctx, "promedios"));
        int alto = Widgets.altoDp(opts);

        // Each build starts by hiding all rows and setting base sizes at scale 1, so the empty
        // branch returns with default sizes and no rows showing.
        for (int id : FILAS) v.setViewVisibility(id, View.GONE);
        float s = 1f;
        Widgets.sp(v, R.id.w_promedio, 34, 1);
        Widgets.sp(v, R.id.w_etiqueta, 12, 1);
        Widgets.sp(v, R.id.w_vacio, 12, 1);
        v.setViewVisibility(R.id.w_vacio, View.GONE);

        if (f.vacia()) {
            v.setTextViewText(R.id.w_promedio, "—");
            v.setTextViewText(R.id.w_etiqueta, "promedio");
            v.setTextViewText(R.id.w_vacio, "Abre la app para ver tu promedio.");
            v.setViewVisibility(R.id.w_vacio, View.VISIBLE);
            return v;
        }

        v.setTextViewText(R.id.w_promedio, f.promedio());
        v.setTextViewText(R.id.w_etiqueta, "promedio ponderado");

        List<Foto.Necesita> filas = f.necesita();
        // Usable height is the widget height minus 22 dp, then 96% of that. For example, a height
        // of 200 gives 178 × 0.96 ≈ 170.9.
        float util = (alto - 22) * 0.96f;
        int mostradas = Math.min(filas.size(), FILAS.length);
        // The lambda needs an effectively final copy, because mostradas may be reduced below.
        final int cuantas = mostradas;
        // The lambda gives the height needed at scale esc: a 46·esc + 6 header plus esc·30 + 6 for
        // each row. With 3 rows at scale 1 that is 52 + 108 = 160, which fits in 170.9. The scale
        // can reach at most 1.9.
        float cabe = Widgets.escalaQueCabe(util, 1f, 1.9f,
                esc -> 46f * esc + 6f + cuantas * (esc * 30f + 6f));
        // This loop uses the same size as the lambda at scale 1: 36 dp per row and 52 dp for the
        // header. With util 100 and 5 rows, 232, 196, 160 and 124 are all too big, and 88 fits, so
        // only 1 row is shown.
        if (cabe < 0) {
            // Ni a escala 1 cabe todo: se quitan filas hasta que quepan.
            while (mostradas > 0 && mostradas * 36 + 52 > util) mostradas--;
        } else {
            s = cabe;
        }

        Widgets.sp(v, R.id.w_promedio, 34, s);
        Widgets.sp(v, R.id.w_etiqueta, 12, s);

        // The hint appears only when there are no rows and more than 80 dp of usable height.
        if (filas.isEmpty() && util > 80) {
            v.setTextViewText(R.id.w_vacio, "Anota las notas de los cortes y aquí te digo qué necesitas.");
            v.setViewVisibility(R.id.w_vacio, View.VISIBLE);
        }
        for (int i = 0; i < mostradas; i++) {
            Foto.Necesita n = filas.get(i);
            v.setViewVisibility(FILAS[i], View.VISIBLE);
            v.setTextViewText(NOMBRE[i], n.nombre);
            v.setTextViewText(TEXTO[i], n.texto);
            Widgets.sp(v, NOMBRE[i], 13, s);
            Widgets.sp(v, TEXTO[i], 12, s);
            // Any class other than the three listed falls back to ORO_CLARO.
            int color = "malo".equals(n.clase) ? Widgets.ROJO
                    : "ojo".equals(n.clase) ? Widgets.AMBAR
                    : "bueno".equals(n.clase) ? Widgets.VERDE
                    : Widgets.ORO_CLARO;
            v.setTextColor(TEXTO[i], color);
        }
        return v;
    }
}
