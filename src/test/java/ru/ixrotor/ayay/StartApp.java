/*
 * A manual run rather than an assertion test: Device builds the environment and returns the
 * running MainActivity, the activity is read for its button texts and the last spoken line, and
 * drawScreen renders its decor view. Nothing is asserted, so only an exception thrown by Device or
 * the activity fails the run.
 */
package ru.ixrotor.ayay;

// The start, not a test: its name is outside surefire's default includes, so `mvn test` skips it;
// `mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false` runs it (Robolectric needs a
// JUnit runner, hence the one @Test method). It does the device's part only: mounted storage,
// granted permissions, a GPS fix. Then it starts MainActivity as a user would, answers its
// first-run messages with OK, prints the main screen's button texts and draws the screen into
// target/start.png.

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device device = new Device();
        MainActivity activity = device.startMain(true);
        // The fix is handed to the activity that is already running, so the texts printed below
        // reflect a known position.
        device.fix(activity, 55.7539, 37.6208);

        // findViewById gives null for an id that is not in the current layout; that case is
        // printed rather than dereferenced, so the run still reaches the picture.
        for (int id : new int[] {R.id.button2, R.id.button4, R.id.button5}) {
            Button button = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + (button == null ? "(not on the screen)" : button.getText()));
        }
        // lastSaid is null when nothing has been spoken, hence the check.
        String said = Device.lastSaid();
        if (said != null) {
            System.out.println("Said: " + said);
        }
        drawScreen(activity.getWindow().getDecorView());
    }

    private static void drawScreen(View root) {
        // Maven sets basedir to the project root; without it the path is taken relative to the
        // working directory.
        File png = new File(System.getProperty("basedir", "."), "target/start.png");
        try {
            // The window may not have been laid out here, leaving a width of 0, and createBitmap
            // rejects a zero size, so the view is first measured and laid out at a fixed 320 by
            // 470.
            if (root.getWidth() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 320, 470);
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png);
        } catch (Throwable e) {
            System.out.println("No picture (native graphics): " + e);
        }
    }
}
