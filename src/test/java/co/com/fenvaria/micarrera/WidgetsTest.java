/*
 * Robolectric tests that place each home-screen widget provider and feed it the app's data through
 * the activity's "actualizar" plugin call. They then check the texts, views, scheduled alarms and
 * stored preferences that result. Each test builds a fresh MainActivity after fixing the clock
 * with Lanzador.aLas(12), and restores the default time zone afterwards. Most tests follow the
 * order poner, optionally medidas, then actualizar, then tocar or firing alarms. Resizing after
 * the data arrives must repaint from the data already stored.
 */
package co.com.fenvaria.micarrera;

import static co.com.fenvaria.micarrera.Lanzador.app;
import static co.com.fenvaria.micarrera.Lanzador.dia;
import static co.com.fenvaria.micarrera.Lanzador.medidas;
import static co.com.fenvaria.micarrera.Lanzador.poner;
import static co.com.fenvaria.micarrera.Lanzador.texto;
import static co.com.fenvaria.micarrera.Lanzador.textos;
import static co.com.fenvaria.micarrera.Lanzador.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

/** Cada widget puesto por el launcher, con los datos que le da la app por el plugin. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Read when the test instance is built; cerrar puts it back after each test, so a zone set
     * during one test cannot leak into the next.
     */
    private final TimeZone zona = TimeZone.getDefault();
    private ActivityController<MainActivity> app;

    @Before
    public void abrir() {
        // The clock is fixed before the activity is built and set up, so anything computed from
        // the current time during setup sees noon.
        Lanzador.aLas(12);
        app = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void cerrar() { TimeZone.setDefault(zona); }

    /**
     * Feeds data to the widgets the way the web side would: it invokes the "actualizar" plugin
     * method with Lanzador.foto() as its payload.
     */
    private void actualizar() throws Exception { Lanzador.llamar(app.get(), "actualizar", Lanzador.foto()); }

    /**
     * The shadow lets tests list scheduled alarms and fire one by hand instead of waiting for its
     * trigger time.
     */
    private ShadowAlarmManager alarmas() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void sinDatosCadaWidgetMuestraSuAviso() throws Exception {
        // Indexed in the same order as Widgets.PROVEEDORES, so adding or reordering a provider
        // means editing this array in step. Several providers share a notice, so each index
        // matters.
        String[] avisos = {"Abre la app para ver tu horario aquí.", "Abre la app para ver tus entregas aquí.",
                "Abre la app", "Abre la app", "Abre la app para ver tu próxima clase.",
                "Abre la app para ver tus fallas aquí.", "Abre la app para ver tu promedio.",
                "Abre la app para ver el semestre.", "Abre la app para repasar desde aquí.",
                "Abre la app para ver tu horario aquí.", "Apunte rápido", "Abre la app para ver tu semana aquí.",
                "Nueva entrega"};
        for (int i = 0; i < Widgets.PROVEEDORES.length; i++) {
            String t = textos(poner(Widgets.PROVEEDORES[i]));
            // The appended "\n" makes each notice match a whole line of the joined texts rather
            // than just a prefix.
            assertTrue(Widgets.PROVEEDORES[i].getSimpleName() + ": " + t, t.contains(avisos[i] + "\n"));
        }
    }

    @Test
    public void hoyMuestraElBloqueYConMasAltoLosDiasSiguientes() throws Exception {
        int id = poner(WidgetHoy.class);
        actualizar();
        assertTrue(texto(id, R.id.w_titulo).startsWith("Hoy, "));
        assertEquals("Cálculo  +1", texto(id, R.id.w_h1_a));
        assertEquals("11:00–15:00  ·  Salón 302", texto(id, R.id.w_h1_b));
        // At the default size only today's block is shown, so the next day's class must be absent
        // until the widget grows.
        assertFalse(textos(id).contains("Química"));

        medidas(id, 250, 300);
        String t = textos(id);
        assertTrue(t, t.contains("Cálculo\n") && t.contains("Física"));
        // Built from the fixed clock, so the header stays right on any date; for example, today
        // the 14th expects "Mañana 15".
        Calendar manana = Calendar.getInstance();
        manana.add(Calendar.DATE, 1);
        assertTrue(t, t.contains("Mañana " + manana.get(Calendar.DAY_OF_MONTH) + "\n") && t.contains("Química"));
    }

    @Test
    public void hoyCompletoJuntaHorarioYEntregas() throws Exception {
        int id = poner(WidgetHoyCompleto.class);
        // Here the size is set before the data arrives, unlike the previous test, which resized
        // afterwards.
        medidas(id, 250, 400);
        actualizar();
        String t = textos(id);
        assertTrue(t, t.contains("Cálculo") && t.contains("Entregas · 2 pendientes") && t.contains("Taller 3"));
    }

    @Test
    public void elCheckTocadoDosVecesMarcaLaEntrega() throws Exception {
        int id = poner(WidgetEntregas.class);
        int anillo = poner(WidgetAnilloEntregas.class);
        medidas(id, 250, 180);
        actualizar();
        assertEquals("Vencida  Física", texto(id, R.id.w_e1_b));
        assertEquals("Mañana 23:59  Cálculo", texto(id, R.id.w_e2_b));
        assertEquals("Faltan 2", texto(anillo, R.id.w_bajo));

        // The first tap on a check only asks for confirmation, and the second marks the delivery.
        // The ring widget then drops from 2 to 1, showing that both widgets repaint from the same
        // stored data.
        tocar(id, R.id.w_e2_c);
        assertEquals("¿Ya la entregaste? Toca ✓ otra vez", texto(id, R.id.w_e2_b));
        tocar(id, R.id.w_e2_c);
        assertEquals("Entregas · 1 pendiente", texto(id, R.id.w_titulo));
        assertFalse(textos(id).contains("Taller 3"));
        assertEquals("Falta 1", texto(anillo, R.id.w_bajo));
    }

    @Test
    public void laPreguntaDelCheckSeVaALos12Segundos() throws Exception {
        int id = poner(WidgetEntregas.class);
        actualizar();
        tocar(id, R.id.w_e1_c);
        long tocado = System.currentTimeMillis();
        // Keeps the alarm whose trigger falls in the window (12 000, 12 500] ms after the tap time
        // read here.
        ShadowAlarmManager.ScheduledAlarm repinte = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarmas().getScheduledAlarms())
            if (a.triggerAtTime - tocado > 12_000 && a.triggerAtTime - tocado <= 12_500) repinte = a;
        assertNotNull(repinte);

        // Pasan 13 s: la hora del toque guardada queda 13 s atrás y suena la alarma del repinte.
        SharedPreferences p = app().getSharedPreferences(WidgetPlugin.PREFS, Context.MODE_PRIVATE);
        // Rather than waiting, the stored confirmation timestamp is shifted 13 s into the past, so
        // the repaint treats the question as expired.
        p.edit().putLong(WidgetPlugin.CLAVE_CONFIRMANDO_TS, p.getLong(WidgetPlugin.CLAVE_CONFIRMANDO_TS, 0) - 13_000).commit();
        alarmas().fireAlarm(repinte);
        // Running the main looper delivers the fired alarm's broadcast before the widget text is
        // checked.
        shadowOf(app().getMainLooper()).idle();
        assertEquals("Vencida  Física", texto(id, R.id.w_e1_b));

        // Once expired, the question is not carried over: this tap asks again. The stored done
        // count is checked to be 1.
        tocar(id, R.id.w_e1_c);
        assertEquals("¿Ya la entregaste? Toca ✓ otra vez", texto(id, R.id.w_e1_b));
        assertEquals(1, Foto.cargar(app()).entregasHechas());
    }

    @Test
    public void losAnillosLlevanSuTextoDebajo() throws Exception {
        int entregas = poner(WidgetAnilloEntregas.class);
        int avance = poner(WidgetAvance.class);
        actualizar();
        assertEquals("Faltan 2", texto(entregas, R.id.w_bajo));
        assertEquals("96 de 160 créditos", texto(avance, R.id.w_bajo));
        // The ring itself is drawn into the ImageView as a drawable, so the test only checks that
        // one is present.
        assertNotNull(((ImageView) Lanzador.vista(avance).findViewById(R.id.w_anillo)).getDrawable());
    }

    @Test
    public void proximaMuestraLaClaseEnCursoYCuantoLeFalta() throws Exception {
        int id = poner(WidgetProxima.class);
        actualizar();
        assertEquals("Cálculo", texto(id, R.id.w_materia));
        assertEquals("Ana Ruiz", texto(id, R.id.w_pie));
        Chronometer c = Lanzador.vista(id).findViewById(R.id.w_cuenta);
        assertEquals(View.VISIBLE, c.getVisibility());
        // At noon the class in progress is Cálculo, 11:00–15:00, so the chronometer counts down to
        // its end with this format.
        assertEquals("termina en %s", c.getFormat());
        assertTrue(c.isCountDown());
    }

    @Test
    public void fallasPoneArribaLaDeMasRiesgo() throws Exception {
        int id = poner(WidgetFallas.class);
        medidas(id, 250, 200);
        actualizar();
        // Stripping the title line leaves the order of entries, with the riskiest first; Arte
        // shows a bare count with no limit.
        assertEquals("Física\n3 / 4\nCálculo\n0 / 4\nArte\n5\n", textos(id).substring("Fallas\n".length()));
        assertEquals(0xFFE06C6C, Lanzador.vista(id).<android.widget.TextView>findViewById(R.id.w_f1_b).getCurrentTextColor());
    }

    @Test
    public void promedioMuestraLaNotaYLoQueNecesita() throws Exception {
        int id = poner(WidgetPromedio.class);
        medidas(id, 250, 200);
        actualizar();
        assertEquals("4.12\npromedio ponderado\nFísica\n3.8 en el corte 3\n", textos(id));
    }

    @Test
    public void semestreCuentaDiasYSemanas() throws Exception {
        int id = poner(WidgetSemestre.class);
        actualizar();
        // These figures follow from Lanzador.foto()'s semester data and the fixed noon clock; the
        // bar's progress must match the 37 % in the text.
        assertEquals("Faltan 75 días", texto(id, R.id.w_grande));
        assertEquals("Semana 7 de 18 · 37 % del semestre", texto(id, R.id.w_detalle));
        assertEquals(37, ((ProgressBar) Lanzador.vista(id).findViewById(R.id.w_barra)).getProgress());
    }

    @Test
    public void semanaPintaLaCuadricula() throws Exception {
        int id = poner(WidgetSemana.class);
        actualizar();
        ImageView c = Lanzador.vista(id).findViewById(R.id.w_cuadricula);
        assertEquals(View.VISIBLE, c.getVisibility());
        assertNotNull(c.getDrawable());
        assertEquals(View.GONE, Lanzador.vista(id).findViewById(R.id.w_aviso).getVisibility());
    }

    @Test
    public void losBotonesAcortanSuTextoAlAngostarse() throws Exception {
        int nota = poner(WidgetNota.class);
        int entrega = poner(WidgetEntrega.class);
        // At 80×80 both buttons switch to their short labels, with no data fed to them.
        medidas(nota, 80, 80);
        medidas(entrega, 80, 80);
        assertEquals("Apunte", texto(nota, R.id.w_texto));
        assertEquals("Entrega", texto(entrega, R.id.w_texto));
    }

    @Test
    public void losDatosNuevosArmanTambienElBotonDeEntrega() throws Exception {
        // El launcher liga el widget, pero aún no lo ha armado su onUpdate.
        shadowOf(Lanzador.mgr()).bindAppWidgetId(77, new ComponentName(app(), WidgetEntrega.class));
        // The data call alone must build the bound but not yet updated widget 77, because no
        // onUpdate has run for it.
        actualizar();
        assertEquals("Nueva entrega", texto(77, R.id.w_texto));
    }

    @Test
    public void repasoRevelaLaRespuestaYLuegoPasaAOtra() throws Exception {
        int id = poner(WidgetRepaso.class);
        medidas(id, 250, 200);
        actualizar();
        String titulo = texto(id, R.id.w_titulo);
        assertFalse(textos(id).contains("✓"));
        tocar(id, R.id.w_raiz);
        // The card shown first is not fixed, so the title decides which answer the reveal must
        // show: "1 de 2" means answer b.
        assertTrue(textos(id).contains(titulo.endsWith("1 de 2") ? "✓ b) 2x" : "✓ a) x"));
        assertEquals("Toca para la siguiente", texto(id, R.id.w_pie));
        tocar(id, R.id.w_raiz);
        assertNotEquals(titulo, texto(id, R.id.w_titulo));
        assertFalse(textos(id).contains("✓"));
    }

    @Test
    public void tocarUnWidgetAbreLaAppEnSuRuta() throws Exception {
        int id = poner(WidgetFallas.class);
        tocar(id, R.id.w_raiz);
        // Tapping starts MainActivity; delivering that intent as a new intent must make the "ruta"
        // plugin call report "resumen" for the fallas widget.
        Intent abre = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), abre.getComponent().getClassName());
        app.newIntent(abre);
        assertEquals("resumen", Lanzador.llamar(app.get(), "ruta", null).getString("ruta"));
    }

    @Test
    public void elTicRepintaTodoCuandoCambiaLaFoto() throws Exception {
        int hoy = poner(WidgetHoy.class);
        int proxima = poner(WidgetProxima.class);
        actualizar();
        // The next scheduled alarm is the tick at the Foto's next schedule change after the
        // current time.
        ShadowAlarmManager.ScheduledAlarm tic = alarmas().peekNextScheduledAlarm();
        assertEquals(Foto.cargar(app()).proximoCambio(Calendar.getInstance()), tic.triggerAtTime);

        // Moving the clock to 16:00 before firing the tick makes the repaint reflect the class
        // that has since started.
        Lanzador.aLas(16);   // Cálculo terminó y Física empezó
        alarmas().fireAlarm(tic);
        shadowOf(app().getMainLooper()).idle();
        assertTrue(texto(hoy, R.id.w_h1_a).startsWith("Física"));
        assertEquals("Física", texto(proxima, R.id.w_materia));
    }

    @Test
    public void quitarElUltimoWidgetBorraLosDatos() throws Exception {
        int fallas = poner(WidgetFallas.class);
        int nota = poner(WidgetNota.class);
        actualizar();
        // Removing one widget keeps the data while another remains. Removing the last one empties
        // the Foto and leaves no alarms scheduled.
        Lanzador.quitar(nota, WidgetNota.class);
        assertFalse(Foto.cargar(app()).vacia());
        Lanzador.quitar(fallas, WidgetFallas.class);
        assertTrue(Foto.cargar(app()).vacia());
        assertTrue(alarmas().getScheduledAlarms().isEmpty());
    }
}
