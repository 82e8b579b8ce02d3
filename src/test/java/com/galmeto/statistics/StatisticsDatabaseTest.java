/*
 * Stores statistics records and reads them back as upload text. StatPrefs.init runs before the
 * database is built, and configure sets values that appear in every record. queryRecords returns
 * records joined with ";" and fills the given list with the batch's first and last id, which
 * deleteRange then takes.
 */
package com.galmeto.statistics;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Statistics upload: stored records go out oldest first in batches, and a sent batch is deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsDatabaseTest {

    @Test
    public void batchIsReadOldestFirstAndDeletedByItsIdRange() {
        Context context = RuntimeEnvironment.getApplication();
        StatPrefs.init(context);
        StatisticsDatabase database = new StatisticsDatabase(context);
        // "dev1", 7 and 300 appear in each record as its 2nd, 10th and 13th "|" fields.
        database.configure("dev1", 7, 300);
        for (int i = 1; i <= 3; i++) {
            // Three records are stored, with ids 1 to 3. User id 42 leads each line, "100"+i is
            // the 9th field and i is the last.
            database.insertStatistics("page" + i, "act" + i, "s", 1, 42, "100" + i, "", "", "", i);
        }

        List<Integer> ids = new ArrayList<>();
        // A limit of 2 returns the two oldest records in insert order. The ids list gets [1, 2],
        // and the StatPrefs count reads 2 afterwards.
        assertEquals("42|dev1|s|1|page1||act1||1001|7|||300|1;"
                + "42|dev1|s|1|page2||act2||1002|7|||300|2;", database.queryRecords(ids, 2));
        assertEquals(Arrays.asList(1, 2), ids);
        assertEquals(2, StatPrefs.getInstance().getCount());

        // deleteRange(1, 2) drops both records sent. The next query, even with limit 100, finds
        // only record 3, so its first and last id are both 3.
        database.deleteRange(ids.get(0), ids.get(1));
        ids.clear();
        assertEquals("42|dev1|s|1|page3||act3||1003|7|||300|3;", database.queryRecords(ids, 100));
        assertEquals(Arrays.asList(3, 3), ids);
    }

    @Test
    public void userIdBeyondIntRangeGoesOutWhole() {
        Context context = RuntimeEnvironment.getApplication();
        StatPrefs.init(context);
        StatisticsDatabase database = new StatisticsDatabase(context);
        database.configure("dev1", 7, 300);
        // 3000000001 is larger than Integer.MAX_VALUE (2147483647), yet the first field keeps the
        // whole long value.
        database.insertStatistics("page1", "act1", "s", 1, 3000000001L, "1001", "", "", "", 1);

        assertEquals("3000000001|dev1|s|1|page1||act1||1001|7|||300|1;",
                database.queryRecords(new ArrayList<>(), 100));
    }
}
