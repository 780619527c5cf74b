package co.com.fenvaria.micarrera;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;

/**
 * La foto de los datos que la app le dejó a los widgets (WidgetPlugin.actualizar), con las reglas
 * de tiempo que los mantienen al día sin abrir la app. El formato está en el README.
 */
final class Foto {

    /** Empieza en domingo, como Calendar.DAY_OF_WEEK. */
    static final String[] DIAS = {"domingo", "lunes", "martes", "miércoles", "jueves", "viernes", "sábado"};
    static final String[] MESES = {"enero", "febrero", "marzo", "abril", "mayo", "junio", "julio",
            "agosto", "septiembre", "octubre", "noviembre", "diciembre"};

    static class Clase {
        String nombre, inicio, fin, lugar, profe;
        int ini, fn;   // minutos desde la medianoche
    }

    static class Bloque {
        String etiqueta;
        Calendar dia;
        List<Clase> clases;
        boolean hoyTuvo;
    }

    static class Proxima {
        Clase clase;
        long objetivo;   // ms de reloj de pared
        String etiquetaDia;
        boolean enCurso;
    }

    static class Entrega { String id, titulo, materia, fecha, hora; boolean hecha; }

    static class Falla { String nombre; int fallas, tope; }

    static class Necesita { String nombre, texto, clase; }

    static class Pregunta {
        String enunciado, correcta, porque;
        List<String[]> opciones = new ArrayList<>();   // {letra, texto}
    }

    private final JSONObject d;
    private final boolean vacia;
    private final Set<String> hechas;

    private Foto(JSONObject d, Set<String> hechas) {
        this.vacia = d == null;
        this.d = d == null ? new JSONObject() : d;
        this.hechas = hechas;
    }

    /** Lee la foto guardada y las entregas marcadas desde el widget. */
    static Foto cargar(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(WidgetPlugin.PREFS, Context.MODE_PRIVATE);
        JSONObject d = null;
        try {
            String s = sp.getString(WidgetPlugin.CLAVE_DATOS, null);
            if (s != null) d = new JSONObject(s);
        } catch (JSONException e) { /* no es JSON: vacía */ }
        return new Foto(d, new HashSet<>(sp.getStringSet(WidgetPlugin.CLAVE_HECHAS, new HashSet<>())));
    }

    boolean vacia() { return vacia; }

    /* ────────────────── horario ────────────────── */

    /** Las clases del día {@code iso} en orden de inicio. */
    List<Clase> clasesDe(String iso) {
        List<Clase> out = lista(obj("clases").optJSONArray(iso), o -> {
            Clase c = new Clase();
            c.nombre = o.optString("nombre");
            c.inicio = o.optString("inicio");
            c.fin = o.optString("fin");
            c.lugar = o.optString("lugar");
            c.profe = o.optString("profe");
            c.ini = minutos(c.inicio);
            c.fn = c.fin.isEmpty() ? c.ini : minutos(c.fin);
            return c;
        });
        Collections.sort(out, (x, y) -> Integer.compare(x.ini, y.ini));
        return out;
    }

    /** Lo que queda de hoy; si ya no queda nada, el primer día con clases de los próximos 7. */
    Bloque horarioAhora(Calendar now) {
        Bloque b = new Bloque();
        List<Clase> hoy = clasesDe(iso(now));
        b.hoyTuvo = !hoy.isEmpty();
        b.etiqueta = "Hoy";
        b.dia = (Calendar) now.clone();
        b.clases = new ArrayList<>();
        int ahora = minutos(now);
        for (Clase c : hoy) if (c.fn > ahora) b.clases.add(c);
        for (int k = 1; k <= 7 && b.clases.isEmpty(); k++) {
            Calendar d = despues(now, k);
            List<Clase> cs = clasesDe(iso(d));
            if (cs.isEmpty()) continue;
            b.etiqueta = etiqueta(d, k);
            b.dia = d;
            b.clases = cs;
        }
        return b;
    }

