/*
 * Drives the plugin's methods through MainActivity the way the web side does. Before each test the
 * default zone is moved so that local time is noon and a fresh activity is built; after each test
 * the saved zone is put back. Tests place widgets, call a method, then read views or preferences.
 */
package co.com.fenvaria.micarrera;

import static co.com.fenvaria.micarrera.Lanzador.llamar;
import static co.com.fenvaria.micarrera.Lanzador.poner;
import static co.com.fenvaria.micarrera.Lanzador.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.getcapacitor.JSObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** Los cinco métodos del plugin "Widget", llamados por el puente de MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WidgetPluginTest {

    /**
     * Captured when JUnit builds the instance, before abrir moves the zone, so cerrar restores the
     * real one.
     */
    private final TimeZone zona = TimeZone.getDefault();
    private MainActivity app;

    @Before
    public void abrir() {
        // Must precede Lanzador.foto(), whose dates and the noon-based assertions depend on this
        // zone.
        Lanzador.aLas(12);
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void cerrar() { TimeZone.setDefault(zona); }

    @Test
    public void estadoCuentaLosWidgetsPorTipo() throws Exception {
        assertFalse(llamar(app, "estado", null).getBoolean("activo"));
        poner(WidgetHoy.class);
        poner(WidgetHoy.class);
        poner(WidgetNota.class);
        JSObject e = llamar(app, "estado", null);
        assertTrue(e.getBoolean("activo"));
        // Both WidgetHoy instances count under the horario key.
        assertEquals(2, e.getInt("horario"));
        assertEquals(1, e.getInt("nota"));
        assertEquals(0, e.getInt("entregas"));
    }

    @Test
    public void actualizarGuardaYRepintaSoloSiHayWidgets() throws Exception {
        assertFalse(llamar(app, "actualizar", Lanzador.foto()).getBoolean("activo"));
        // With no widget placed, actualizar stores nothing.
        assertFalse(app.getSharedPreferences(WidgetPlugin.PREFS, Context.MODE_PRIVATE).contains(WidgetPlugin.CLAVE_DATOS));

        int id = poner(WidgetPromedio.class);
        assertTrue(llamar(app, "actualizar", Lanzador.foto()).getBoolean("activo"));
        assertEquals("4.12", texto(id, R.id.w_promedio));
    }

    @Test
    public void accionesDaLasEntregasMarcadasDesdeElWidget() throws Exception {
        int id = poner(WidgetEntregas.class);
        llamar(app, "actualizar", Lanzador.foto());
        Lanzador.tocar(id, R.id.w_e1_c);
        Lanzador.tocar(id, R.id.w_e1_c);
        // Only e2, dated yesterday, ends up marked; among the pending entries it sorts ahead of
        // e1, which is due tomorrow.
        assertEquals("[\"e2\"]", llamar(app, "acciones", null).getJSONArray("hechas").toString());
    }

    @Test
    public void rutaDaUnaVezLaPestanaConQueSeAbrio() throws Exception {
        Intent i = new Intent(Lanzador.app(), MainActivity.class).putExtra("ruta", "promedios");
        MainActivity abierta = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        assertEquals("promedios", llamar(abierta, "ruta", null).getString("ruta"));
        // The second call returns an empty string, so the tab is handed over only once.
        assertEquals("", llamar(abierta, "ruta", null).getString("ruta"));
    }

    @Test
    public void limpiarDejaCadaWidgetVacio() throws Exception {
        int hoy = poner(WidgetHoy.class);
        int fallas = poner(WidgetFallas.class);
        llamar(app, "actualizar", Lanzador.foto());
        // At noon Cálculo, 11:00 to 15:00, is the class in course.
        assertTrue(texto(hoy, R.id.w_h1_a).startsWith("Cálculo"));
        llamar(app, "limpiar", null);
        assertEquals("Abre la app para ver tu horario aquí.", texto(hoy, R.id.w_vacio));
        assertEquals("Abre la app para ver tus fallas aquí.", texto(fallas, R.id.w_vacio));
        // limpiar also leaves the stored snapshot empty.
        assertTrue(Foto.cargar(app).vacia());
    }
}
