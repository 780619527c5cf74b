/*
 * Interactive quiz widget. Taps on the body send ACCION_TOCAR back to this provider, and onReceive
 * moves a two-step cycle (reveal, then next) stored in WidgetPlugin.PREFS under CLAVE_VER and
 * CLAVE_SALTO. armar reads those same keys to pick the question and decide whether to show the
 * answer. Because the state is shared, every instance shows the same question and stage, and any
 * clear() of PREFS in WidgetPlugin resets it.
 */
package co.com.fenvaria.micarrera;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.List;

/**
 * Repaso interactivo: enunciado y opciones. Un toque revela la respuesta (y el
 * porqué si cabe); el siguiente toque pasa a otra pregunta.
 */
public class WidgetRepaso extends AppWidgetProvider {

    /**
     * onReceive reacts only to an intent whose action exactly matches this string.
     */
    static final String ACCION_TOCAR = "co.com.fenvaria.micarrera.REPASO_TOCAR";
    static final String CLAVE_SALTO = "repaso_salto";
    static final String CLAVE_VER = "repaso_ver";
    // Hasta cinco opciones visibles por pregunta.
    static final int[] OPCIONES = {R.id.w_o1, R.id.w_o2, R.id.w_o3, R.id.w_o4, R.id.w_o5};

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
    public void onReceive(Context ctx, Intent intent) {
        // The parent runs first, so the standard widget broadcasts still reach onUpdate and the
        // other callbacks. Only the custom action is handled after that.
        super.onReceive(ctx, intent);
        if (intent == null || !ACCION_TOCAR.equals(intent.getAction())) return;
        SharedPreferences sp = ctx.getSharedPreferences(WidgetPlugin.PREFS, Context.MODE_PRIVATE);
        // The cycle works like this: false → true reveals the answer, and true → false adds 1 to
        // the jump count, which moves to the next question.
        boolean ver = sp.getBoolean(CLAVE_VER, false);
        if (ver) {
            // Ya se vio la respuesta: un toque más, pregunta nueva.
            sp.edit().putBoolean(CLAVE_VER, false)
                    .putInt(CLAVE_SALTO, sp.getInt(CLAVE_SALTO, 0) + 1).apply();
        } else {
            sp.edit().putBoolean(CLAVE_VER, true).apply();
        }
        Foto f = Foto.cargar(ctx);
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        // All instances are redrawn, not just the one tapped, because the state they read is
        // shared.
        for (int id : Widgets.ids(ctx, WidgetRepaso.class)) {
            mgr.updateAppWidget(id, armar(ctx, f, mgr.getAppWidgetOptions(id)));
        }
    }

    @Override
    public void onDisabled(Context ctx) {
        WidgetPlugin.limpiarSiNoHayWidgets(ctx);
    }

    static RemoteViews armar(Context ctx, Foto f, Bundle opts) {
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.widget_repaso);
        float s = Widgets.escala(opts);
        int alto = Widgets.altoDp(opts);
        Widgets.sp(v, R.id.w_titulo, 12, s);
        Widgets.sp(v, R.id.w_pregunta, 14, s);
        Widgets.sp(v, R.id.w_porque, 12, s);
        Widgets.sp(v, R.id.w_pie, 11, s);
        for (int id : OPCIONES) {
            v.setViewVisibility(id, View.GONE);
            Widgets.sp(v, id, 13, s);
        }
        v.setViewVisibility(R.id.w_porque, View.GONE);

        List<Foto.Pregunta> preguntas = f.repaso();
        if (f.vacia() || preguntas.isEmpty()) {
            // With no questions, the whole widget opens the app on "repaso" instead of sending the
            // tap action.
            v.setOnClickPendingIntent(R.id.w_raiz, Widgets.abrirApp(ctx, "repaso"));
            v.setTextViewText(R.id.w_titulo, "Repaso");
            v.setTextViewText(R.id.w_pregunta,
                    f.vacia() ? "Abre la app para repasar desde aquí." : f.repasoEstado());
            v.setTextViewText(R.id.w_pie, "");
            return v;
        }

        // Tocar el área revela la respuesta o avanza; el título abre el repaso en la app.
        Intent intent = new Intent(ctx, WidgetRepaso.class).setAction(ACCION_TOCAR);
        // The request code and intent are fixed, so every instance uses the same tap
        // PendingIntent.
        PendingIntent tocar = PendingIntent.getBroadcast(ctx, 7200, intent, Widgets.flags());
        v.setOnClickPendingIntent(R.id.w_raiz, tocar);
        v.setOnClickPendingIntent(R.id.w_titulo, Widgets.abrirApp(ctx, "repaso"));

        SharedPreferences sp = ctx.getSharedPreferences(WidgetPlugin.PREFS, Context.MODE_PRIVATE);
        boolean ver = sp.getBoolean(CLAVE_VER, false);
        // La pregunta cambia cada hora y salta con cada toque: anclada a un reloj
        // propio (día+hora+saltos) para que el recorrido sea estable entre redibujos.
        Calendar hoy = Calendar.getInstance();
        // For example, day 40, hour 10 and 3 jumps give 960 + 10 + 3 = 973. With 7 questions, 973
        // % 7 = 0, so the first question shows and the title reads "1 de 7". The remainder keeps
        // the index within [0, size).
        int base = hoy.get(Calendar.DAY_OF_YEAR) * 24 + hoy.get(Calendar.HOUR_OF_DAY)
                + sp.getInt(CLAVE_SALTO, 0);
        Foto.Pregunta p = preguntas.get(Math.abs(base) % preguntas.size());

        v.setTextViewText(R.id.w_titulo,
                "Repaso · " + (Math.abs(base) % preguntas.size() + 1) + " de " + preguntas.size());
        v.setTextViewText(R.id.w_pregunta, p.enunciado);

        // After 90·s dp for the other parts, each option takes 22·s dp, and the result is clamped
        // between 2 and 5. At height 200 and s = 1: 110 / 22 = 5. At height 120: 30 / 22 = 1,
        // raised to 2.
        int maxOpc = Math.min(OPCIONES.length,
                Math.max(2, (int) ((alto - 90f * s) / (22f * s))));
        int mostradas = Math.min(p.opciones.size(), maxOpc);
        for (int i = 0; i < mostradas; i++) {
            String[] op = p.opciones.get(i);
            // op[0] is the option letter and op[1] its text. The correct one is found by comparing
            // the letter to p.correcta, ignoring case.
            boolean bien = op[0].equalsIgnoreCase(p.correcta);
            v.setViewVisibility(OPCIONES[i], View.VISIBLE);
            v.setTextViewText(OPCIONES[i], (ver && bien ? "✓ " : "") + op[0] + ") " + op[1]);
            v.setTextColor(OPCIONES[i], ver
                    ? (bien ? Widgets.VERDE : Widgets.TENUE)
                    : Widgets.BLANCO);
        }
        // The explanation shows only after the reveal, when it is non-empty and the widget is at
        // least 150 dp tall.
        if (ver && !p.porque.isEmpty() && alto >= 150) {
            v.setTextViewText(R.id.w_porque, p.porque);
            v.setViewVisibility(R.id.w_porque, View.VISIBLE);
        }
        v.setTextViewText(R.id.w_pie, ver ? "Toca para la siguiente" : "Toca para ver la respuesta");
        return v;
    }
}
