/* Suplencia de la biblioteca Android de Capacitor (ver README): solo lo que usa este proyecto. */
package com.getcapacitor;

import android.content.Context;

/** Base de los plugins; BridgeActivity le da su contexto al crearlo. */
public class Plugin {

    Context contexto;

    public Context getContext() { return contexto; }
}
