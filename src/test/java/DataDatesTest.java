/*
 * Checks DataDates end to end in a real Frame, using the in-process DataServer and AppletHost from
 * the stubs. Standard output is captured because both stubs report there: the host prints
 * showDocument calls and the server prints each request path. Each test starts from the state that
 * reset() restores, then drives the panel with synthetic mouse events. It asserts on panel fields,
 * on pixels read from the panel's off-screen buffer, and on the captured text.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The applet in a real window, fed by the data server stand-in: the window is 31 days, 18 px a day,
// starting at x = 22; days 0, 2 and 30 hold data.
class DataDatesTest {

    static final Color GREEN = new Color(128, 255, 128);
    /**
     * Thirty-one characters, one per day of the window: '1' at days 0, 2 and 30.
     */
    static final String MASK = "101" + "0".repeat(27) + "1";
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    static long first;
    static HttpServer server;
    static String base;
    static Frame frame;
    static DataDates applet;
    static DateRangeChart panel;

    @BeforeAll
    static void start() throws Exception {
        // Autoflush is on, so each println reaches the buffer before the assertions read it.
        System.setOut(new PrintStream(out, true));
        // The window ends at today's UTC date, so its day 30 is today and day 0 is thirty days
        // earlier.
        first = LocalDate.now(ZoneOffset.UTC).toEpochDay() - 30;
        Path dates = Files.createTempFile("dates", ".txt");
        Files.writeString(dates, LocalDate.ofEpochDay(first) + "\n" + LocalDate.ofEpochDay(first + 2) + "\n"
                + LocalDate.ofEpochDay(first + 30) + "\n");
        // Port 0 asks the system for a free port, which the next line reads back for the base URL.
        server = DataServer.serve(0, dates);
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        applet = new DataDates();
        frame = AppletHost.show(applet, new URL(base));
        panel = applet.panel;
        // Loading runs on a separate thread, so startup waits until the mask has arrived and that
        // thread has finished.
        waitFor(() -> panel.dayMask != null && applet.loaderThread == null);
    }

    @AfterAll
    static void stop() {
        frame.dispose();
        server.stop(0);
    }

    @BeforeEach
    void reset() {
        panel.mode = 7;
        panel.rangeStart = panel.rangeEnd = -1;
        panel.snapMode = false;
        panel.enabled = true;
        panel.dayMask = MASK;
        panel.render();
        // Clearing the captured output after render leaves only what the test itself causes.
        out.reset();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop polls at most 100 times at 50 ms, about five seconds, and the assertion fails
        // if the condition is still false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    static void mouse(int id, int x, int y) {
        // Only press and drag carry the left-button-down modifier, which a drag handler normally
        // needs to see.
        int button = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
        panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), button, x, y, 1, false, MouseEvent.BUTTON1));
    }

    static void drag(int from, int to) {
        mouse(MouseEvent.MOUSE_PRESSED, from, 50);
        mouse(MouseEvent.MOUSE_DRAGGED, to, 50);
        mouse(MouseEvent.MOUSE_RELEASED, to, 50);
    }

    static Color pixel(int x, int y) {
        return new Color(((BufferedImage) panel.buffer).getRGB(x, y));
    }

    static String link(long startDay, long endDay) {
        // The two numbers are joined with no separator. The trailing space comes from the empty
        // target that AppletHost prints after the URL.
        return "showDocument " + base + 86400 * (startDay + 1) + 86400 * (endDay + 1) + " ";
    }

    @Test
    void showsTheChartWithNoParameters() {
        assertSame(applet, panel.getParent());
        assertEquals(Color.lightGray, applet.getBackground());
        assertEquals(Color.black, applet.getForeground());
        assertEquals(applet.getSize(), panel.getSize());
        // x = 22 + 18 + 9 = 49 is the middle of day 1, which has no data, so the pixel stays
        // white.
        assertEquals(Color.white, pixel(22 + 18 + 9, 50));
    }

    @Test
    void loadsTheDataDaysFromTheServer() {
        assertEquals(first * 86400, panel.startSeconds);
        assertEquals((first + 31) * 86400, panel.endSeconds);
        assertEquals(MASK, panel.dayMask);
        // x = 22 + 36 + 9 = 67 is the middle of day 2, a data day, so it is drawn green.
        assertEquals(GREEN, pixel(22 + 2 * 18 + 9, 50));
    }

    @Test
    void dragOpensTheRangeLink() {
        // (67 - 22) / 18 = 2.5 falls in day 2, and (103 - 22) / 18 = 4.5 falls in day 4.
        mouse(MouseEvent.MOUSE_PRESSED, 67, 50);
        mouse(MouseEvent.MOUSE_DRAGGED, 103, 50);
        // The selection is drawn while dragging, before release: x = 58 is the left edge of day 2.
        assertEquals(Color.red, pixel(22 + 2 * 18, 50));
        mouse(MouseEvent.MOUSE_RELEASED, 103, 50);
        assertEquals(first + 2, panel.rangeStart);
        assertEquals(first + 4, panel.rangeEnd);
        assertTrue(out.toString().contains(link(first + 2, first + 4)), out.toString());
    }

    @Test
    void clickReloadsAroundTheClickedDay() {
        // x = 22 + 540 + 9 = 571 is the middle of day 30, the last day of the window.
        mouse(MouseEvent.MOUSE_PRESSED, 22 + 30 * 18 + 9, 50);
        mouse(MouseEvent.MOUSE_RELEASED, 22 + 30 * 18 + 9, 50);
        assertEquals(3131, panel.pendingValue);
        // DataServer prints each request path, so a line ending in the pending value shows that
        // the reload request was made.
        assertTrue(out.toString().lines().anyMatch(line -> line.endsWith("3131")), out.toString());
        assertEquals(MASK, panel.dayMask);
        assertFalse(out.toString().contains("showDocument"));
    }

    @Test
    void selectSetsAPresetRange() {
        applet.Select(1, 0, 0);
        assertEquals(1, panel.mode);
        // Preset 1 gives a highlight exactly seven days long, and the range is set to the
        // highlight's days.
        assertEquals(7 * 86400, panel.highlightEnd - panel.highlightStart);
        assertEquals(panel.highlightStart / 86400, panel.rangeStart);
        assertEquals(panel.highlightEnd / 86400, panel.rangeEnd);
        assertEquals(Color.red, pixel(22 + panel.toPixel(panel.highlightStart), 50));
    }

    @Test
    void handCursorOverTheStripOnly() {
        Cursor before = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
        panel.setCursor(before);
        // Moving to (100, 50) shows the hand, leaving the strip restores the crosshair set above,
        // and exiting the panel restores it too.
        mouse(MouseEvent.MOUSE_ENTERED, 5, 5);
        mouse(MouseEvent.MOUSE_MOVED, 100, 50);
        assertEquals(Cursor.HAND_CURSOR, panel.getCursor().getType());
        mouse(MouseEvent.MOUSE_MOVED, 5, 5);
        assertSame(before, panel.getCursor());
        mouse(MouseEvent.MOUSE_MOVED, 100, 50);
        mouse(MouseEvent.MOUSE_EXITED, 690, 5);
        assertSame(before, panel.getCursor());
    }

    @Test
    void refreshAndRunningRedraw() throws InterruptedException {
        // Every day is marked, so after refresh the empty day 1 from the first test turns green.
        panel.dayMask = "1".repeat(31);
        panel.refresh();
        assertEquals(GREEN, pixel(22 + 18 + 9, 50));

        int ticks = panel.tickCount;
        panel.setRunning(true);
        Thread refresher = panel.thread;
        Throwable[] died = new Throwable[1];
        refresher.setUncaughtExceptionHandler((t, ex) -> died[0] = ex);
        // Two ticks show that the running thread is really redrawing.
        waitFor(() -> panel.tickCount >= ticks + 2);
        panel.setRunning(false);
        assertNull(panel.thread);
        refresher.join(1000);
        assertFalse(refresher.isAlive());
        assertNull(died[0]); // the thread ends by itself, not by Thread.stop
        int stopped = panel.tickCount;
        // 700 ms with an unchanged count shows that nothing keeps ticking after stop.
        Thread.sleep(700);
        assertEquals(stopped, panel.tickCount);
    }

    @Test
    void draggedDaysFromPixels() {
        // A right-to-left drag from day 4 to day 2 still gives start ≤ end.
        drag(103, 67);
        assertEquals(first + 2, panel.rangeStart);
        assertEquals(first + 4, panel.rangeEnd);
        assertTrue(out.toString().contains(link(first + 2, first + 4)), out.toString());

        panel.snapMode = true;
        // With snapMode on, the same span as before, dragged left to right, collapses to day 4 at
        // both ends.
        drag(67, 103);
        assertEquals(first + 4, panel.rangeStart);
        assertEquals(first + 4, panel.rangeEnd);

        reset();
        // (650 - 22) / 18 ≈ 34.9 lies past the 31-day strip, which ends at x = 580, so no range is
        // set and nothing is printed.
        drag(67, 650);
        assertEquals(-1, panel.rangeStart);
        assertEquals("", out.toString());
    }

    @Test
    void openRangeDocumentNeedsARangeAndEnabled() {
        // Each call lacks one precondition, enabled or a range, so neither may print a link.
        panel.rangeStart = panel.rangeEnd = first + 2;
        panel.enabled = false;
        applet.openRangeDocument();
        panel.enabled = true;
        panel.rangeStart = -1;
        applet.openRangeDocument();
        assertEquals("", out.toString());
    }

    @Test
    void emptyReplyKeepsTheWindow() throws Exception {
        // An empty dates file makes the server answer a single empty line.
        HttpServer empty = DataServer.serve(0, Files.createTempFile("empty", ".txt"));
        applet.dataPath = "http://localhost:" + empty.getAddress().getPort() + "/";
        try {
            applet.loadRangeData();
        } finally {
            // The finally block puts dataPath back and stops the extra server even if loading
            // throws.
            applet.dataPath = "";
            empty.stop(0);
        }
        assertEquals(first * 86400, panel.startSeconds);
        assertEquals((first + 31) * 86400, panel.endSeconds);
        assertEquals(GREEN, pixel(22 + 2 * 18 + 9, 50));
    }
}
