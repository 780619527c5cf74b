/* Suplencia de la biblioteca Android de Capacitor (ver README): solo lo que usa este proyecto. */
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * La actividad del puente, sin vista web: crea los plugins registrados antes de su onCreate y
 * atiende lo que haría la llamada web {@code Plugin.metodo(datos)} con {@link #llamar}.
 */
public class BridgeActivity extends Activity {

    private final List<Class<? extends Plugin>> registrados = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();

    public void registerPlugin(Class<? extends Plugin> clase) { registrados.add(clase); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Class<? extends Plugin> clase : registrados) {
            try {
                Plugin p = clase.getDeclaredConstructor().newInstance();
                p.contexto = this;
                plugins.put(clase.getAnnotation(CapacitorPlugin.class).name(), p);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Corre el @PluginMethod {@code metodo} del plugin {@code plugin} y devuelve lo que resolvió. */
    public JSObject llamar(String plugin, String metodo, JSObject datos) throws ReflectiveOperationException {
        Plugin p = plugins.get(plugin);
        if (p == null) throw new ClassNotFoundException(plugin);
        Method m = p.getClass().getMethod(metodo, PluginCall.class);
        if (!m.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(metodo);
        PluginCall call = new PluginCall(datos);
        m.invoke(p, call);
        return call.respuesta;
    }
}
