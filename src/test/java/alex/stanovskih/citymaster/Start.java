package alex.stanovskih.citymaster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.StringJoiner;

/**
 * The app's start, Robolectric doing the host's part: the server stand-in on a free loopback port,
 * MainActivity launched from the manifest, signed in through its dialog with that address typed as
 * the server, orders refreshed through its menu. Prints the rows that the list then shows and saves
 * the screen as target/start.png. Run with: mvn test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    static final int[] TEXTS = {R.id.tvOrderId, R.id.tvStatus, R.id.tvAddress, R.id.tvDescription, R.id.tvOrdersDates,
            R.id.tvOrderPhotoCount, R.id.tvEmployeeText};

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        signIn(main, "ivanov", server.url());
        menu(main, R.id.miRefreshOrders);

        ListView lvOrders = main.findViewById(R.id.lvOrders);
        for (int i = 0; i < lvOrders.getAdapter().getCount(); i++) {
            View row = lvOrders.getAdapter().getView(i, null, lvOrders);
            StringJoiner line = new StringJoiner(" | ");
            for (int id : TEXTS) {
                line.add(OrdersTest.text(row, id).trim());
            }
            System.out.println(line);
        }

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
