/*
 * The host: Android as played by Robolectric, starting the app as a device would. It serves the
 * videos from target/content with Python's http.server on the content URL's port, hands the billing
 * stand-in to the app's billing binding, creates the manifest's Application and launcher activity,
 * follows each activity started, lets the splash pass and writes target/screenshot.png of the
 * screen then shown. Run it with the README's start command.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.vilasesamo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "pt-w640dp-h360dp-land-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        File content = new File("target/content");
        content.mkdirs();
        BillingStore store = new BillingStore(application)
                .sell("br.com.belvizo.vilasesamo.subs.365.1", "subs", "R$ 99,90", 99900000, "P1Y", "P7D")
                .sell("br.com.belvizo.vilasesamo.subs.semester.1", "inapp", "R$ 59,90", 59900000, null, null);
        for (ZUCollection collection : ZUProductManager.getInstance().getCollections()) {
            store.sell(collection.getCollectionID(), "inapp", "R$ 9,90", 9900000, null, null);
            for (ZUProduct product : collection.getProducts()) {
                Files.write(new File(content, product.getProductID() + ".mp4").toPath(), ("placeholder video " + product.getName()).getBytes("UTF-8"));
            }
        }
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);

        int port = Uri.parse(application.getString(R.string.content_url)).getPort();
        Process server = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(port), "--bind", "127.0.0.1",
                "--directory", content.getAbsolutePath()).inheritIO().start();
        try {
            Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            Activity shown = start(launch);
            for (Intent next; (next = shadowOf(application).getNextStartedActivity()) != null; ) {
                shown = start(next);
            }
            File screenshot = new File("target/screenshot.png");
            View screen = shown.getWindow().getDecorView();
            screen.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1280, 720);
            Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("The app shows " + shown.getClass().getSimpleName() + ": " + screenshot.getAbsolutePath());
        } finally {
            server.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }
}
