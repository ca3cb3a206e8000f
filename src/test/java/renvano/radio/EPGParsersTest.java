/*
 * Builds schedule pages in memory for each provider name that EPGFactory knows and checks the rows
 * and the current position each parser returns. setUp fixes the minute of day and the six row
 * times before each test; row and time build the markup from them; assertTimetable checks the
 * common keys. The last tests cover unknown providers, pages without a schedule and the stub
 * server's pages.
 */
package renvano.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The EPG parsers through EPGFactory, as the radio screen calls them. Each page is built around the
 * current minute: three rows before, at and after now. The middle one runs from now-1 to now+1, so
 * a minute ticking over between building and parsing changes nothing; the other two hold neither
 * now nor now+1, and all times stay within 00:00-23:59.
 */
@RunWith(RobolectricTestRunner.class)
public class EPGParsersTest {
    /**
     * The middle name holds non-ASCII characters, so the checks also cover text cells that are not
     * plain ASCII.
     */
    private static final String[] NAMES = {"Early Show", "\u65b0\u805e Now", "Late Show"};
    private static final String[] HOSTS = {"Ann", "Bob", "Cat"};

    /**
     * Minutes since midnight, 0 to 1439, read once per test.
     */
    private int now;
    // "HH:MM" start and end of the rows before, at and after now
    private final String[] times = new String[6];

    @Before
    public void setUp() {
        Calendar cal = Calendar.getInstance();
        now = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        // At now = 600 the rows are 09:00-09:58, 09:59-10:01 and 10:02-11:00; at now = 1 the first
        // row wraps to 23:00-23:59 and the middle is 00:00-00:02; at now = 1439 the last row wraps
        // to 00:00-01:00.
        int[] m = {
                now >= 2 ? Math.max(0, now - 60) : 1380, now >= 2 ? now - 2 : 1439,
                Math.max(0, now - 1), Math.min(1439, now + 1),
                now <= 1437 ? now + 2 : 0, now <= 1437 ? Math.min(1439, now + 60) : 60};
        for (int i = 0; i < 6; i++)
            times[i] = String.format(Locale.US, "%02d:%02d", m[i] / 60, m[i] % 60);
    }

    /**
     * r is 0 to 2; with now = 600, time(1, "-") is "09:59-10:01".
     */
    private String time(int r, String separator) {
        return times[2 * r] + separator + times[2 * r + 1];
    }

    /**
     * row("li", "span", "a", "b") gives "<li><span>a</span><span>b</span></li>".
     */
    private static String row(String rowTag, String cellTag, String... cells) {
        StringBuilder sb = new StringBuilder("<" + rowTag + ">");
        for (String cell : cells)
            sb.append('<').append(cellTag).append('>').append(cell).append("</").append(cellTag).append('>');
        return sb.append("</").append(rowTag).append('>').toString();
    }

    // The keys RTHK, CR and HINET put; startTime and endTime are the start's and the end's hours.
    private void assertTimetable(EPG epg, String separator) throws Exception {
        JSONArray rows = epg.getJSONArray("");
        assertEquals(3, rows.length());
        // Position 1 is the middle row, so the header row counts as neither data nor position.
        assertEquals(1, epg.getCurrentPosition());
        for (int r = 0; r < 3; r++) {
            JSONObject c = rows.getJSONObject(r);
            // With a 09:59 start, startTime is "09".
            assertEquals(times[2 * r].substring(0, 2), c.getString("startTime"));
            assertEquals(times[2 * r + 1].substring(0, 2), c.getString("endTime"));
            assertEquals(time(r, separator), c.getString("time"));
            assertEquals(NAMES[r], c.getString("programName"));
            assertEquals(HOSTS[r], c.getString("host"));
        }
    }

    @Test
    public void rthkAndItsChineseNameFindTheCurrentRow() throws Exception {
        // The header row comes first and yields no entry, since the array holds exactly three.
        String rows = row("li", "span", "Time", "Programme", "Host");
        for (int r = 0; r < 3; r++)
            rows += row("li", "span", time(r, "-"), NAMES[r], HOSTS[r]);
        String page = "<div id=\"right-column\"><div id=\"timetable-list\"><div><ul>" + rows + "</ul></div></div></div>";
        for (String provider : new String[] {"rthk", "\u9999\u6e2f\u96fb\u53f0"}) {
            EPG epg = EPGFactory.getEPG(provider, 0, page);
            assertTrue(epg instanceof RTHK);
            assertTimetable(epg, "-");
        }
    }

