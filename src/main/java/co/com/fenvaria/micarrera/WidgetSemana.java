/*
 * Shows the week's timetable as a single bitmap drawn by Widgets.semana, sized from the widget
 * options minus padding. An empty snapshot swaps the grid for a notice. Every callback rebuilds
 * through armar, and removing the last widget goes to WidgetPlugin.limpiarSiNoHayWidgets.
 */
package co.com.fenvaria.micarrera;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.List;

/**
 * Horario de la semana pintado en un bitmap del tamaño del widget. Tocarlo abre el
 * horario. Vacío → la app lo pide en una línea.
 */
public class WidgetSemana extends AppWidgetProvider {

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
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.widget_semana);
        v.setOnClickPendingIntent(R.id.w_raiz, Widgets.abrirApp(ctx, "horario"));
        // 20 dp is taken off each side's size. A 250 × 180 widget draws into 230 × 160 and uses
        // the base letter scale of 1.
        int ancho = Widgets.anchoDp(opts) - 20;
        int alto = Widgets.altoDp(opts) - 20;

        if (f.vacia()) {
            v.setTextViewText(R.id.w_aviso, "Abre la app para ver tu semana aquí.");
            v.setViewVisibility(R.id.w_aviso, View.VISIBLE);
            v.setViewVisibility(R.id.w_cuadricula, View.GONE);
            return v;
        }
        v.setViewVisibility(R.id.w_aviso, View.GONE);
        v.setViewVisibility(R.id.w_cuadricula, View.VISIBLE);

        Calendar hoy = Calendar.getInstance();
        List<List<Foto.Clase>> semana = f.semana(hoy);
        int dow = hoy.get(Calendar.DAY_OF_WEEK);
        // Calendar.MONDAY is 2, so Monday to Friday map to columns 0–4. For example, Wednesday (4)
        // is column 2. Weekends give -1, meaning no column is highlighted.
        int colHoy = dow >= Calendar.MONDAY && dow <= Calendar.FRIDAY ? dow - Calendar.MONDAY : -1;
        Calendar lunes = (Calendar) hoy.clone();
        // On weekdays, 2 − dow goes back to this week's Monday; for example, Thursday (5) gives
        // −3. Sunday adds 1 and Saturday adds 2, so on weekends the Monday used is the coming one.
        int delta = dow == Calendar.SUNDAY ? 1 : dow == Calendar.SATURDAY ? 2 : 2 - dow;
        lunes.add(Calendar.DAY_OF_MONTH, delta);

        // Letras más grandes cuanto más alto es el widget.
        float letras = alto >= 300 ? 1.35f : (alto >= 200 ? 1.15f : 1f);
        // The bitmap is never smaller than 100 × 80 dp, even on very small widgets.
        Bitmap bmp = Widgets.semana(ctx, semana, lunes, colHoy,
                Math.max(ancho, 100), Math.max(alto, 80), letras);
        v.setImageViewBitmap(R.id.w_cuadricula, bmp);
        return v;
    }
}
