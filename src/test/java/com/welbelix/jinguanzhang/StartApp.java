/*
 * Builds MainActivity under Robolectric as a launch would, reads the grid and its adapter's
 * private url list by reflection, and pumps the main looper until every url has a file in the
 * shared loader's cache or about 10 s pass. It then prints the three header texts and, for each
 * laid-out cell, its name and whether its GIF arrived.
 */
package com.welbelix.jinguanzhang;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ywqc.download.EGOLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The start (see README): opens the launcher activity as the app does, with the server stand-in up,
 * and prints what the main screen shows. Not one of the tests: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView grid = TestSupport.field(main, "gridView1");
        final ArrayList<String> urls = TestSupport.field(grid.getAdapter(), "urls");
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String url : urls) {
                    if (EGOLoader.sharedLoader().loadImmediately(url) == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        StringBuilder out = new StringBuilder("\n=== 主屏幕 ===\n");
        // A header is starred only when its current text color is exactly 0xff17a91e.
        for (int id : new int[] {R.id.text1, R.id.text2, R.id.text3}) {
            TextView t = (TextView) main.findViewById(id);
            out.append(String.format("[%s]%s ", t.getText(), t.getCurrentTextColor() == 0xff17a91e ? "*" : ""));
        }
        out.append("\n全部:\n");
        // Child i is paired with urls.get(i), which holds while the grid starts at position 0, as
        // it does right after setup.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.text);
            View gif = grid.getChildAt(i).findViewById(R.id.imageview);
            // A set tag on the image view reports 未加载 even when the url is already cached.
            boolean arrived = gif.getTag() == null && EGOLoader.sharedLoader().loadImmediately(urls.get(i)) != null;
            out.append("  ").append(name.getText()).append("  GIF ").append(arrived ? "已加载 " + urls.get(i) : "未加载").append('\n');
        }
        System.out.println(out);
    }
}
