/*
 * Builds the screen from the package's launch Intent, settles it, prints the three status texts
 * and draws the laid-out window into a PNG.
 */
package com.landatro.numero.caller.appel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host, as the launcher would: `mvn -B test -Dtest=StartApp`.
 * Prints the screen's status texts and writes a screenshot to target/screen.png. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CallerNameTalker activity = Robolectric.buildActivity(CallerNameTalker.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        // Posted work must run before the texts are read and the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.callNameStatus, R.id.senderNameStatus, R.id.smsReadStatus})
            System.out.println(((TextView) activity.findViewById(id)).getText());
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out window. The class's native graphics mode is
        // what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist, as it does
        // under Maven.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