    @Test
    public void crReadsTheFirstOrElseTheSecondPanel() throws Exception {
        // Two rows precede the programmes here, and the assertions still expect three entries with
        // position 1.
        String rows = row("li", "span", "CR") + row("li", "span", "Time", "Programme", "Type", "Repeat", "Host");
        for (int r = 0; r < 3; r++)
            rows += row("li", "span", time(r, " - "), NAMES[r], "Talk", "N", HOSTS[r]);
        for (String list : new String[] {"ScheduleList1", "ScheduleList2"}) {
            // panel > h2, table > tbody (added by Jsoup) > tr > td > div > ul of rows
            String page = "<div id=\"part132_ctl00_" + list + "_ListPanel\"><h2>Today</h2>"
                    + "<table><tr><td><div><ul>" + rows + "</ul></div></td></tr></table></div>";
            EPG epg = EPGFactory.getEPG("cr", 0, page);
            assertTrue(epg instanceof CR);
            assertTimetable(epg, " - ");
        }
    }

    @Test
    public void metroReadsBothTimeFormatsAndAnUnparsableRowTakesNoTimes() throws Exception {
        String header = row("li", "span", "Time", "Programme", "Host");
        String rows = header;
        for (int r = 0; r < 3; r++)
            rows += row("li", "span", time(r, " - "), NAMES[r], HOSTS[r]);
        EPG epg = EPGFactory.getEPG("metro", 0, "<div id=\"program\"><div><div><ul>" + rows + "</ul></div></div></div>");
        JSONArray array = epg.getJSONArray("");
        assertEquals(3, array.length());
        assertEquals(1, epg.getCurrentPosition());
        for (int r = 0; r < 3; r++) {
            JSONObject c = array.getJSONObject(r);
            // Hours and minutes go to four separate keys, e.g. "09", "59", "10", "01" for
            // 09:59-10:01.
            assertEquals(times[2 * r].substring(0, 2), c.getString("startTimeHH"));
            assertEquals(times[2 * r].substring(3, 5), c.getString("startTimeMM"));
            assertEquals(times[2 * r + 1].substring(0, 2), c.getString("endTimeHH"));
            assertEquals(times[2 * r + 1].substring(3, 5), c.getString("endTimeMM"));
            assertEquals(time(r, "-"), c.getString("time"));
            assertEquals(NAMES[r], c.getString("programName"));
            assertEquals(HOSTS[r], c.getString("host"));
        }

        // "hhmm-hhmm" in a table under ScheduleTable > div > div: Jsoup's tbody holds the rows
        rows = row("tr", "th", "Time", "Programme", "Host");
        for (int r = 0; r < 3; r++)
            rows += row("tr", "td", time(r, "-").replace(":", ""), NAMES[r], HOSTS[r]);
        epg = EPGFactory.getEPG("metro", 0, "<div id=\"ScheduleTable\"><div><div><table>" + rows + "</table></div></div></div>");
        assertEquals(3, epg.getJSONArray("").length());
        assertEquals(1, epg.getCurrentPosition());
        JSONObject c = epg.getJSONArray("").getJSONObject(1);
        assertEquals(NAMES[1], c.getString("programName"));
        assertEquals(times[3].substring(0, 2), c.getString("endTimeHH"));
        assertEquals(times[2].substring(3, 5), c.getString("startTimeMM"));
        // The colons come back in the stored time.
        assertEquals(time(1, "-"), c.getString("time"));

        // A row whose time does not parse, after the current one, must not take the current row's
        // times: it counts as 00:00-00:00, so it may win only at midnight.
        rows = header + row("li", "span", time(1, " - "), NAMES[1], HOSTS[1]) + row("li", "span", "later", "TBA", "");
        epg = EPGFactory.getEPG("metro", 0, "<div id=\"program\"><div><div><ul>" + rows + "</ul></div></div></div>");
        assertEquals(2, epg.getJSONArray("").length());
        // At now = 0 the middle row 00:00-00:01 and the unparsable row both hold 0, and the later
        // row takes position 1.
        assertEquals(now == 0 ? 1 : 0, epg.getCurrentPosition());
    }

    @Test
    public void dbcTakesTheOnAirRow() throws Exception {
        String rows = row("div", "span", "Time", "Programme");
        for (int r = 0; r < 3; r++)
            rows += row("div", "span", time(r, "-"), NAMES[r], r == 1 ? "ONAIR" : "");
        EPG epg = EPGFactory.getEPG("dbc", 0, "<div class=\"con_content_item\">" + rows + "</div>");
        assertTrue(epg instanceof dbc);
        JSONArray array = epg.getJSONArray("");
        assertEquals(3, array.length());
        assertEquals(1, epg.getCurrentPosition());
        for (int r = 0; r < 3; r++) {
            assertEquals(time(r, "-"), array.getJSONObject(r).getString("time"));
            assertEquals(NAMES[r], array.getJSONObject(r).getString("programName"));
        }
    }

