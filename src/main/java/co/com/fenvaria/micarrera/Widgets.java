package co.com.fenvaria.micarrera;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

final class Widgets {

    /* Paleta de colores para las asignaturas (ver colorDe). */
    static final int[] PALETA = {
        0xFFB07C22, 0xFF3F8F7A, 0xFF6B5FB5, 0xFFB5566B, 0xFF3F7FB0,
        0xFF7A9A3F, 0xFFB0703F, 0xFF8F3F8F
    };
    static final int TENUE   = 0xFF9A968F;
    static final int BLANCO  = 0xFFF3F1EC;
    static final int ORO     = 0xFFB07C22;
    static final int ORO_CLARO = 0xFFF2D68F;
    static final int ROJO    = 0xFFE06C6C;
    static final int AMBAR   = 0xFFE0B04C;
    static final int VERDE   = 0xFF6FBF8A;
    static final int PISTA   = 0xFF2C2C36;   // surco del anillo

    /** Todos los proveedores de widgets de la app. */
    static final Class<?>[] PROVEEDORES = {WidgetHoy.class, WidgetEntregas.class, WidgetAvance.class,
            WidgetAnilloEntregas.class, WidgetProxima.class, WidgetFallas.class, WidgetPromedio.class,
            WidgetSemestre.class, WidgetRepaso.class, WidgetHoyCompleto.class, WidgetNota.class, WidgetSemana.class,
            WidgetEntrega.class};

    private Widgets() {}

    /** Tocar el widget abre la app. */
    static PendingIntent abrirApp(Context ctx, String ruta) {
        Intent i = new Intent(ctx, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (ruta != null) i.putExtra("ruta", ruta);
        // Each route gets its own request code between 100 and 1099, and never 0, which the
        // no-route intent uses. PendingIntents that differ only in extras count as equal, so with
        // FLAG_UPDATE_CURRENT a shared code would make one widget open another widget's route.
        int rc = ruta == null ? 0 : (Math.abs(ruta.hashCode() % 1000) + 100);
        return PendingIntent.getActivity(ctx, rc, i, flags());
    }

    static PendingIntent abrirApp(Context ctx) { return abrirApp(ctx, null); }

    /** Ids de los widgets de esta clase puestos en el escritorio (nunca null). */
    static int[] ids(Context ctx, Class<?> cls) {
        int[] r = AppWidgetManager.getInstance(ctx).getAppWidgetIds(new ComponentName(ctx, cls));
        return r == null ? new int[0] : r;
    }

    /**
     * Only classes listed in PROVEEDORES count. A provider missing there would let programarTic
     * cancel the tic while that widget is on screen.
     */
    static boolean hayAlguno(Context ctx) {
        for (Class<?> c : PROVEEDORES) if (ids(ctx, c).length > 0) return true;
        return false;
    }

    /** Refresca TODOS los widgets puestos. */
    static void actualizarTodos(Context ctx) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        // The snapshot is loaded once and shared by every widget, and the alarm is reprogrammed
        // only after all updates.
        Foto f = Foto.cargar(ctx);

        for (int id : ids(ctx, WidgetHoy.class))
            mgr.updateAppWidget(id, WidgetHoy.armar(ctx, f, mgr.getAppWidgetOptions(id)));
        for (int id : ids(ctx, WidgetEntregas.class))
            mgr.updateAppWidget(id, WidgetEntregas.armar(ctx, f, mgr.getAppWidgetOptions(id)));
        for (int id : ids(ctx, WidgetAvance.class))
            mgr.updateAppWidget(id, WidgetAvance.armar(ctx, f));
        for (int id : ids(ctx, WidgetAnilloEntregas.class))
            mgr.updateAppWidget(id, WidgetAnilloEntregas.armar(ctx, f));
        for (int id : ids(ctx, WidgetProxima.class))
            mgr.updateAppWidget(id, WidgetProxima.armar(ctx, f, mgr.getAppWidgetOptions(id)));
        for (int id : ids(ctx, WidgetFallas.class))
            mgr.updateAppWidget(id, WidgetFallas.armar(ctx, f, mgr.getAppWidgetOptions(id)));
        for (int id : ids(ctx, WidgetPromedio.class))
            mgr.updateAppWidget(id, WidgetPromedio.armar(ctx, f, mgr.getAppWidgetOptions(id)));
        for (int id : ids(ctx, WidgetSemestre.class))
            mgr.updateAppWidget(id, WidgetSemestre.armar(ctx, f, mgr.getAppWidgetOptions(id)));
        for (int id : ids(ctx, WidgetRepaso.class))
            mgr.updateAppWidget(id, WidgetRepaso.armar(ctx, f, mgr.getAppWidgetOptions(id)));
        for (int id : ids(ctx, WidgetHoyCompleto.class))
            mgr.updateAppWidget(id, WidgetHoyCompleto.armar(ctx, f, mgr.getAppWidgetOptions(id)));
        for (int id : ids(ctx, WidgetNota.class)) {
            // Las notas no dependen de la foto.
            mgr.updateAppWidget(id, WidgetNota.armar(ctx, mgr.getAppWidgetOptions(id)));
        }
        for (int id : ids(ctx, WidgetSemana.class))
            mgr.updateAppWidget(id, WidgetSemana.armar(ctx, f, mgr.getAppWidgetOptions(id)));
        for (int id : ids(ctx, WidgetEntrega.class))
            mgr.updateAppWidget(id, WidgetEntrega.armar(ctx, mgr.getAppWidgetOptions(id)));

        programarTic(ctx, f);
    }

