/*
 * Renders the schedule widget for the current day, with later days added when there is room.
 * Updates rebuild every instance from one Foto snapshot and then ask Widgets.programarTic to
 * schedule the next tick. A broadcast carrying ACCION_TIC makes Widgets refresh all widgets. The
 * layout work lives in the static pintarHorario, which takes the view ids as parameters so another
 * widget can reuse it with its own rows. It also reports the text scale it chose.
 */
package co.com.fenvaria.micarrera;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WidgetHoy extends AppWidgetProvider {

    // Hasta 8 filas; se muestran las que caben.
    static final int[] FILAS = {R.id.w_h1, R.id.w_h2, R.id.w_h3, R.id.w_h4,
            R.id.w_h5, R.id.w_h6, R.id.w_h7, R.id.w_h8};
    /**
     * A, B and C are parallel to FILAS and are passed to pintarHorario as the name, detail and
     * professor views of each row.
     */
    static final int[] A = {R.id.w_h1_a, R.id.w_h2_a, R.id.w_h3_a, R.id.w_h4_a,
            R.id.w_h5_a, R.id.w_h6_a, R.id.w_h7_a, R.id.w_h8_a};
    static final int[] B = {R.id.w_h1_b, R.id.w_h2_b, R.id.w_h3_b, R.id.w_h4_b,
            R.id.w_h5_b, R.id.w_h6_b, R.id.w_h7_b, R.id.w_h8_b};
    static final int[] C = {R.id.w_h1_c, R.id.w_h2_c, R.id.w_h3_c, R.id.w_h4_c,
            R.id.w_h5_c, R.id.w_h6_c, R.id.w_h7_c, R.id.w_h8_c};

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
    public void onReceive(Context ctx, Intent intent) {
        // super runs first so the standard update broadcasts still reach onUpdate, and the tick
        // check is only an addition.
        super.onReceive(ctx, intent);
        if (intent != null && Widgets.ACCION_TIC.equals(intent.getAction())) Widgets.actualizarTodos(ctx);
    }

    @Override
    public void onDisabled(Context ctx) {
        WidgetPlugin.limpiarSiNoHayWidgets(ctx);
    }

    static RemoteViews armar(Context ctx, Foto foto, Bundle opts) {
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.widget_hoy);
        v.setOnClickPendingIntent(R.id.w_raiz, Widgets.abrirApp(ctx, "horario"));
        int alto = Widgets.altoDp(opts);
        // The region passed on is the height minus 22 dp. Heights below 84 dp are compact, and up
        // to seven later days may be scanned.
        pintarHorario(v, foto, alto - 22, alto < 84, R.id.w_titulo, R.id.w_vacio,
                FILAS, A, B, C, 7);
        return v;
    }

    // Un ítem del reparto: una clase grande, una fila de clase o la marca de un día.
    static class Item {
        /**
         * GRANDE is the highlighted first class, FILA is a compact class row, and DIA is a header
         * for a later day.
         */
        static final int GRANDE = 0, FILA = 1, DIA = 2;
        int tipo;
        Foto.Clase clase;
        String texto; // día

        Item(int t, Foto.Clase c, String tx) { tipo = t; clase = c; texto = tx; }

        float alto(float e, boolean compacto) {
            // Heights are in dp at scale e. A large class is 8 + 40e when compact, 8 + 44e without
            // a professor and 8 + 58e with one, so it reaches 66 at e=1 in that last case. A row
            // is 7 + 33e and a day marker is 10 + 14e.
            if (tipo == GRANDE) return 8 + (compacto ? 40 : (clase.profe.isEmpty() ? 44 : 58)) * e;
            if (tipo == FILA) return 7 + 33 * e;
            return 10 + 14 * e;
        }
    }

    /**
     * Item heights plus the title when conTitulo; title growth stops at 1.3, the same cap its font
     * gets at the end.
     */
    static float altura(List<Item> items, float e, boolean compacto, boolean conTitulo) {
        float h = conTitulo ? 6 + 15 * Math.min(e, 1.3f) : 0; // alto del título
        for (Item it : items) h += it.alto(e, compacto);
        return h;
    }

    // Reparto: las clases del bloque actual van primero (la primera en
    // grande); si sobra alto, se agregan las de los días siguientes.
    static float pintarHorario(RemoteViews v, Foto foto, int regionDp, boolean compacto,
            int idTitulo, int idVacio, int[] filas, int[] nombres, int[] detalles,
            int[] profesores, int diasLook) {
        // Every row and the empty message start hidden, because later steps only switch on what
        // they fill.
        for (int f : filas) v.setViewVisibility(f, View.GONE);
        v.setViewVisibility(idVacio, View.GONE);
        v.setViewVisibility(idTitulo, compacto ? View.GONE : View.VISIBLE);
        float esc = 1f;
        Widgets.sp(v, idTitulo, 12f, 1f);
        Widgets.sp(v, idVacio, 13f, 1f);
        if (foto.vacia()) {
            v.setTextViewText(idTitulo, "Mi Carrera");
            v.setTextViewText(idVacio, "Abre la app para ver tu horario aquí.");
            v.setViewVisibility(idVacio, View.VISIBLE);
            return esc;
        }
        Calendar cal = Calendar.getInstance();
        // The block supplies the label, the date, the classes to show and hoyTuvo, which picks
        // between the two empty messages.
        Foto.Bloque hoy = foto.horarioAhora(cal);
        v.setTextViewText(idTitulo, hoy.etiqueta + ", " + Foto.fechaLarga(hoy.dia));
        if (hoy.clases.isEmpty()) {
            v.setTextViewText(idVacio, hoy.hoyTuvo
                    ? "Nada más por hoy." : "Sin clases en los próximos días.");
            v.setViewVisibility(idVacio, View.VISIBLE);
            return esc;
        }

        List<Item> items = new ArrayList<>();
        // Las clases que no tienen fila se cuentan en extra, para la marca +N.
        int extra = Math.max(0, hoy.clases.size() - filas.length);
        for (int i = 0; i < hoy.clases.size() - extra; i++)
            items.add(new Item(i == 0 ? Item.GRANDE : Item.FILA, hoy.clases.get(i), null));
        // Another 4% of the height is kept as slack, as in the other widgets.
        float region = regionDp * 0.96f;
        // 1) La escala más grande en que caben todas las clases; si no caben
        //    ni a tamaño normal, se quitan filas.
        List<Item> iniciales = items;
        // iniciales is an effectively-final alias so the lambda can capture the list. The title
        // counts only when not compact, and the scale searched runs from 1 to 1.5.
        esc = Widgets.escalaQueCabe(region, 1f, 1.5f, e -> altura(iniciales, e, compacto, !compacto));
        // When even scale 1 overflows, trailing items are removed one at a time and each one is
        // counted in extra so the +N marker stays accurate. At least one item is always kept.
        if (esc < 0) {
            esc = 1f;
            while (items.size() > 1 && altura(items, 1f, compacto, !compacto) > region) {
                items.remove(items.size() - 1);
                extra++;
            }
        } else {
            // 2) Con espacio libre, se agregan clases de los días siguientes.
            if (!compacto) {
                // Later days are only added in the full layout, since the compact one has no title
                // to anchor them.
                int agregado = 0;
                // The scan ends after diasLook days or as soon as every row slot is used.
                for (int k = 1; k <= diasLook && items.size() < filas.length; k++) {
                    // The date is cloned because Calendar.add mutates it, and hoy.dia must stay
                    // unchanged for the next iteration.
                    Calendar d = (Calendar) hoy.dia.clone();
                    d.add(Calendar.DATE, k);
                    List<Foto.Clase> ds = foto.clasesDe(Foto.iso(d));
                    if (ds.isEmpty()) continue;
                    // A day one calendar day away is labelled tomorrow. Any other day takes its
                    // weekday name from DIAS, indexed by DAY_OF_WEEK − 1, so Sunday, which is 1,
                    // maps to index 0.
                    String marcaTxt = Foto.diasEntre(cal, d) == 1
                            ? "Mañana" : Foto.capital(Foto.DIAS[d.get(Calendar.DAY_OF_WEEK) - 1]);
                    // La marca del día solo va si cabe al menos una de sus clases.
                    List<Item> base = new ArrayList<>(items);
                    base.add(new Item(Item.DIA, null, marcaTxt + " " + d.get(Calendar.DAY_OF_MONTH)));
                    int n = 0;
                    for (Foto.Clase c : ds) {
                        // The day marker uses a row slot itself, so base.size() already includes
                        // it.
                        if (base.size() >= filas.length) break;
                        List<Item> prueba = new ArrayList<>(base);
                        prueba.add(new Item(Item.FILA, c, null));
                        // Candidates are checked at the scale already chosen, so adding later
                        // classes never shrinks the text. The title is counted because this branch
                        // only runs when not compact.
                        if (altura(prueba, esc, compacto, true) > region) break;
                        base = prueba;
                        n++;
                    }
                    if (n == 0) break; // ni una clase completa: no hay sección
                    items = base;
                    agregado += n;
                    if (n < ds.size()) break; // este día quedó a medias: no se sigue con el siguiente
                }
                // Si no entró nada nuevo, el texto puede crecer hasta llenar el alto.
                if (agregado == 0) {
                    // Only when nothing was added may the text grow, up to 1.9. Taking the max
                    // keeps it from ever dropping below the earlier scale.
                    List<Item> finales = items;
                    float s2 = Widgets.escalaQueCabe(region, 1f, 1.9f,
                            e -> altura(finales, e, compacto, true));
                    esc = Math.max(esc, s2);
                }
            }
        }

        // The i < filas.length guard keeps indexing inside the view-id arrays, whatever the item
        // list holds.
        for (int i = 0; i < items.size() && i < filas.length; i++) {
            Item it = items.get(i);
            v.setViewVisibility(filas[i], View.VISIBLE);
            // Only the last visible item carries the suffix, and only when some classes were left
            // out. For example, an extra of 2 appends "  +2" to that item's name.
            boolean cola = extra > 0 && i == items.size() - 1;
            if (it.tipo == Item.DIA) {
                v.setTextViewText(nombres[i], it.texto);
                v.setTextColor(nombres[i], Widgets.ORO_CLARO);
                // A day marker uses only the name view at 11 sp, and its detail and professor
                // views are hidden.
                Widgets.sp(v, nombres[i], 11f, esc);
                v.setViewVisibility(detalles[i], View.GONE);
                v.setViewVisibility(profesores[i], View.GONE);
                continue;
            }
            Foto.Clase c = it.clase;
            // The end time is appended only if present, so a start of 8 with an end of 10 reads
            // "8–10", and an empty end leaves just "8".
            String inicio = c.inicio + (c.fin.isEmpty() ? "" : "–" + c.fin);
            String sufijo = cola ? "  +" + extra : "";
            if (it.tipo == Item.GRANDE) {
                // In compact mode the title is hidden, so the block label is prefixed to the big
                // class name unless it is "Hoy".
                String marca = compacto && !"Hoy".equals(hoy.etiqueta)
                        ? hoy.etiqueta + " · " : "";
                v.setTextViewText(nombres[i], marca + c.nombre + sufijo);
                v.setTextColor(nombres[i], Widgets.BLANCO);
                Widgets.sp(v, nombres[i], compacto ? 15f : 17f, esc);
                v.setTextViewText(detalles[i], Widgets.horaYLugar(inicio, c.lugar));
                Widgets.sp(v, detalles[i], compacto ? 13f : 14f, esc);
                v.setViewVisibility(detalles[i], View.VISIBLE);
                // The professor line shows only in full mode with a non-empty name, which matches
                // the 58 versus 44 heights in Item.alto.
                if (!compacto && !c.profe.isEmpty()) {
                    v.setTextViewText(profesores[i], c.profe);
                    Widgets.sp(v, profesores[i], 12f, esc);
                    v.setViewVisibility(profesores[i], View.VISIBLE);
                } else v.setViewVisibility(profesores[i], View.GONE);
            } else {
                v.setTextViewText(nombres[i], Widgets.conOro(inicio, c.nombre + sufijo));
                v.setTextColor(nombres[i], Widgets.BLANCO);
                Widgets.sp(v, nombres[i], 13f, esc);
                // The subtitle joins place and professor with a separator and is hidden when both
                // are empty.
                StringBuilder sub = new StringBuilder();
                if (!c.lugar.isEmpty()) sub.append(c.lugar);
                if (!c.profe.isEmpty()) {
                    if (sub.length() > 0) sub.append(" · ");
                    sub.append(c.profe);
                }
                v.setTextViewText(detalles[i], sub.toString());
                Widgets.sp(v, detalles[i], 12f, esc);
                v.setViewVisibility(detalles[i], sub.length() > 0 ? View.VISIBLE : View.GONE);
                v.setViewVisibility(profesores[i], View.GONE);
            }
        }
        // The title size is set last with the final scale, capped at 1.3 as altura assumes.
        Widgets.sp(v, idTitulo, 12f, Math.min(esc, 1.3f));
        // The scale actually used is returned, and the early exits return 1.
        return esc;
    }
}
