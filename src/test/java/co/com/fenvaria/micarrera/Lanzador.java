/*
 * Plays the launcher and the web side in Robolectric tests. Widgets are created in the shadow
 * AppWidgetManager with their declared initial layout, then resized, read back as the inflated
 * view of their latest RemoteViews, clicked or removed. Helpers that send broadcasts or clicks
 * drain the main looper before returning. foto and dia build dates from the default time zone, so
 * aLas must run before them.
 */
package co.com.fenvaria.micarrera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.getcapacitor.JSObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Hace en las pruebas lo que el launcher: pone los widgets, les da medidas, los lee y los toca. */
final class Lanzador {

    private Lanzador() {}

    static Application app() { return RuntimeEnvironment.getApplication(); }

    static AppWidgetManager mgr() { return AppWidgetManager.getInstance(app()); }

    /** Pone un widget con el layout inicial que declara su appwidget-provider en el manifiesto. */
    @SuppressWarnings("unchecked")
    static int poner(Class<?> cls) throws Exception {
        // getReceiverInfo throws if the class is not a receiver declared in the manifest.
        PackageManager pm = app().getPackageManager();
        XmlResourceParser x = pm.getReceiverInfo(new ComponentName(app(), cls), PackageManager.GET_META_DATA)
                .loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Skips the events before the root appwidget-provider element so that its attributes can
        // be read; initialLayout falls back to 0 when it is absent.
        while (x.next() != XmlResourceParser.START_TAG) { }
        int layout = x.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        return shadowOf(mgr()).createWidget((Class<? extends AppWidgetProvider>) cls, layout);
    }

    /** El launcher cambia el tamaño del widget. */
    static void medidas(int id, int anchoDp, int altoDp) {
        Bundle o = new Bundle();
        o.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, anchoDp);
        o.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, altoDp);
        mgr().updateAppWidgetOptions(id, o);
    }

    static View vista(int id) { return shadowOf(mgr()).getViewFor(id); }

    /**
     * Throws if the id is missing from the widget or is not a TextView.
     */
    static String texto(int id, int vista) { return ((TextView) vista(id).findViewById(vista)).getText().toString(); }

    /** Los textos visibles del widget, uno por línea. */
    static String textos(int id) {
        StringBuilder sb = new StringBuilder();
        recorrer(vista(id), sb);
        return sb.toString();
    }

    private static void recorrer(View v, StringBuilder sb) {
        // A hidden view is skipped together with all its children; TextView is checked before
        // ViewGroup, and text comes out depth-first in child order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) recorrer(((ViewGroup) v).getChildAt(i), sb);
    }

    /** El launcher quita el widget: era el último de su clase. */
    static void quitar(int id, Class<?> cls) {
        // Reads Robolectric's private shadow field by name; the id is dropped before the disabled
        // broadcast so that, while that broadcast is handled, the manager no longer lists this
        // widget.
        Map<Integer, ?> puestos = ReflectionHelpers.getField(shadowOf(mgr()), "widgetInfos");
        puestos.remove(id);
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app(), cls)));
        // The broadcast goes through the main looper, and idling runs the receiver before this
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tocar(int id, int vista) {
        // The click fires the view's pending intent, and idling delivers whatever that sends.
        vista(id).findViewById(vista).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lo que hace el lado web con {@code Widget.metodo({datos})}. */
    static JSObject llamar(MainActivity act, String metodo, String datos) throws Exception {
        JSObject d = new JSObject();
        // A null datos sends an empty object for methods without arguments; otherwise the JSON
        // travels as a string under datos.
        if (datos != null) d.put("datos", datos);
        return act.llamar("Widget", metodo, d);
    }

    /** Pone la zona horaria en que ahora son las {@code hora} y algo. */
    static void aLas(int hora) {
        // h is the current UTC hour and the zone is offset by hora minus h: at 03:40 UTC, aLas(12)
        // picks GMT+09:00, making it 12:40 locally, with minutes taken from the real clock.
        int h = (int) (System.currentTimeMillis() / 3_600_000L % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", hora - h)));
    }

    static String dia(int k) {
        // Today plus k days in the default zone, formatted the way Foto.iso does it.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, k);
        return Foto.iso(c);
    }

    /** Una foto a mediodía de hoy: Cálculo en curso, Física después y Química mañana, y el resto. */
    static String foto() {
        // At noon Cálculo (11:00 to 15:00) is in course even though Física is listed first; e2 has
        // no hora, Arte has no tope, and e3 is already marked as done.
        return ("{'clases': {'" + dia(0) + "': [{'nombre': 'Física', 'inicio': '16:00', 'fin': '18:00'},"
                + " {'nombre': 'Cálculo', 'inicio': '11:00', 'fin': '15:00', 'lugar': 'Salón 302', 'profe': 'Ana Ruiz'}],"
                + " '" + dia(1) + "': [{'nombre': 'Química', 'inicio': '8:00', 'fin': '10:00'}]},"
                + " 'entregas': [{'id': 'e1', 'titulo': 'Taller 3', 'materia': 'Cálculo', 'fecha': '" + dia(1) + "', 'hora': '23:59'},"
                + " {'id': 'e2', 'titulo': 'Informe', 'materia': 'Física', 'fecha': '" + dia(-1) + "'},"
                + " {'id': 'e3', 'titulo': 'Quiz', 'fecha': '" + dia(-3) + "', 'hecha': true}],"
                + " 'avance': {'pct': 60, 'texto': '96 de 160 créditos'},"
                + " 'fallas': [{'nombre': 'Arte', 'fallas': 5}, {'nombre': 'Cálculo', 'fallas': 0, 'tope': 4},"
                + " {'nombre': 'Física', 'fallas': 3, 'tope': 4}],"
                + " 'promedio': '4.12', 'necesita': [{'nombre': 'Física', 'texto': '3.8 en el corte 3', 'clase': 'ojo'}],"
                + " 'repaso': {'preguntas': [{'enunciado': '¿Derivada de x²?', 'opciones': [['a', 'x'], ['b', '2x']],"
                + " 'correcta': 'b', 'porque': 'Regla de la potencia.'}, {'enunciado': '¿Integral de 1?',"
                + " 'opciones': [['a', 'x'], ['b', '0']], 'correcta': 'a'}]},"
                + " 'semestre': {'inicio': '" + dia(-45) + "', 'fin': '" + dia(75) + "'}}").replace('\'', '"');
    }
}
