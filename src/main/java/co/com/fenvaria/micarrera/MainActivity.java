package co.com.fenvaria.micarrera;

import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/** La actividad de la app: registra el plugin "Widget" y guarda la pestaña que pidió un widget. */
public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(WidgetPlugin.class);
        super.onCreate(savedInstanceState);
        guardarRuta(getIntent());
    }

    /** Los widgets traen de vuelta la app abierta con un Intent nuevo. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        guardarRuta(intent);
    }

    /** WidgetPlugin.ruta() la entrega una vez al lado web. */
    private void guardarRuta(Intent intent) {
        String ruta = intent == null ? null : intent.getStringExtra(WidgetPlugin.CLAVE_RUTA);
        if (ruta != null)
            getSharedPreferences(WidgetPlugin.PREFS, MODE_PRIVATE).edit()
                    .putString(WidgetPlugin.CLAVE_RUTA, ruta).apply();
    }
}
