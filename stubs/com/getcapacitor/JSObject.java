/* Suplencia de la biblioteca Android de Capacitor (ver README): solo lo que usa este proyecto. */
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

/** Un JSONObject cuyo put no lanza excepciones comprobadas. */
public class JSObject extends JSONObject {

    @Override
    public JSObject put(String clave, boolean valor) { return put(clave, (Object) valor); }

    @Override
    public JSObject put(String clave, int valor) { return put(clave, (Object) valor); }

    @Override
    public JSObject put(String clave, Object valor) {
        try {
            super.put(clave, valor);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
