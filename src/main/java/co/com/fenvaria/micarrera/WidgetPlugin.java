package co.com.fenvaria.micarrera;

import android.content.Context;
import android.content.SharedPreferences;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.HashSet;
import java.util.Set;

/**
 * Puente con el celular para los widgets (plugin "Widget").
 *  - estado():     cuántos widgets hay en el escritorio, por tipo.
 *  - actualizar(): guarda los datos y repinta los widgets de una vez.
 *  - acciones():   las acciones hechas desde el widget.
 *  - ruta():       la pestaña con la que se abrió la app al tocar el widget.
 *  - limpiar():    borra todo.
 */
@CapacitorPlugin(name = "Widget")
public class WidgetPlugin extends Plugin {

    static final String CLAVE_CONFIRMANDO = "confirmando";
    static final String CLAVE_CONFIRMANDO_TS = "confirmando_ts";
    static final String CLAVE_DATOS = "datos";
    static final String CLAVE_HECHAS = "hechas";
    static final String CLAVE_RUTA = "ruta";
    static final String PREFS = "micarrera_widget";

    /** Llamado al quitar un widget: si ya no queda ninguno, limpia los datos y reprograma el tic. */
    static void limpiarSiNoHayWidgets(Context ctx) {
        // onDisabled runs when the last widget of one type is removed, so other types may still be
        // on the home screen; while any remains, the shared data stays.
        if (Widgets.hayAlguno(ctx)) return;
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        // The snapshot is loaded only after the clear, so programarTic gets whatever Foto.cargar
        // finds once the preferences are empty.
        Widgets.programarTic(ctx, Foto.cargar(ctx));
    }

    @PluginMethod
    public void estado(PluginCall call) {
        Context ctx = getContext();
        JSObject out = new JSObject();
        // activo is true if any widget type is present; the keys that follow count instances per
        // type, zero when there are none.
        out.put("activo", Widgets.hayAlguno(ctx));
        out.put("horario", Widgets.ids(ctx, WidgetHoy.class).length);
        out.put("entregas", Widgets.ids(ctx, WidgetEntregas.class).length);
        out.put("avance", Widgets.ids(ctx, WidgetAvance.class).length);
        out.put("anillo", Widgets.ids(ctx, WidgetAnilloEntregas.class).length);
        out.put("proxima", Widgets.ids(ctx, WidgetProxima.class).length);
        out.put("fallas", Widgets.ids(ctx, WidgetFallas.class).length);
        out.put("promedio", Widgets.ids(ctx, WidgetPromedio.class).length);
        out.put("semestre", Widgets.ids(ctx, WidgetSemestre.class).length);
        out.put("repaso", Widgets.ids(ctx, WidgetRepaso.class).length);
        out.put("completo", Widgets.ids(ctx, WidgetHoyCompleto.class).length);
        out.put("nota", Widgets.ids(ctx, WidgetNota.class).length);
        out.put("semana", Widgets.ids(ctx, WidgetSemana.class).length);
        out.put("entrega", Widgets.ids(ctx, WidgetEntrega.class).length);
        call.resolve(out);
    }

    @PluginMethod
    public void actualizar(PluginCall call) {
        Context ctx = getContext();
        // Checked before writing: the payload is stored only when some widget can show it.
        boolean haySitio = Widgets.hayAlguno(ctx);
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        if (haySitio) {
            // New data also discards the recorded actions and the confirming state with its
            // timestamp, so acciones() must be read before calling this or they are lost. A
            // missing "datos" is stored as "".
            ed.putString(CLAVE_DATOS, call.getString("datos", ""))
              .remove(CLAVE_HECHAS).remove(CLAVE_CONFIRMANDO).remove(CLAVE_CONFIRMANDO_TS).apply();
            // apply() updates the in-memory preferences at once, so the redraw in this process
            // already sees the new data.
            Widgets.actualizarTodos(ctx);
        } else {
            // Sin widgets en el escritorio: nada que mostrar y nada que cachear.
            ed.remove(CLAVE_DATOS).remove(CLAVE_HECHAS).remove(CLAVE_CONFIRMANDO)
              .remove(CLAVE_CONFIRMANDO_TS).apply();
        }
        JSObject out = new JSObject();
        out.put("activo", haySitio);
        call.resolve(out);
    }

    @PluginMethod
    public void acciones(PluginCall call) {
        SharedPreferences sp = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The set is only read here, never cleared; set order is not defined, so the array order
        // is arbitrary.
        Set<String> hechas = sp.getStringSet(CLAVE_HECHAS, new HashSet<String>());
        JSArray arr = new JSArray();
        for (String h : hechas) arr.put(h);
        JSObject out = new JSObject();
        out.put("hechas", arr);
        call.resolve(out);
    }

    @PluginMethod
    public void ruta(PluginCall call) {
        SharedPreferences sp = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String r = sp.getString(CLAVE_RUTA, "");
        // An empty value means there is no pending route; a second call after a read returns "".
        if (!r.isEmpty()) sp.edit().remove(CLAVE_RUTA).apply(); // se consume una vez
        JSObject out = new JSObject();
        out.put("ruta", r);
        call.resolve(out);
    }

    @PluginMethod
    public void limpiar(PluginCall call) {
        Context ctx = getContext();
        // Clears every key, including the route and the repaso position, then redraws so each
        // widget shows its empty state.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        Widgets.actualizarTodos(ctx);
        call.resolve();
    }
}
