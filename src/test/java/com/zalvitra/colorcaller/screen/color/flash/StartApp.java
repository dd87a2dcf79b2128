/*
 * Starts the activity named by the package's launch intent, prints its view tree and saves a
 * picture of the screen. The launch intent's class name is loaded by reflection, and the activity
 * is run through setup() and visible() so the decor view is attached and sized before it is drawn.
 * The native graphics mode on the class makes that drawing produce real pixels. print() walks the
 * content view depth first, writing one line per view.
 */
package com.zalvitra.colorcaller.screen.color.flash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Example, not one of the tests: starts the app from its manifest's launcher entry under
 * Robolectric, prints the views on the screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher entry does not name an Activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window so the decor view gets a nonzero size; createBitmap below
        // throws on a zero width or height.
        Activity activity = Robolectric.buildActivity(main, launch).setup().visible().get();
        System.out.println("Started " + main.getSimpleName() + ", titled \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        print(root.findViewById(android.R.id.content), "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }

    /**
     * Builds each line from the class name, id entry name, text and drawable resource. It then
     * recurses into children with two more spaces of indent, so the output mirrors the nesting of
     * the view tree.
     */
    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        // Views without an id are skipped here because getResourceEntryName throws for an id that
        // names no resource.
        if (view.getId() != View.NO_ID) {
            line += " " + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        // A drawable not created from a resource reports id 0, which has no entry name to print.
        if (view instanceof ImageView && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() != 0) {
            line += " showing " + view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
