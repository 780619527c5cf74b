package co.com.fenvaria.micarrera;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lista de entregas pendientes del semestre: materia, qué y cuándo.
 *
 * El ✓ de cada fila se toca dos veces para marcar la entrega sin abrir la app:
 * el primer toque pregunta y el segundo la guarda como hecha.
 */
public class WidgetEntregas extends AppWidgetProvider {

    /** Ventana para confirmar un ✓: primer toque pregunta, el segundo entrega. */
    static final long CONFIRMAR_MS = 12_000;

    /** Hasta 6 filas distintas; el ✓ de cada una entrega SU entrega. */
    static final int[] FILAS = {R.id.w_e1, R.id.w_e2, R.id.w_e3, R.id.w_e4, R.id.w_e5, R.id.w_e6};
    static final int[] ARRIBA = {R.id.w_e1_a, R.id.w_e2_a, R.id.w_e3_a, R.id.w_e4_a, R.id.w_e5_a, R.id.w_e6_a};
    static final int[] ABAJO  = {R.id.w_e1_b, R.id.w_e2_b, R.id.w_e3_b, R.id.w_e4_b, R.id.w_e5_b, R.id.w_e6_b};
    static final int[] MARCA  = {R.id.w_e1_c, R.id.w_e2_c, R.id.w_e3_c, R.id.w_e4_c, R.id.w_e5_c, R.id.w_e6_c};

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] ids) {
        Foto foto = Foto.cargar(context);
        for (int id : ids) mgr.updateAppWidget(id, armar(context, foto, mgr.getAppWidgetOptions(id)));
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager mgr, int id, Bundle o) {
        mgr.updateAppWidget(id, armar(context, Foto.cargar(context), o));
    }

    /** El ✓ se toca dos veces: la primera muestra la pregunta, la segunda entrega. */
    @Override
    public void onReceive(Context context, Intent intencion) {
        // super runs first so the regular widget broadcasts still reach onUpdate and onDisabled.
        super.onReceive(context, intencion);
        if (intencion == null || !ACCION_MARCAR.equals(intencion.getAction())
                || intencion.getData() == null) return;
        // The id was sent with Uri.encode, so an id containing "/" still arrives here as one
        // decoded segment.
        String entrega = intencion.getData().getLastPathSegment();
        if (entrega == null || entrega.isEmpty()) return;
        SharedPreferences p = context.getSharedPreferences(WidgetPlugin.PREFS, Context.MODE_PRIVATE);
        String esperando = p.getString(WidgetPlugin.CLAVE_CONFIRMANDO, "");
        long cuando = p.getLong(WidgetPlugin.CLAVE_CONFIRMANDO_TS, 0);
        SharedPreferences.Editor e = p.edit();
        // Only one entrega waits for confirmation at a time. A tap on another row, or after 12 s,
        // starts a new question instead of marking.
        if (entrega.equals(esperando)
                && System.currentTimeMillis() - cuando < CONFIRMAR_MS) {
            // A copy is edited, because the set returned by getStringSet must not be changed in
            // place.
            Set<String> hechas = new HashSet<>(p.getStringSet(WidgetPlugin.CLAVE_HECHAS, new HashSet<>()));
            hechas.add(entrega);
            e.putStringSet(WidgetPlugin.CLAVE_HECHAS, hechas).remove(WidgetPlugin.CLAVE_CONFIRMANDO)
                    .remove(WidgetPlugin.CLAVE_CONFIRMANDO_TS);
        } else {
            e.putString(WidgetPlugin.CLAVE_CONFIRMANDO, entrega)
                    .putLong(WidgetPlugin.CLAVE_CONFIRMANDO_TS, System.currentTimeMillis());
            // The extra 500 ms makes sure the redraw already sees the question as expired, so the
            // row goes back to normal.
            Widgets.programarEn(context, CONFIRMAR_MS + 500); // redibujar cuando venza la pregunta
        }
        e.apply();
        Widgets.actualizarTodos(context); // todos los widgets al día
    }

    @Override
    public void onDisabled(Context context) { WidgetPlugin.limpiarSiNoHayWidgets(context); }

    /** Alto de n filas (más el título si se muestra) a una escala dada. */
    static float alturaFilas(int n, float e, boolean conTitulo) {
        // Example: n=3, e=1 with title gives 3·41 + 21 = 144 dp. The title part stops growing
        // past scale 1.3.
        return n * (33 * e + 8) + (conTitulo ? Math.min(e, 1.3f) * 15 + 6 : 0);
    }

    /** Hoja de pendientes; en alturas bajas se oculta el título y se muestra una sola fila. */
    static RemoteViews armar(Context context, Foto foto, Bundle o) {
        RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.widget_entregas);
        v.setOnClickPendingIntent(R.id.w_raiz, Widgets.abrirApp(context, "entregas"));
        int alto = Widgets.altoDp(o);
        // Below 84 dp the layout shows one row and no title.
        boolean compacto = alto < 84;
        pintarEntregas(context, v, foto, alto - 22, compacto,
                R.id.w_titulo, R.id.w_vacio, FILAS, ARRIBA, ABAJO, MARCA);
        return v;
    }

    /**
     * Pinta la lista de entregas pendientes en las vistas dadas. Ajusta la
     * escala de la letra al alto disponible; si ni a escala 1 caben las filas,
     * quita filas. La última fila lleva "+N" si quedan más sin mostrar.
     * Devuelve cuántas entregas quedaron visibles.
     */
    static int pintarEntregas(Context context, RemoteViews v, Foto foto, int alto, boolean compacto,
                               int idTitulo, int idVacio, int[] filas, int[] arriba, int[] abajo, int[] marca) {
        // Every row starts hidden; only the n rows filled below are shown.
        for (int id : filas) v.setViewVisibility(id, View.GONE);
        v.setViewVisibility(idVacio, View.GONE);
        v.setViewVisibility(idTitulo, compacto ? View.GONE : View.VISIBLE);
        Widgets.sp(v, idTitulo, 12, 1f);
        Widgets.sp(v, idVacio, 13, 1f);

        if (foto.vacia()) {
            v.setTextViewText(idTitulo, "Entregas");
            v.setTextViewText(idVacio, "Abre la app para ver tus entregas aquí.");
            v.setViewVisibility(idVacio, View.VISIBLE);
            return 0;
        }

        SharedPreferences p = context.getSharedPreferences(WidgetPlugin.PREFS, Context.MODE_PRIVATE);
        String esperando = p.getString(WidgetPlugin.CLAVE_CONFIRMANDO, "");
        // An expired question is cleared here, so the ✓ prompt disappears on the next redraw.
        if (!esperando.isEmpty()
                && System.currentTimeMillis() - p.getLong(WidgetPlugin.CLAVE_CONFIRMANDO_TS, 0) >= CONFIRMAR_MS) {
            p.edit().remove(WidgetPlugin.CLAVE_CONFIRMANDO).remove(WidgetPlugin.CLAVE_CONFIRMANDO_TS).apply();
            esperando = "";
        }

        Calendar hoy = Calendar.getInstance();
        List<Foto.Entrega> pend = foto.entregasPendientes();
        v.setTextViewText(idTitulo, pend.isEmpty() ? "Entregas"
                : "Entregas · " + pend.size() + " pendiente" + (pend.size() == 1 ? "" : "s"));
        if (pend.isEmpty()) {
            v.setTextViewText(idVacio, "Nada pendiente. Bien hecho.");
            v.setViewVisibility(idVacio, View.VISIBLE);
            return 0;
        }

        boolean conTitulo = !compacto;
        // A 4 % margin is kept so rows are not drawn right up to the edge.
        float disponible = alto * 0.96f;
        int n = Math.min(pend.size(), compacto ? 1 : filas.length);
        // This is an unchanging copy of n, because the lambda cannot capture n while n is still
        // changing.
        int nInicial = n;
        float escala = 1.0f;
        // The scale can go from 1.0 to 1.9. A negative result means the rows do not fit even at
        // 1.0.
        float escalaQueCabe = Widgets.escalaQueCabe(disponible, 1.0f, 1.9f,
                esc -> alturaFilas(nInicial, esc, conTitulo));
        int resto = pend.size() - n;
        if (escalaQueCabe < 0) {
            // Ni a escala 1 caben todas: quitar filas hasta que quepan.
            while (n > 1 && alturaFilas(n, 1.0f, conTitulo) > disponible) n--;
            resto = pend.size() - n;
        } else {
            escala = escalaQueCabe;
        }

        for (int i = 0; i < n; i++) {
            Foto.Entrega e = pend.get(i);
            v.setViewVisibility(filas[i], View.VISIBLE);
            boolean ultimaConResto = i == n - 1 && resto > 0;
            v.setTextViewText(arriba[i], e.titulo + (ultimaConResto ? "  +" + resto : ""));
            Widgets.sp(v, arriba[i], 14, escala);
            Widgets.sp(v, abajo[i], 12, escala);
            Widgets.sp(v, marca[i], 20, escala);

            // An entrega with an empty id never matches, even when nothing is waiting.
            boolean pidiendo = !e.id.isEmpty() && e.id.equals(esperando);
            String cuando = Foto.cuando(e.fecha, hoy) + (e.hora.isEmpty() ? "" : " " + e.hora);
            if (pidiendo) {
                v.setTextViewText(abajo[i], "¿Ya la entregaste? Toca ✓ otra vez");
                v.setTextColor(abajo[i], Widgets.ORO_CLARO);
                v.setTextViewText(marca[i], "✓");
            } else {
                v.setTextViewText(abajo[i], Widgets.conOro(cuando, e.materia));
                v.setTextColor(abajo[i], Widgets.TENUE);
                v.setTextViewText(marca[i], "○");
            }
            Intent intencion = new Intent(context, WidgetEntregas.class)
                    .setAction(ACCION_MARCAR)
                    .setData(Uri.parse(
                            "micarrera://entrega/" + Uri.encode(e.id)));
            // Each row has its own request code, 7100 to 7105, so every ✓ keeps its own
            // PendingIntent.
            v.setOnClickPendingIntent(marca[i], PendingIntent.getBroadcast(
                    context, 7100 + i, intencion, Widgets.flags()));
        }
        // The title scale is capped at 1.3, the same cap alturaFilas uses when measuring it.
        Widgets.sp(v, idTitulo, 12, Math.min(escala, 1.3f));
        return n;
    }

    static final String ACCION_MARCAR = "co.com.fenvaria.micarrera.ENTREGA_MARCAR";
}