    /** La clase en curso, o la siguiente de hoy, o la primera de los próximos 7 días; si no, null. */
    Proxima proximaAhora(Calendar now) {
        List<Clase> hoy = clasesDe(iso(now));
        int ahora = minutos(now);
        for (Clase c : hoy)
            if (c.ini <= ahora && ahora < c.fn) return proxima(c, now, c.fn, "", true);
        for (Clase c : hoy)
            if (c.ini > ahora) return proxima(c, now, c.ini, "", false);
        for (int k = 1; k <= 7; k++) {
            Calendar d = despues(now, k);
            List<Clase> cs = clasesDe(iso(d));
            if (!cs.isEmpty()) return proxima(cs.get(0), d, cs.get(0).ini, etiqueta(d, k), false);
        }
        return null;
    }

    /** El próximo inicio o fin de una clase de hoy, o la próxima hora en punto si llega antes. */
    long proximoCambio(Calendar now) {
        Calendar h = (Calendar) now.clone();
        h.set(Calendar.MINUTE, 0);
        h.set(Calendar.SECOND, 0);
        h.set(Calendar.MILLISECOND, 0);
        h.add(Calendar.HOUR_OF_DAY, 1);
        long cuando = h.getTimeInMillis();
        for (Clase c : clasesDe(iso(now))) {
            for (int m : new int[]{c.ini, c.fn}) {
                long t = a(now, m);
                if (t > now.getTimeInMillis() && t < cuando) cuando = t;
            }
        }
        return cuando;
    }

    /** Lunes a viernes de la semana que muestra WidgetSemana (el sábado y el domingo, la siguiente). */
    List<List<Clase>> semana(Calendar now) {
        int dow = now.get(Calendar.DAY_OF_WEEK);
        int delta = dow == Calendar.SUNDAY ? 1 : dow == Calendar.SATURDAY ? 2 : 2 - dow;
        List<List<Clase>> out = new ArrayList<>();
        for (int i = 0; i < 5; i++) out.add(clasesDe(iso(despues(now, delta + i))));
        return out;
    }

    /* ────────────────── entregas ────────────────── */

    private List<Entrega> entregas() {
        return lista(d.optJSONArray("entregas"), o -> {
            Entrega e = new Entrega();
            e.id = o.optString("id");
            e.titulo = o.optString("titulo");
            e.materia = o.optString("materia");
            e.fecha = o.optString("fecha");
            e.hora = o.optString("hora");
            // Marcada desde el widget desde el último actualizar: cuenta ya como hecha.
            e.hecha = o.optBoolean("hecha") || hechas.contains(e.id);
            return e;
        });
    }

    int entregasTotal() { return entregas().size(); }

    int entregasHechas() {
        int n = 0;
        for (Entrega e : entregas()) if (e.hecha) n++;
        return n;
    }

    /** Las que faltan, por fecha y luego por hora. */
    List<Entrega> entregasPendientes() {
        List<Entrega> out = new ArrayList<>();
        for (Entrega e : entregas()) if (!e.hecha) out.add(e);
        Collections.sort(out, (x, y) -> x.fecha.equals(y.fecha)
                ? Integer.compare(minutos(x.hora), minutos(y.hora)) : x.fecha.compareTo(y.fecha));
        return out;
    }

    /* ────────────────── lo demás, tal como lo calculó la app ────────────────── */

    int avancePct() { return obj("avance").optInt("pct"); }

    String avanceTexto() { return obj("avance").optString("texto"); }

    String promedio() { return d.optString("promedio"); }

    /** Una lista nueva en cada llamada: WidgetFallas la ordena. */
    List<Falla> fallas() {
        return lista(d.optJSONArray("fallas"), o -> {
            Falla f = new Falla();
            f.nombre = o.optString("nombre");
            f.fallas = o.optInt("fallas");
            f.tope = o.optInt("tope");
            return f;
        });
    }

    List<Necesita> necesita() {
        return lista(d.optJSONArray("necesita"), o -> {
            Necesita n = new Necesita();
            n.nombre = o.optString("nombre");
            n.texto = o.optString("texto");
            n.clase = o.optString("clase");
            return n;
        });
    }

