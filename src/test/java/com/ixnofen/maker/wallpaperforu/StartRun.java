package com.ixnofen.maker.wallpaperforu;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric: not a test (its name matches none of surefire's patterns).
 * Run it by name, with the photo-site stand-in around it:
 *   bash stubs/run.sh mvn -q test -Dtest=StartRun [-Dstart.seconds=30]
 * Robolectric creates WallpaperForU and the launcher StartPage from the manifest; the main looper
 * then runs until the rows have loaded (or start.seconds pass), the rows are printed with their
 * photo counts and the screen is written to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    @Test
    public void start() throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 30) * 1000;
        ActivityController<StartPage> controller = Robolectric.buildActivity(StartPage.class).setup();
        StartPage page = controller.get();
        Object[][] rows = {
                {"New", page.new_list}, {"Daily updated", page.dailyUpdated_list},
                {"Realistic", page.realistic_list}, {"Landscape", page.landscape_list},
                {"Foodies", page.foodies_list}, {"Beautiful", page.beautiful_list},
                {"Breathtaking", page.breathtaking_list}, {"Snap", page.snap_list},
                {"Hand picked", page.hand_picked_list}, {"Photography", page.photography_list},
                {"Sweet", page.sweet_list}};
        // the category chain ends with the sweet row; the New row loads beside it
        while (System.currentTimeMillis() < end
                && (page.sweet_list.getAdapter() == null || page.new_list.getAdapter() == null)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        for (int i = 0; i < 20; i++) { // lets Picasso's images arrive
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("StartRun: StartPage shows");
        for (Object[] row : rows) {
            RecyclerView list = (RecyclerView) row[1];
            RecyclerView.Adapter<?> adapter = list.getAdapter();
            System.out.println("  " + row[0] + ": " + (adapter == null ? "not loaded"
                    : adapter.getItemCount() + " photos"));
        }
        System.out.println("  offline banner: "
                + (page.internet_connect.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("StartRun: screen at " + save(page.getWindow().getDecorView()));
        controller.pause().stop().destroy();
    }

    private static String save(View decor) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out.getAbsolutePath();
    }
}
