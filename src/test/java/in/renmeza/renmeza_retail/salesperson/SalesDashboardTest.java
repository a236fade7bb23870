/*
 * Checks the salesperson home's chart counters against the seeded server data, with each assertion
 * pairing a view id with the text it must show. A salesperson sees all four charts and their
 * totals, while a FAT login gets the same screen with reports disabled, no notification button and
 * counts of its own.
 */
package in.renmeza.renmeza_retail.salesperson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import in.renmeza.renmeza_retail.AppTest;

/** SalesPersonHomeFragment: the four charts show the counts the server computes from its registry and sales data. */
public class SalesDashboardTest extends AppTest {

    private void assertTexts(String... idsAndTexts) {
        // The varargs alternate id and expected text, and the id doubles as the failure message;
        // an odd count would throw when the last id's text is read.
        for (int i = 0; i < idsAndTexts.length; i += 2) assertEquals(idsAndTexts[i], idsAndTexts[i + 1], text(idsAndTexts[i]));
    }

    @Test
    public void theChartsShowTheSalespersonsRetailersTargetsAndReturns() throws Exception {
        loginAs("salesperson");
        assertTrue(hubFragment() instanceof SalesPersonHomeFragment);
        // Each total is the sum of its parts, for example 1 verified + 1 discontinued + 3 pending
        // = 5 existing retailers, and 1 complete + 5 pending = 6 sales returns.
        assertTexts("tv_extverify", "1", "tv_extdiscontinue", "1", "tv_extpending", "3", "tv_exttotal", "5",
                "tv_newverify", "1", "tv_newpending", "1", "tv_newtotal", "2",
                "tv_tarcomplete", "1", "tv_tarpending", "1", "tv_tartotal", "2",
                "tv_srcomplete", "1", "tv_srpending", "5", "tv_srtotal", "6");
    }

    @Test
    public void aFatSeesItsOwnCountsWithoutReportsOrNotifications() throws Exception {
        loginAs("fat");
        assertFalse(app.find(app.root(), "btnreport").isEnabled());
        assertNull(app.find(app.root(), "btnnotification"));
        assertTexts("tv_extpending", "1", "tv_exttotal", "1", "tv_newtotal", "0", "tv_srtotal", "1");
    }
}
