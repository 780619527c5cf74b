/* Suplencia de la biblioteca Android de Capacitor (ver README): solo lo que usa este proyecto. */
package com.getcapacitor;

/** Una llamada del lado web: sus datos y lo que el plugin le responde. */
public class PluginCall {

    private final JSObject datos;
    JSObject respuesta;

    PluginCall(JSObject datos) { this.datos = datos; }

    public String getString(String clave, String porDefecto) {
        return datos.has(clave) ? datos.optString(clave) : porDefecto;
    }

    public void resolve() { resolve(new JSObject()); }

    public void resolve(JSObject respuesta) { this.respuesta = respuesta; }
}