    List<Pregunta> repaso() {
        return lista(obj("repaso").optJSONArray("preguntas"), o -> {
            Pregunta p = new Pregunta();
            p.enunciado = o.optString("enunciado");
            p.correcta = o.optString("correcta");
            p.porque = o.optString("porque");
            JSONArray ops = o.optJSONArray("opciones");
            for (int j = 0; ops != null && j < ops.length(); j++) {
                JSONArray op = ops.optJSONArray(j);
                if (op != null) p.opciones.add(new String[]{op.optString(0), op.optString(1)});
            }
            return p;
        });
    }

    String repasoEstado() { return obj("repaso").optString("estado"); }

    Calendar semestreInicio() { return dia(obj("semestre").optString("inicio")); }

    Calendar semestreFin() { return dia(obj("semestre").optString("fin")); }

    /* ────────────────── fechas ────────────────── */

    /** "2026-12-17". */
    static String iso(Calendar c) {
        return String.format(Locale.ROOT, "%04d-%02d-%02d",
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Días de calendario de la fecha de {@code a} a la de {@code b} (negativo si b es antes). */
    static long diasEntre(Calendar a, Calendar b) {
        return diaAbsoluto(b) - diaAbsoluto(a);
    }

    static String capital(String s) {
        return s.isEmpty() ? s : s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
    }

    /** "17 de diciembre". */
    static String fechaLarga(Calendar c) {
        return c.get(Calendar.DAY_OF_MONTH) + " de " + MESES[c.get(Calendar.MONTH)];
    }

    /** "Vencida", "Hoy", "Mañana", el día de la semana hasta 6 días, o "24 dic". */
    static String cuando(String fecha, Calendar hoy) {
        Calendar f = dia(fecha);
        if (f == null) return "";
        long n = diasEntre(hoy, f);
        if (n < 0) return "Vencida";
        if (n == 0) return "Hoy";
        if (n == 1) return "Mañana";
        if (n <= 6) return capital(DIAS[f.get(Calendar.DAY_OF_WEEK) - 1]);
        return f.get(Calendar.DAY_OF_MONTH) + " " + MESES[f.get(Calendar.MONTH)].substring(0, 3);
    }

    /* ────────────────── ayudas ────────────────── */

    /** Los objetos del arreglo {@code a} (que puede faltar), cada uno leído por {@code leer}. */
    private static <T> List<T> lista(JSONArray a, Function<JSONObject, T> leer) {
        List<T> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) out.add(leer.apply(o));
        }
        return out;
    }

    private JSONObject obj(String clave) {
        JSONObject o = d.optJSONObject(clave);
        return o == null ? new JSONObject() : o;
    }

    /** "2026-12-17" → ese día a la medianoche; null si no es una fecha. */
    private static Calendar dia(String iso) {
        String[] p = iso.split("-");
        if (p.length != 3) return null;
        try {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
            return c;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static long diaAbsoluto(Calendar c) {
        Calendar u = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        u.clear();
        u.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return u.getTimeInMillis() / 86_400_000L;
    }

    /** "7:30" → 450; "" → 0. */
    private static int minutos(String hora) {
        int i = hora.indexOf(':');
        if (i < 0) return 0;
        return Integer.parseInt(hora.substring(0, i).trim()) * 60 + Integer.parseInt(hora.substring(i + 1).trim());
    }

    private static int minutos(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static Calendar despues(Calendar c, int dias) {
        Calendar d = (Calendar) c.clone();
        d.add(Calendar.DATE, dias);
        return d;
    }

    /** El día {@code c} a los {@code min} minutos, en ms de reloj de pared. */
    private static long a(Calendar c, int min) {
        Calendar t = (Calendar) c.clone();
        t.set(Calendar.HOUR_OF_DAY, min / 60);
        t.set(Calendar.MINUTE, min % 60);
        t.set(Calendar.SECOND, 0);
        t.set(Calendar.MILLISECOND, 0);
        return t.getTimeInMillis();
    }

    private static String etiqueta(Calendar d, int k) {
        return k == 1 ? "Mañana" : capital(DIAS[d.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    private static Proxima proxima(Clase c, Calendar dia, int min, String etiquetaDia, boolean enCurso) {
        Proxima p = new Proxima();
        p.clase = c;
        p.objetivo = a(dia, min);
        p.etiquetaDia = etiquetaDia;
        p.enCurso = enCurso;
        return p;
    }
}
