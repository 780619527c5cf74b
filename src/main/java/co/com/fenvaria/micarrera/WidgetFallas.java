/*
 * Renders a widget that lists the subjects of the current term with their absence counts, the ones
 * closest to their limit first. onUpdate loads one Foto snapshot and rebuilds every instance, and
 * onAppWidgetOptionsChanged rebuilds the one that was resized. Both go through armar, which hides
 * every row, then either shows an empty-state message or sorts the subjects. It then fills up to
 * eight rows, with the text scaled to the height the host reports.
 */
package co.com.fenvaria.micarrera;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Collections;
import java.util.List;

public class WidgetFallas extends AppWidgetProvider {

    /**
     * FILAS, NOMBRE and CUENTA are parallel: index i in each one is the row container, the subject
     * name and the count of the same row. Their length of eight caps how many subjects can be
     * shown.
     */
    static final int[] FILAS = {R.id.w_f1, R.id.w_f2, R.id.w_f3, R.id.w_f4,
            R.id.w_f5, R.id.w_f6, R.id.w_f7, R.id.w_f8};
    static final int[] NOMBRE = {R.id.w_f1_a, R.id.w_f2_a, R.id.w_f3_a, R.id.w_f4_a,
            R.id.w_f5_a, R.id.w_f6_a, R.id.w_f7_a, R.id.w_f8_a};
    static final int[] CUENTA = {R.id.w_f1_b, R.id.w_f2_b, R.id.w_f3_b, R.id.w_f4_b,
            R.id.w_f5_b, R.id.w_f6_b, R.id.w_f7_b, R.id.w_f8_b};

    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        // The snapshot is loaded once and shared by every id in the batch.
        Foto foto = Foto.cargar(ctx);
        // Each instance gets its own options bundle, so each one is laid out for its own height.
        for (int id : ids) mgr.updateAppWidget(id, armar(ctx, foto, mgr.getAppWidgetOptions(id)));
    }

    @Override
    public void onAppWidgetOptionsChanged(Context ctx, AppWidgetManager mgr, int id, Bundle o) {
        mgr.updateAppWidget(id, armar(ctx, Foto.cargar(ctx), o));
    }

    @Override
    public void onDisabled(Context ctx) {
        // Android calls this when the last instance of this provider is removed, and cleanup is
        // left to WidgetPlugin.
        WidgetPlugin.limpiarSiNoHayWidgets(ctx);
    }

    static RemoteViews armar(Context ctx, Foto foto, Bundle opts) {
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.widget_fallas);
        v.setOnClickPendingIntent(R.id.w_raiz, Widgets.abrirApp(ctx, "resumen"));
        int alto = Widgets.altoDp(opts);
        // Below 84 dp the widget is treated as compact and the title is hidden to make room for
        // rows.
        boolean compacto = alto < 84;
        // All rows start hidden, and only the first n are made visible later, so rows beyond the
        // fitted count stay hidden.
        for (int f : FILAS) v.setViewVisibility(f, View.GONE);
        v.setViewVisibility(R.id.w_vacio, View.GONE);

        v.setViewVisibility(R.id.w_titulo, compacto ? View.GONE : View.VISIBLE);
        Widgets.sp(v, R.id.w_titulo, 12f, 1f);
        Widgets.sp(v, R.id.w_vacio, 13f, 1f);
        v.setTextViewText(R.id.w_titulo, "Fallas");

        List<Foto.Falla> fallas = foto.fallas();
        // An empty snapshot asks the user to open the app, while a loaded snapshot with no
        // subjects says there is nothing in progress.
        if (foto.vacia() || fallas.isEmpty()) {
            v.setTextViewText(R.id.w_vacio, foto.vacia()
                    ? "Abre la app para ver tus fallas aquí." : "Sin materias en curso.");
            v.setViewVisibility(R.id.w_vacio, View.VISIBLE);
            return v;
        }

        // Las materias con riesgo primero (menos margen de fallas arriba).
        Collections.sort(fallas, (a, b) -> {
            // Margin is tope minus fallas, and subjects without a positive tope get 99 so they
            // sink to the bottom. For example, 4 of 5 gives 1 and sorts above 3 of 10, which gives
            // 7.
            int ra = a.tope > 0 ? a.tope - a.fallas : 99;
            int rb = b.tope > 0 ? b.tope - b.fallas : 99;
            return Integer.compare(ra, rb);
        });

        boolean conTitulo = !compacto;
        // Usable height is the widget height minus 22 dp, with 4% kept as slack. For example, 120
        // dp gives 98 × 0.96 = 94.08.
        float region = (alto - 22) * 0.96f;
        int total = Math.min(fallas.size(), FILAS.length);
        // The estimator mirrors the layout at scale e: the title takes 15·min(e,1.3)+6 and each
        // row takes 16e+7. With a title and 3 rows at e=1 that is 21 + 69 = 90, which fits in
        // 94.08.
        float cabe = Widgets.escalaQueCabe(region, 1f, 2f,
                e -> (conTitulo ? Math.min(e, 1.3f) * 15f + 6f : 0f) + total * (e * 16f + 7f));
        float esc = 1f;
        int n = total;
        // A negative result means nothing fits even at scale 1. Rows are then dropped from the
        // bottom, the least at-risk, using the scale-1 sizes, and at least one row is kept. With a
        // region of 60 and a title, 2 rows need 67, so n becomes 1.
        if (cabe < 0) {
            // No cabe ni a tamaño normal: menos filas.
            while (n > 1 && (conTitulo ? 21 : 0) + n * 23 > region) n--;
        } else {
            esc = cabe;
        }
        // The title font is capped at 1.3, the same cap the estimator used for its height.
        Widgets.sp(v, R.id.w_titulo, 12f, Math.min(esc, 1.3f));
        for (int i = 0; i < n; i++) {
            Foto.Falla f = fallas.get(i);
            v.setViewVisibility(FILAS[i], View.VISIBLE);
            v.setTextViewText(NOMBRE[i], f.nombre);
            Widgets.sp(v, NOMBRE[i], 13f, esc);
            Widgets.sp(v, CUENTA[i], 13f, esc);
            if (f.tope > 0) {
                // With tope 5 and 4 absences, quedan is 1, which gives red. With 3 absences it is
                // 2 and gives amber, and anything larger gives green.
                int quedan = f.tope - f.fallas;
                v.setTextViewText(CUENTA[i], f.fallas + " / " + f.tope);
                // Color según las fallas que quedan antes del tope.
                v.setTextColor(CUENTA[i], quedan <= 1 ? Widgets.ROJO
                        : quedan <= 2 ? Widgets.AMBAR : Widgets.VERDE);
            } else {
                // Without a limit there is no ratio to show, so the raw count is painted in the
                // muted colour.
                v.setTextViewText(CUENTA[i], String.valueOf(f.fallas));
                v.setTextColor(CUENTA[i], Widgets.TENUE);
            }
        }
        return v;
    }
}
