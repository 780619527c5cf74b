/*
 * Checks Foto's schedule, deadline and date rules against a fixed December 2026 snapshot instead
 * of the real clock. Each test stores JSON in the plugin's preferences through guardar, which
 * reloads it with Foto.cargar, then queries at instants built by el in the default time zone.
 * Every call overwrites both keys, so no test sees what an earlier one stored.
 */
package co.com.fenvaria.micarrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/** Las reglas de la foto, leídas con Foto.cargar de lo que guardó el plugin. */
@RunWith(RobolectricTestRunner.class)
public class FotoTest {

    // Jueves 17, viernes 18 y martes 22 de diciembre de 2026.
    static final String CLASES = "{'clases': {'2026-12-17': [{'nombre': 'Cálculo', 'inicio': '7:00', 'fin': '9:00'},"
            + " {'nombre': 'Química', 'inicio': '14:00', 'fin': '16:00'}, {'nombre': 'Física', 'inicio': '9:30', 'fin': '11:00'}],"
            + " '2026-12-18': [{'nombre': 'Arte', 'inicio': '8:00', 'fin': '10:00'}],"
            + " '2026-12-22': [{'nombre': 'Ética', 'inicio': '10:00', 'fin': ''}]}}";

    /**
     * Single quotes become double ones so fixtures need no escaping; a null datos removes the
     * stored key, and the hechas set is replaced on each call.
     */
    static Foto guardar(String datos, String... hechas) {
        Lanzador.app().getSharedPreferences(WidgetPlugin.PREFS, Context.MODE_PRIVATE).edit()
                .putString(WidgetPlugin.CLAVE_DATOS, datos == null ? null : datos.replace('\'', '"'))
                .putStringSet(WidgetPlugin.CLAVE_HECHAS, new HashSet<>(Arrays.asList(hechas))).commit();
        return Foto.cargar(Lanzador.app());
    }

