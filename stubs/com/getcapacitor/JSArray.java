/* Suplencia de la biblioteca Android de Capacitor (ver README): solo lo que usa este proyecto. */
package com.getcapacitor;

import org.json.JSONArray;

/** Un arreglo JSON para las respuestas de los plugins. */
public class JSArray extends JSONArray {
}
