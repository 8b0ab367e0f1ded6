/*
 * Tests DataManager's favourites and recents across reset singletons. Each reset makes a new
 * manager that reloads its lists from disk, so an assertion after a reset checks what was saved.
 */
package com.welbelix.jinguanzhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules the favourites and recents rest on, through DataManager and its files. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private DataManager dm;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        dm = DataManager.sharedManager();
    }

    private CategoryInfo cate(String name) {
        // Gives each category one GIF named after it, so the GIF shows which of two same-named
        // entries was kept.
        CategoryInfo c = new CategoryInfo();
        c.strName = name;
        c.gifURLs.add("http://x/" + name + ".gif");
        return c;
    }

    @Test
    public void favouritesMatchNamesIgnoringCaseAndReAddMovesToEnd() throws Exception {
        dm.addFavor(cate("Smile"));
        dm.addFavor(cate("Cry"));
        assertTrue(dm.isFavored(cate("SMILE")));
        // Re-adding under another case replaces the old entry, with the new name and GIFs, and
        // moves it to the end.
        dm.addFavor(cate("smile"));
        TestSupport.resetSingletons();
        dm = DataManager.sharedManager();
        assertEquals("Cry", dm.favorCategories.get(0).strName);
        assertEquals("smile", dm.favorCategories.get(1).strName);
        assertEquals(Arrays.asList("http://x/smile.gif"), dm.favorCategories.get(1).gifURLs);
        // Removal matches names ignoring case too.
        dm.removeFavor(cate("CRY"));
        assertEquals(1, dm.favorCategories.size());
    }

    @Test
    public void recentsPutARepeatFirstAndSurviveRestart() throws Exception {
        dm.addRecent("a");
        dm.addRecent("b");
        // A repeat moves to the front instead of being added twice.
        dm.addRecent("a");
        TestSupport.resetSingletons();
        assertEquals(Arrays.asList("a", "b"), DataManager.sharedManager().recentGifs);
    }

    @Test
    public void badFavouritesFileStillLoadsCategories() throws Exception {
        dm.addRecent("a");
        // Overwrites the file that favorPath names with text that isn't JSON.
        FileHelper.writeFileAsString(dm.favorPath(), "not json");
        TestSupport.resetSingletons();
        dm = DataManager.sharedManager();
        // Four categories still load from assets, counting one with no GIFs, while the recent
        // saved before is lost along with the favourites.
        assertEquals(4, dm.allCategories.size());
        assertTrue(dm.favorCategories.isEmpty());
        assertTrue(dm.recentGifs.isEmpty());
    }
}