    /**
     * clear() zeroes seconds and milliseconds, so these instants match objetivo and proximoCambio
     * exactly.
     */
    static Calendar el(int mes, int dia, int hora, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, mes - 1, dia, hora, min);
        return c;
    }

    static List<String> nombres(List<Foto.Clase> cs) {
        List<String> out = new ArrayList<>();
        for (Foto.Clase c : cs) out.add(c.nombre);
        return out;
    }

    @Test
    public void horarioAhoraDaLoQueQuedaDeHoyOElProximoDiaConClases() {
        Foto f = guardar(CLASES);
        // At 10:00 Cálculo, which ends at 9:00, is dropped, and sorting by start puts Física
        // before Química even though it is stored after it.
        Foto.Bloque b = f.horarioAhora(el(12, 17, 10, 0));
        assertEquals("Hoy", b.etiqueta);
        assertEquals(Arrays.asList("Física", "Química"), nombres(b.clases));

        b = f.horarioAhora(el(12, 17, 17, 0));
        assertEquals("Mañana", b.etiqueta);
        assertEquals("2026-12-18", Foto.iso(b.dia));
        assertEquals(Arrays.asList("Arte"), nombres(b.clases));
        assertTrue(b.hoyTuvo);

        b = f.horarioAhora(el(12, 18, 12, 0));
        assertEquals("Martes", b.etiqueta);
        assertEquals(Arrays.asList("Ética"), nombres(b.clases));

        // Ética's empty fin makes it end at its own 10:00 start, so by 13:00 nothing is left and
        // the next seven days are empty: the block is an empty Hoy, yet hoyTuvo stays true.
        b = f.horarioAhora(el(12, 22, 13, 0));
        assertEquals("Hoy", b.etiqueta);
        assertTrue(b.clases.isEmpty());
        assertTrue(b.hoyTuvo);
        assertFalse(f.horarioAhora(el(12, 30, 8, 0)).hoyTuvo);
    }

    @Test
    public void proximaAhoraEsLaClaseEnCursoOLaSiguienteConSuDia() {
        Foto f = guardar(CLASES);
        Foto.Proxima p = f.proximaAhora(el(12, 17, 10, 0));
        assertEquals("Física", p.clase.nombre);
        assertTrue(p.enCurso);
        assertEquals(el(12, 17, 11, 0).getTimeInMillis(), p.objetivo);

        p = f.proximaAhora(el(12, 17, 12, 0));
        assertEquals("Química", p.clase.nombre);
        assertFalse(p.enCurso);
        assertEquals("", p.etiquetaDia);
        assertEquals(el(12, 17, 14, 0).getTimeInMillis(), p.objetivo);

        p = f.proximaAhora(el(12, 17, 17, 0));
        assertEquals("Arte", p.clase.nombre);
        assertEquals("Mañana", p.etiquetaDia);
        assertEquals(el(12, 18, 8, 0).getTimeInMillis(), p.objetivo);

        // Friday noon skips the empty 19th to 21st and reaches Tuesday's Ética, whose ini and fn
        // are both 600; by 13:00 that Tuesday it is neither running nor ahead, so the result is
        // null.
        p = f.proximaAhora(el(12, 18, 12, 0));
        assertEquals("Martes", p.etiquetaDia);
        assertEquals(p.clase.ini, p.clase.fn);
        assertNull(f.proximaAhora(el(12, 22, 13, 0)));
    }

    @Test
    public void proximoCambioEsElSiguienteInicioOFinOLaHoraEnPunto() {
        Foto f = guardar(CLASES);
        // At 9:10 Física's 9:30 start comes before the 10:00 hour; at 11:30 no start or end of
        // today falls before 12:00, so the hour wins.
        assertEquals(el(12, 17, 9, 30).getTimeInMillis(), f.proximoCambio(el(12, 17, 9, 10)));
        assertEquals(el(12, 17, 12, 0).getTimeInMillis(), f.proximoCambio(el(12, 17, 11, 30)));
    }

    @Test
    public void lasEntregasMarcadasDesdeElWidgetCuentanComoHechas() {
        // e1 counts as done only through the hechas set and e4 through its own flag, giving 2 of
        // 4; e2 and e3 share a date, so 8:00 (480) comes before 23:59 (1439).
        Foto f = guardar("{'entregas': [{'id': 'e1', 'titulo': 'A', 'fecha': '2026-12-20', 'hora': '9:00'},"
                + " {'id': 'e2', 'titulo': 'B', 'fecha': '2026-12-18', 'hora': '23:59'},"
                + " {'id': 'e3', 'titulo': 'C', 'fecha': '2026-12-18', 'hora': '8:00'},"
                + " {'id': 'e4', 'titulo': 'D', 'fecha': '2026-12-01', 'hecha': true}]}", "e1");
        assertEquals(4, f.entregasTotal());
        assertEquals(2, f.entregasHechas());
        List<Foto.Entrega> p = f.entregasPendientes();
        assertEquals(2, p.size());
        assertEquals("e3", p.get(0).id);
        assertEquals("e2", p.get(1).id);
    }

    @Test
    public void cuandoYDiasEntreCruzanElFinDeMes() {
        Calendar hoy = el(12, 30, 18, 0);
        assertEquals("Vencida", Foto.cuando("2026-12-29", hoy));
        assertEquals("Hoy", Foto.cuando("2026-12-30", hoy));
        assertEquals("Mañana", Foto.cuando("2026-12-31", hoy));
        assertEquals("Sábado", Foto.cuando("2027-01-02", hoy));
        assertEquals("6 ene", Foto.cuando("2027-01-06", hoy));
        // These instants are only 26 hours apart, but diasEntre counts calendar dates across the
        // month change, so the result is 3.
        assertEquals(3, Foto.diasEntre(el(11, 29, 23, 0), el(12, 2, 1, 0)));
        assertEquals(-3, Foto.diasEntre(el(12, 2, 1, 0), el(11, 29, 23, 0)));
        assertEquals("17 de diciembre", Foto.fechaLarga(el(12, 17, 0, 0)));
    }

    @Test
    public void elSabadoLaSemanaEsLaSiguiente() {
        // The 19th is a Saturday, so the week is Monday 21 to Friday 25, with Tuesday's Ética at
        // index 1.
        List<List<Foto.Clase>> s = guardar(CLASES).semana(el(12, 19, 10, 0));
        assertEquals(5, s.size());
        assertEquals(Arrays.asList("Ética"), nombres(s.get(1)));
        assertTrue(s.get(0).isEmpty() && s.get(3).isEmpty());
    }

    @Test
    public void sinDatosOSinJsonLaFotoEstaVacia() {
        assertTrue(guardar(null).vacia());
        // The parse error is caught and the snapshot reads as empty: absent arrays give empty
        // lists, and an absent semester date gives null.
        Foto f = guardar("esto no es JSON");
        assertTrue(f.vacia());
        assertTrue(f.fallas().isEmpty());
        assertNull(f.semestreFin());
        assertFalse(guardar(CLASES).vacia());
    }
}
