package co.com.fenvaria.micarrera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * El arranque (ver README): hace la parte del launcher y la del lado web de la app, y nada más.
 * Abre MainActivity, pone uno de cada widget, le da a Widget.actualizar la foto de un archivo JSON
 * (-Dfoto=RUTA, o la de ejemplo) y muestra lo que dice cada widget; su imagen queda en target/escritorio.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Escritorio {

    static final int ANCHO_DP = 250, ALTO_DP = 180;

    @Test
    public void arrancar() throws Exception {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = new int[Widgets.PROVEEDORES.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Lanzador.poner(Widgets.PROVEEDORES[i]);
            Lanzador.medidas(ids[i], ANCHO_DP, ALTO_DP);
        }
        String archivo = System.getProperty("foto", "src/test/resources/foto.json");
        Lanzador.llamar(app, "actualizar", new String(Files.readAllBytes(Paths.get(archivo)), StandardCharsets.UTF_8));

        File dir = new File("target/escritorio");
        dir.mkdirs();
        for (int i = 0; i < ids.length; i++) {
            String nombre = Widgets.PROVEEDORES[i].getSimpleName();
            System.out.println("── " + nombre + "\n" + Lanzador.textos(ids[i]));
            Files.write(new File(dir, nombre + ".png").toPath(), png(Lanzador.vista(ids[i])));
        }
        System.out.println("Imágenes en " + dir.getAbsolutePath());
    }

    private static byte[] png(View v) {
        float d = v.getResources().getDisplayMetrics().density;
        int w = Math.round(ANCHO_DP * d), h = Math.round(ALTO_DP * d);
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