    /* ────────────────── escala: ¿cuánto cabe? ──────────────────
     * El alto y el ancho mínimos del widget, en dp, según las opciones que da el launcher. */

    static int altoDp(Bundle options) {
        // A launcher that reports no size (null bundle or 0) gets 110 dp high and 250 dp wide.
        if (options == null) return 110;   // sin dato: valor por defecto
        int h = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);
        return h > 0 ? h : 110;
    }

    static int anchoDp(Bundle options) {
        if (options == null) return 250;
        int w = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
        return w > 0 ? w : 250;
    }

    /** Factor para el texto según el tamaño: 1,0 · 1,2 (alto ≥ 180 dp) · 1,4 (alto ≥ 320 dp). */
    static float escala(Bundle options) {
        int h = altoDp(options);
        // Width is checked first: under 200 dp wide, the text never grows, whatever the height.
        if (anchoDp(options) < 200) return 1f;   // los angostos no se agrandan
        if (h >= 320) return 1.4f;
        if (h >= 180) return 1.2f;
        return 1f;
    }

    /** Baja en pasos de 0,1 desde {@code sugerida} hasta {@code minima} y devuelve la primera escala
        cuyo contenido cabe en {@code altoDisp}. Si ni a la mínima cabe, devuelve −1. */
    static float escalaQueCabe(float altoDisp, float minima, float sugerida, Altura altura) {
        // The 0.001 slack keeps the last step. After repeatedly subtracting 0.1, the float can
        // land just under minima (for example 0.99999 instead of 1.0). The result is rounded to
        // one decimal for the same reason.
        for (float e = sugerida; e >= minima - 0.001f; e -= 0.1f) {
            if (altura.de(e) <= altoDisp) return Math.round(e * 10f) / 10f;
        }
        return -1f;
    }

    interface Altura { float de(float escala); }   // alto que pide el contenido a esa escala

    /** setTextViewTextSize con unidades SP ya escaladas. */
    static void sp(RemoteViews v, int id, float sp, float escala) {
        v.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_SP, sp * escala);
    }

    /** dp → px. */
    static int px(Context ctx, int dp) {
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    /* ────────────────── tic ──────────────────
     * Alarma que despierta a WidgetHoy en el próximo cambio de la foto para refrescar los widgets. */

    static final String ACCION_TIC = "co.com.fenvaria.micarrera.WIDGET_TIC";

    /** Cancela la alarma del tic y, si hay algún widget puesto, la vuelve a armar para el próximo
     *  cambio de la foto (o dentro de un minuto si ese momento ya pasó). */
    static void programarTic(Context ctx, Foto f) {
        try {
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            if (am == null) return;
            // Request code 7001 differs from the one in programarEn, so the two alarms never
            // replace or cancel each other.
            PendingIntent pi = PendingIntent.getBroadcast(ctx, 7001,
                    new Intent(ctx, WidgetHoy.class).setAction(ACCION_TIC), flags());
            // Cancelling first means that when the last widget is removed, no alarm is left
            // behind.
            am.cancel(pi);
            if (!hayAlguno(ctx)) return;
            long cuando = f.proximoCambio(Calendar.getInstance());
            // A time already past would fire at once and could reschedule itself in a loop, so one
            // minute from now is used instead.
            if (cuando <= System.currentTimeMillis()) cuando = System.currentTimeMillis() + 60_000L;
            // Exacta solo si el sistema lo permite (en Android 12+ hace falta el permiso).
            boolean exacta = Build.VERSION.SDK_INT < 31 || am.canScheduleExactAlarms();
            // On Android 12+ setExactAndAllowWhileIdle throws SecurityException without
            // exact-alarm permission, hence the check above. RTC does not wake the device; the
            // broadcast arrives when it next wakes.
            if (exacta) am.setExactAndAllowWhileIdle(AlarmManager.RTC, cuando, pi);
            else        am.setAndAllowWhileIdle(AlarmManager.RTC, cuando, pi);
        } catch (Exception e) { /* nunca reventar la app por un reloj de widget */ }
    }

    /** Alarma del tic dentro de {@code milis} milisegundos. */
    static void programarEn(Context ctx, long milis) {
        try {
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            if (am == null) return;
            // Request code 7002: a new call replaces only this alarm, never the one from
            // programarTic.
            PendingIntent pi = PendingIntent.getBroadcast(ctx, 7002,
                    new Intent(ctx, WidgetHoy.class).setAction(ACCION_TIC), flags());
            am.cancel(pi);
            am.setAndAllowWhileIdle(AlarmManager.RTC, System.currentTimeMillis() + milis, pi);
        } catch (Exception e) { }
    }

    /** La primera palabra en oro y negrita, seguida del resto. */
    static CharSequence conOro(String palabra, String resto) {
        return conColor(palabra, ORO, resto);
    }

    static CharSequence conColor(String palabra, int color, String resto) {
        // The separator is added only when resto is non-empty. Colour and bold cover only palabra.
        String todo = palabra + (resto.isEmpty() ? "" : "  " + resto);
        SpannableString ss = new SpannableString(todo);
        ss.setSpan(new ForegroundColorSpan(color), 0, palabra.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, palabra.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /** «9:30–11:00  ·  Salón 302»: la hora en oro, el lugar en oro claro, todo en negrita. */
    static CharSequence horaYLugar(String hora, String sala) {
        String todo = hora + (sala.isEmpty() ? "" : "  ·  " + sala);
        SpannableString ss = new SpannableString(todo);
        ss.setSpan(new ForegroundColorSpan(ORO), 0, hora.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Bold covers the whole text, not just the hour.
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, todo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The light colour is placed from the end, so it covers exactly sala whatever the
        // separator length.
        if (!sala.isEmpty())
            ss.setSpan(new ForegroundColorSpan(ORO_CLARO), todo.length() - sala.length(), todo.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /** Un color por asignatura, estable entre sesiones (usa el hash del nombre). */
    static int colorDe(String nombre) {
        int h = 0;
        // Same arithmetic as String.hashCode, so a name always maps to the same palette slot
        // across runs.
        for (int i = 0; i < nombre.length(); i++) h = 31 * h + nombre.charAt(i);
        return PALETA[Math.abs(h) % PALETA.length];
    }

    /* ────────────────── El ANILLO, dibujado a mano ──────────────────
     * Canvas + SweepGradient. */

    /** Anillo de progreso de 320×320 px con un texto al centro y, si lo hay, otro debajo. */
    static Bitmap anillo(int porcentaje, String centro, String bajo) {
        final int px = 320;
        Bitmap bmp = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        float m = 30f, stroke = 30f;
        // The rect is inset by the stroke width, so the 15 px half-stroke and the round caps stay
        // inside the 320 px bitmap.
        RectF rect = new RectF(m, m, px - m, px - m);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(stroke);
        p.setStrokeCap(Paint.Cap.ROUND);

        // La pista: todo el surco.
        p.setColor(PISTA);
        c.drawArc(rect, 0, 360, false, p);

        // El arco, desde la cima en sentido horario: se gira el lienzo −90° porque el
        // SweepGradient y drawArc empiezan en 0° (a la derecha).
        int pct = Math.max(0, Math.min(100, porcentaje));
        // At 0 % the arc is skipped, so a round cap does not leave a dot over the track.
        if (pct > 0) {
            SweepGradient grad = new SweepGradient(px / 2f, px / 2f,
                    new int[]{ORO, ORO_CLARO, ORO}, new float[]{0f, 0.5f, 1f});
            p.setShader(grad);
            // The gradient rotates with the canvas, so its colours also start at the top.
            c.save();
            c.rotate(-90f, px / 2f, px / 2f);
            c.drawArc(rect, 0, 360f * pct / 100f, false, p);
            c.restore();
            p.setShader(null);
        }

        // El texto del centro.
        Paint t = new Paint(Paint.ANTI_ALIAS_FLAG);
        t.setColor(BLANCO);
        t.setTextAlign(Paint.Align.CENTER);
        t.setTypeface(Typeface.DEFAULT_BOLD);
        // Text longer than four characters gets a smaller size so it fits inside the ring.
        t.setTextSize(centro.length() > 4 ? 56f : 72f);
        // Subtracting half of ascent plus descent centres the glyphs on the middle. With a second
        // line, the first moves 14 px up and the second sits 44 px below it.
        float cy = px / 2f - (t.descent() + t.ascent()) / 2f - (bajo.isEmpty() ? 0 : 14);
        c.drawText(centro, px / 2f, cy, t);
        if (!bajo.isEmpty()) {
            t.setColor(TENUE);
            t.setTypeface(Typeface.DEFAULT);
            t.setTextSize(26f);
            c.drawText(bajo, px / 2f, cy + 44f, t);
        }
        return bmp;
    }

    /* ────────────────── La semana, en lienzo ──────────────────
     * Una matriz de días (lunes a viernes) por horas, con cada clase en un bloque de su duración.
     *
     * Todo el texto sale del Canvas, al tamaño real del widget. Los nombres se parten en hasta dos
     * líneas y se recortan con «…»; el horario, el salón y el profe entran en ese orden mientras
     * quepan en la altura del bloque. */
    static Bitmap semana(Context ctx, List<List<Foto.Clase>> clases, Calendar lunes, int hoyD,
                         int anchoDp, int altoDp, float escala) {
        // Each side is capped at 1600 px to bound memory: 1600×1600×4 bytes is about 10 MB.
        int W = Math.min(px(ctx, anchoDp), 1600);
        int H = Math.min(px(ctx, altoDp), 1600);
        // den folds the text scale into the dp-to-px factor, so every size below grows with the
        // widget.
        float den = ctx.getResources().getDisplayMetrics().density * escala;

        // createBitmap rejects zero or negative sizes, so each side is at least 10 px.
        Bitmap bmp = Bitmap.createBitmap(Math.max(W, 10), Math.max(H, 10), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint t = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Rango de horas: de la primera clase a la última, redondeado a horas enteras
        int min = 24 * 60, max = 0;
        for (List<Foto.Clase> d : clases) for (Foto.Clase k : d) { min = Math.min(min, k.ini); max = Math.max(max, k.fn); }
        // With no classes, max stays ≤ min, and the grid falls back to 7:00–18:00.
        if (max <= min) { min = 7 * 60; max = 18 * 60; }
        // Rounded outward to whole hours: 8:15–10:40 (495–640 min) becomes 8:00–11:00 (480–660).
        // With the two-hour floor, max − min is never zero in the divisions below.
        min = (min / 60) * 60;
        max = ((max + 59) / 60) * 60;
        if (max - min < 2 * 60) max = min + 2 * 60;   // una sola clase corta no aplasta la semana

        float margenIzq = 20 * den, margenTop = 24 * den, hueco = 4 * den;
        // Five columns share the width right of the hour labels, with four gaps between them.
        float anchoCol = (W - margenIzq - hueco * 4) / 5f;
        float margenBot = 2 * den;
        float altoUtil = H - margenTop - margenBot;
        final String[] DIAS = {"Lun", "Mar", "Mié", "Jue", "Vie"};

        // La grilla de horas (izquierda, muy tenue)
        t.setTextAlign(Paint.Align.RIGHT);
        t.setTextSize(8 * den);
        t.setTypeface(Typeface.DEFAULT);
        t.setColor(TENUE);
        p.setColor(0x1AFFFFFF);
        p.setStrokeWidth(1f);
        for (int m = min; m <= max; m += 60) {
            float y = margenTop + altoUtil * (m - min) / (max - min);
            c.drawLine(margenIzq, y, W, y, p);
            // The bottom line gets no label, since it would fall below the grid.
            if (m < max)
                c.drawText(String.format(Locale.ROOT, "%02d", m / 60), margenIzq - 3 * den, y + 9 * den, t);
        }

        for (int d = 0; d < 5; d++) {
            float x0 = margenIzq + d * (anchoCol + hueco);
            // A hoyD outside 0–4 highlights no column.
            boolean hoy = d == hoyD;
            // Cloned so adding days never moves the caller's Monday.
            Calendar dia = (Calendar) lunes.clone();
            dia.add(Calendar.DAY_OF_MONTH, d);

            // Cabecera del día
            t.setTextAlign(Paint.Align.CENTER);
            t.setTypeface(Typeface.DEFAULT_BOLD);
            t.setTextSize(9.5f * den);
            t.setColor(hoy ? ORO_CLARO : BLANCO);
            c.drawText(DIAS[d] + " " + dia.get(Calendar.DAY_OF_MONTH), x0 + anchoCol / 2f, 12 * den, t);
            if (hoy) {   // la rayita dorada de «hoy»
                p.setColor(ORO);
                c.drawRoundRect(new RectF(x0 + anchoCol * 0.3f, 15.5f * den, x0 + anchoCol * 0.7f, 17.5f * den),
                        den, den, p);
            }

            // La columna del día: un surco donde viven sus clases
            p.setColor(hoy ? 0x22B07C22 : 0x12FFFFFF);
            c.drawRoundRect(new RectF(x0, margenTop, x0 + anchoCol, margenTop + altoUtil), 5 * den, 5 * den, p);

            // clases must hold at least five lists, one per weekday, Monday first.
            List<Foto.Clase> dclases = clases.get(d);
            if (dclases.isEmpty()) {
                t.setTypeface(Typeface.DEFAULT);
                t.setTextSize(8 * den);
                t.setColor(0x66FFFFFF);
                c.drawText("libre", x0 + anchoCol / 2f, margenTop + altoUtil / 2f, t);
                continue;
            }

            for (Foto.Clase k : dclases) {
                // El bloque de la clase, en su color, a su altura en el día
                float y0 = margenTop + altoUtil * (k.ini - min) / (max - min);
                float y1 = margenTop + altoUtil * (k.fn - min) / (max - min);
                if (y1 - y0 < 6 * den) y1 = y0 + 6 * den;   // que aun el bloque corto se vea
                int col = colorDe(k.nombre);
                p.setColor(col);
                c.drawRoundRect(new RectF(x0 + 1.5f * den, y0 + 1f * den, x0 + anchoCol - 1.5f * den, y1 - 1f * den),
                        4 * den, 4 * den, p);
                // Una franja clara a la izquierda del bloque
                p.setColor(0x55FFFFFF);
                c.drawRoundRect(new RectF(x0 + 1.5f * den, y0 + 1f * den, x0 + 4.5f * den, y1 - 1f * den),
                        2 * den, 2 * den, p);

                float ancho = anchoCol - 10 * den;
                float altoBl = y1 - y0;
                if (altoBl < 11 * den) continue;   // ni para el nombre: el color ya dijo quién es

                // El nombre, en blanco, partido si es largo; luego la hora, el salón y el profe
                Paint tn = new Paint(Paint.ANTI_ALIAS_FLAG);
                tn.setColor(Color.WHITE);
                tn.setTypeface(Typeface.DEFAULT_BOLD);
                tn.setTextSize(8.5f * den);
                // The name may take two lines only when the block is at least 30 dp tall.
                List<String> lineas = partir(k.nombre, tn, ancho, altoBl >= 30 * den ? 2 : 1);
                float ty = y0 + 10.5f * den;
                for (String lin : lineas) { c.drawText(lin, x0 + 7 * den, ty, tn); ty += 10 * den; }

                // Stops when another 8 dp line would run past the bottom of the block.
                if (ty - margenBot + 8 * den > y1) continue;   // no cabe un renglón más: listo
                Paint ti = new Paint(Paint.ANTI_ALIAS_FLAG);
                ti.setTypeface(Typeface.DEFAULT);
                ti.setTextSize(7.5f * den);
                ti.setColor(0xE6FFFFFF);
                c.drawText(recortar(k.inicio + (k.fin.isEmpty() ? "" : "–" + k.fin), ti, ancho), x0 + 7 * den, ty, ti);
                ty += 9.5f * den;
                if (!k.lugar.isEmpty() && ty - margenBot <= y1) {
                    c.drawText(recortar(k.lugar, ti, ancho), x0 + 7 * den, ty, ti);
                    ty += 9.5f * den;
                }
                if (!k.profe.isEmpty() && ty - margenBot <= y1) {
                    ti.setColor(0xB3FFFFFF);
                    c.drawText(recortar(k.profe, ti, ancho), x0 + 7 * den, ty, ti);
                }
            }
        }
        return bmp;
    }

    /** Recorta {@code s} y le pone «…» hasta que quepa en {@code ancho}. */
    private static String recortar(String s, Paint t, float ancho) {
        if (t.measureText(s) <= ancho) return s;
        while (s.length() > 1 && t.measureText(s + "…") > ancho) s = s.substring(0, s.length() - 1);
        return s + "…";
    }

    /** "Biología evolutiva" → ["Biología", "evolutiva"]: partido a lo más en {@code maxLin}
        líneas, la última recortada con … si aun así no cabe. */
    private static List<String> partir(String s, Paint t, float ancho, int maxLin) {
        List<String> out = new ArrayList<>();
        String[] palabras = s.trim().split("\\s+");
        StringBuilder linea = new StringBuilder();
        int i = 0;
        for (; i < palabras.length; i++) {
            String prueba = linea.length() == 0 ? palabras[i] : linea + " " + palabras[i];
            // The first word of a line is always taken, even if wider than ancho, so the loop
            // always advances.
            if (linea.length() == 0 || t.measureText(prueba) <= ancho) { linea = new StringBuilder(prueba); continue; }
            if (out.size() == maxLin - 1) break;   // a la última línea mete lo que alcance, recortado
            out.add(linea.toString());
            linea = new StringBuilder(palabras[i]);
        }
        // Words not yet placed join the last line, and the whole line is cut with «…».
        StringBuilder resto = new StringBuilder(linea);
        for (; i < palabras.length; i++) resto.append(' ').append(palabras[i]);
        out.add(recortar(resto.toString().trim(), t, ancho));
        return out;
    }

    /** Banderas de los PendingIntent de los widgets. */
    static int flags() {
        // FLAG_IMMUTABLE is required when targeting Android 12+. FLAG_UPDATE_CURRENT replaces the
        // extras of a matching PendingIntent that already exists.
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }
}