    @Test
    public void d100TakesTodaysSlotsOfTheChosenChannel() throws Exception {
        // the day array runs from Monday at 0 to Sunday at 6
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        JSONArray programmes = new JSONArray();
        for (int r = 0; r < 3; r++)
            programmes.put(new JSONObject().put("pid", "p" + r).put("name", NAMES[r]).put("host", HOSTS[r]));
        // Programme x fills every other channel and day with one all-day slot, so reading the
        // wrong channel or day gives one "Other" row.
        programmes.put(new JSONObject().put("pid", "x").put("name", "Other").put("host", "Nobody"));
        JSONArray channels = new JSONArray();
        for (int ch = 0; ch < 4; ch++) {
            JSONArray days = new JSONArray();
            for (int d = 0; d < 7; d++) {
                JSONArray slots = new JSONArray();
                // Only channel 2 on today's day has the three timed slots.
                if (ch == 2 && d == today) {
                    for (int r = 0; r < 3; r++)
                        slots.put(new JSONObject().put("start", times[2 * r]).put("end", times[2 * r + 1]).put("pid", "p" + r));
                } else {
                    slots.put(new JSONObject().put("start", "00:00").put("end", "23:59").put("pid", "x"));
                }
                days.put(new JSONObject().put("slot", slots));
            }
            channels.put(new JSONObject().put("day", days));
        }
        String json = new JSONObject().put("schedule",
                new JSONObject().put("programme", programmes).put("channel", channels)).toString();

        EPG epg = EPGFactory.getEPG("d100", 2, json);
        assertTrue(epg instanceof d100Channel2);
        JSONArray array = epg.getJSONArray("");
        assertEquals(3, array.length());
        assertEquals(1, epg.getCurrentPosition());
        for (int r = 0; r < 3; r++) {
            JSONObject c = array.getJSONObject(r);
            // Unlike the other parsers, d100 keeps the full "HH:MM" start and end.
            assertEquals(times[2 * r], c.getString("startTime"));
            assertEquals(times[2 * r + 1], c.getString("endTime"));
            assertEquals(time(r, "-"), c.getString("time"));
            assertEquals(NAMES[r], c.getString("programName"));
            assertEquals(HOSTS[r], c.getString("host"));
        }
        // the same day on another channel has only the other programme
        epg = EPGFactory.getEPG("d100", 1, json);
        assertEquals(1, epg.getJSONArray("").length());
        assertEquals("Other", epg.getJSONArray("").getJSONObject(0).getString("programName"));
        // The single all-day slot holds now, so it is the current row.
        assertEquals(0, epg.getCurrentPosition());
    }

    @Test
    public void hinetReadsOnlyTheFirstTable() throws Exception {
        String rows = row("tr", "th", "Time", "Programme", "Host");
        for (int r = 0; r < 3; r++)
            rows += row("tr", "td", time(r, "-"), NAMES[r], HOSTS[r]);
        // The second table's all-day row would hold now; read, it would add a fourth row and fail
        // the count in assertTimetable.
        String page = "<h1>HiNet</h1><table>" + rows + "</table><table>"
                + row("tr", "td", "00:00-23:59", "Second", "Table") + "</table>";
        EPG epg = EPGFactory.getEPG("hinet", 0, page);
        assertTrue(epg instanceof HINET);
        assertTimetable(epg, "-");
    }

    @Test
    public void unknownProvidersAndPagesWithoutTheirElementGiveNoSchedule() {
        assertNull(EPGFactory.getEPG("nosuch", 0, "<html></html>"));
        // matching is case-sensitive
        assertNull(EPGFactory.getEPG("HINET", 0, "<html></html>"));
        for (String provider : new String[] {"rthk", "hinet", "metro", "dbc", "d100"}) {
            // The page has a timetable-list div with no rows; each listed parser still returns an
            // object, with a null array and position -1.
            EPG epg = EPGFactory.getEPG(provider, 0, "<html><body><div id=\"timetable-list\">none</div></body></html>");
            assertNotNull(epg);
            assertNull(epg.getJSONArray(""));
            assertEquals(-1, epg.getCurrentPosition());
        }
    }

    @Test
    public void stubServerPagesParseWithACurrentRow() throws Exception {
        String[][] pages = {{"rthk", "rthk.html"}, {"cr", "cr.html"}, {"cr", "cr2.html"}, {"metro", "metro.html"},
                {"metro", "metro2.html"}, {"dbc", "dbc.html"}, {"hinet", "hinet.html"}, {"d100", "d100.json"}};
        for (String[] page : pages) {
            String body = new String(Files.readAllBytes(Paths.get("stubs/web/epg", page[1])), StandardCharsets.UTF_8);
            // d100 is checked on channels 0 to 3, each of the others on channel 0 only.
            for (int channel = 0; channel < (page[0].equals("d100") ? 4 : 1); channel++) {
                EPG epg = EPGFactory.getEPG(page[0], channel, body);
                assertTrue(page[1], epg.getJSONArray("").length() > 0);
                // Passes only if each stub page has a row holding the minute the test runs.
                assertTrue(page[1] + " " + channel, epg.getCurrentPosition() >= 0);
            }
        }
    }
}
