/*
 * Runs each step of the inspection app under Robolectric, starting from the main screen the
 * launcher opens before each test. Helpers move between screens by taking the intent a screen
 * started, building that activity from it, and later passing the finished screen's result back to
 * its parent with receiveResult. Because each open takes one pending intent, a child must be
 * closed into its parent before the parent's next screen is opened. The camera is never run:
 * ZxingActivity's capture request is answered with a SCAN_RESULT extra or a cancel. Tests check
 * screen texts against string resources, DetailTbl rows read from the database, and vibrator
 * lengths.
 */
package jp.norroza.kenpincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each job of the inspection flow, run from MainActivity the way the app joins its screens. The
 * camera is a device: {@link #scan} hands ZxingActivity what the scanner read.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionFlowTest {

    /**
     * Parent for most of the flow. Employee, instruction, part and quantity screens report back
     * here, and main then starts the next one.
     */
    private MainActivity main;

    @Before
    public void openMainScreen() throws Exception {
        main = (MainActivity) MainActivityTest.launch();
    }

    /** Opens the screen that {@code parent} started last, with the intent it was started with. */
    private static <T extends Activity> T open(Activity parent, Class<T> type) {
        // Takes the oldest pending started intent off the shadow's queue, so one start can be
        // opened only once. With nothing pending this is null and the next line throws.
        Intent started = shadowOf(parent).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so views are ready for clicks and text
        // checks.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the result of a screen that finished to the screen that started it for that result. */
    private static void close(Activity child, Activity parent) {
        // A screen that has not finished has no final result yet. This assert keeps a test from
        // passing on a result the screen never committed.
        assertTrue(child.isFinishing());
        // Uses the child's own starting intent so the parent can pair the result with the request
        // it started.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** Presses a read button and lets the scanner read {@code text}, or cancel for null. */
    private static void scan(Activity screen, int readButton, String text) {
        screen.findViewById(readButton).performClick();
        ZxingActivity zxing = open(screen, ZxingActivity.class);
        scanner(zxing, text);
        // ZxingActivity is expected to finish once the scanner answers, so its result goes
        // straight back to the screen that pressed the button.
        close(zxing, screen);
    }

    /** The scanner's answer to the scan that ZxingActivity started. */
    private static void scanner(ZxingActivity zxing, String text) {
        // The capture screen is never built. Its intent is only checked for the right class and
        // then answered.
        Intent capture = shadowOf(zxing).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // Null becomes RESULT_CANCELED with a null extra. For example, "E-7" gives RESULT_OK with
        // SCAN_RESULT "E-7".
        shadowOf(zxing).receiveResult(capture, text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", text));
    }

    /** From the main screen: scans employee E-7 and opens the instruction scan. */
    private InstructionsActivity toInstructionScan() {
        main.findViewById(R.id.buttonMain1).performClick();
        EmpNoActivity empNo = open(main, EmpNoActivity.class);
        scan(empNo, R.id.buttonEmpNo2, "E-7");
        // Closing EmpNoActivity into main is what makes main start the instruction scan opened
        // next.
        close(empNo, main);
        return open(main, InstructionsActivity.class);
    }

    /** From the main screen: loads an instruction and opens the part scan. */
    private PartsNoActivity toPartScan(String instruction) {
        InstructionsActivity instructions = toInstructionScan();
        // The instruction data is an ID followed by part and quantity pairs, as the instruction
        // tests show.
        scan(instructions, R.id.buttonInstructions2, instruction);
        close(instructions, main);
        return open(main, PartsNoActivity.class);
    }

    /**
     * Requires parts to have been opened from main, because its result goes back to main, which
     * then starts the quantity screen.
     */
    private QuantityActivity toQuantity(PartsNoActivity parts, String part) {
        scan(parts, R.id.buttonPartsNo2, part);
        close(parts, main);
        return open(main, QuantityActivity.class);
    }

    /** Types a quantity and presses the keyboard's Done. */
    private static void enter(QuantityActivity quantity, String text) {
        EditText edit = quantity.findViewById(R.id.editTextNumberQuantity1);
        edit.setText(text);
        // Sent through onEditorAction so the screen's editor listener sees the same Done as from
        // the keyboard.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Enters a part's quantity while other parts stay open, and comes back to the part scan. */
    private PartsNoActivity record(PartsNoActivity parts, String part, String quantity) {
        // Works only while some part stays open afterwards. When the last gap is filled, the
        // quantity screen starts CompletedActivity instead, as
        // lastEntryCompletesAndLeadsToTheNextInstruction shows.
        QuantityActivity screen = toQuantity(parts, part);
        enter(screen, quantity);
        close(screen, main);
        return open(main, PartsNoActivity.class);
    }

    /**
     * Each row is "pno sqty rqty", sorted by part. For example, P-100 expecting 3 with 2 recorded
     * reads "P-100 3 2".
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new DatabaseHelper(main).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT pno, sqty, rqty FROM DetailTbl ORDER BY pno", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));
            }
        } finally {
            // Runs even if the query throws. The cursor, closed by try-with-resources, is closed
            // before this.
            db.close();
        }
        return rows;
    }

    private String str(int id) {
        return main.getString(id);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** How long the buzz still running was asked to last (0 for none); then stops it. */
    private long buzz() {
        Vibrator vibrator = main.getSystemService(Vibrator.class);
        // getMilliseconds is read only while the vibrator still runs, so no buzz reads as 0.
        long millis = shadowOf(vibrator).isVibrating() ? shadowOf(vibrator).getMilliseconds() : 0;
        // Cancelling clears the buzz, so the next check in a loop sees only what that step caused.
        vibrator.cancel();
        return millis;
    }

    @Test
    public void scanHandsBackTheTextOrACancel() {
        main.findViewById(R.id.buttonMain1).performClick();
        EmpNoActivity empNo = open(main, EmpNoActivity.class);
        // One employee screen is used for both a read and a cancel, each through a new
        // ZxingActivity. For a cancel the returned ZXING_SCAN_DATA is null.
        for (String text : new String[]{"E-7", null}) {
            empNo.findViewById(R.id.buttonEmpNo2).performClick();
            ZxingActivity zxing = open(empNo, ZxingActivity.class);
            scanner(zxing, text);
            assertTrue(zxing.isFinishing());
            assertEquals(text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shadowOf(zxing).getResultCode());
            assertEquals(text, shadowOf(zxing).getResultIntent().getStringExtra(MainActivity.ZXING_SCAN_DATA));
        }
        // Recreated while the scanner shows (a rotation): the scan already running is kept.
        empNo.findViewById(R.id.buttonEmpNo2).performClick();
        // Built by hand instead of with open so the controller can recreate the same activity.
        ActivityController<ZxingActivity> controller =
                Robolectric.buildActivity(ZxingActivity.class, shadowOf(empNo).getNextStartedActivity()).setup();
        Intent capture = shadowOf(controller.get()).getNextStartedActivity();
        // A second capture intent after recreate would mean a second scanner started over the
        // first.
        ZxingActivity zxing = controller.recreate().get();
        assertNull(shadowOf(zxing).getNextStartedActivity());
        // The answer arrives on the new instance under the capture intent started before the
        // rotation.
        shadowOf(zxing).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "E-8"));
        assertEquals("E-8", shadowOf(zxing).getResultIntent().getStringExtra(MainActivity.ZXING_SCAN_DATA));

        empNo.findViewById(R.id.buttonEmpNo2).performClick();
        zxing = open(empNo, ZxingActivity.class);
        // A result delivered directly under request code 1, not through the started capture,
        // leaves the result code at RESULT_CANCELED.
        zxing.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "E-7"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(zxing).getResultCode());
    }

    @Test
    public void employeeCodeOpensInstructionScanShowingIt() {
        main.findViewById(R.id.buttonMain1).performClick();
        EmpNoActivity empNo = open(main, EmpNoActivity.class);
        // A cancelled scan leaves the employee screen open for another try.
        scan(empNo, R.id.buttonEmpNo2, null);
        assertFalse(empNo.isFinishing());
        scan(empNo, R.id.buttonEmpNo2, "E-7");
        close(empNo, main);
        InstructionsActivity instructions = open(main, InstructionsActivity.class);
        // The instruction screen shows the common_msg2 label followed by the scanned employee
        // code.
        assertEquals(str(R.string.common_msg2) + "E-7", text(instructions, R.id.textViewInstructions3));

        main.findViewById(R.id.buttonMain1).performClick();
        empNo = open(main, EmpNoActivity.class);
        // buttonEmpNo1 returns without an employee, and main then starts nothing.
        empNo.findViewById(R.id.buttonEmpNo1).performClick();
        close(empNo, main);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void instructionQrFillsDetailTblAndOpensPartScan() {
        PartsNoActivity parts = toPartScan("IN-01,P-100,3,P-200,2");
        // Each pair becomes one row with nothing recorded yet: P-100 expects 3 and P-200 expects
        // 2.
        assertEquals(List.of("P-100 3 0", "P-200 2 0"), rows());
        assertEquals(str(R.string.common_msg2) + "E-7", text(parts, R.id.textViewPartsNo3));
        assertEquals(str(R.string.common_msg3) + "IN-01", text(parts, R.id.textViewPartsNo4));
    }

    @Test
    public void instructionChecksRefuseBadDataAndBackReturnsToEmployeeScan() {
        InstructionsActivity instructions = toInstructionScan();
        // One fault each: the first two leave a part without a quantity, 0 and 100 are refused
        // amounts, "x" is not a number, and the last repeats P-100.
        String[] refused = {"IN-01,P-100", "IN-01,P-100,3,P-200", "IN-01,P-100,0", "IN-01,P-100,100",
                "IN-01,P-100,x", "IN-01,P-100,3,P-100,2"};
        for (String data : refused) {
            scan(instructions, R.id.buttonInstructions2, data);
            assertFalse(data, instructions.isFinishing());
            assertEquals(data, str(R.string.instructions_msg3), text(instructions, R.id.textViewInstructions4));
            // Every refusal shows instructions_msg3, keeps the screen open and asks for a 3000 ms
            // buzz.
            assertEquals(data, 3000, buzz());
        }
        // Back from the instruction scan leads main to start the employee scan again.
        instructions.findViewById(R.id.buttonInstructions1).performClick();
        close(instructions, main);
        open(main, EmpNoActivity.class);
    }

    @Test
    public void partScanOpensQuantityEntryAndLongBackReturnsToInstructionScan() {
        PartsNoActivity parts = toPartScan("IN-01,P-100,3,P-200,2");
        QuantityActivity quantity = toQuantity(parts, "P-200");
        assertEquals(str(R.string.qty_msg1) + "P-200", text(quantity, R.id.textViewQuantity5));
        // The count line reads recorded, then expected: 0 of 2 for P-200.
        assertEquals(str(R.string.qty_msg2) + 0 + str(R.string.qty_msg3) + 2, text(quantity, R.id.textViewQuantity6));

        parts = toPartScan("IN-02,P-300,1");
        // A short press on buttonPartsNo1 is ignored. Only the long press returns, and
        // performLongClick returns true when a listener handled it.
        parts.findViewById(R.id.buttonPartsNo1).performClick();
        assertFalse(parts.isFinishing());
        assertTrue(parts.findViewById(R.id.buttonPartsNo1).performLongClick());
        close(parts, main);
        open(main, InstructionsActivity.class);
    }

    @Test
    public void partLookupRefusesUnknownAndCompletePartsAndFindsPartlyRecordedOnes() {
        PartsNoActivity parts = toPartScan("IN-01,P-100,3,P-200,2");
        // A part not on the instruction shows partsno_msg4. A part already fully recorded shows
        // partsno_msg5.
        scan(parts, R.id.buttonPartsNo2, "P-999");
        assertFalse(parts.isFinishing());
        assertEquals(str(R.string.partsno_msg4), text(parts, R.id.textViewPartsNo5));
        assertEquals(3000, buzz());

        parts = record(parts, "P-200", "2");
        scan(parts, R.id.buttonPartsNo2, "P-200");
        assertFalse(parts.isFinishing());
        assertEquals(str(R.string.partsno_msg5), text(parts, R.id.textViewPartsNo5));
        assertEquals(3000, buzz());

        // P-100 at 1 of 3 is partly recorded, so it still opens quantity entry, showing 1 and 3.
        parts = record(parts, "P-100", "1");
        QuantityActivity quantity = toQuantity(parts, "P-100");
        assertEquals(str(R.string.qty_msg2) + 1 + str(R.string.qty_msg3) + 3, text(quantity, R.id.textViewQuantity6));
    }

    @Test
    public void quantityEntryAddsToRecordedCountAndReturnsToPartScan() {
        QuantityActivity quantity = toQuantity(toPartScan("IN-01,P-100,3,P-200,2"), "P-100");
        assertEquals(str(R.string.common_msg2) + "E-7", text(quantity, R.id.textViewQuantity3));
        assertEquals(str(R.string.common_msg3) + "IN-01", text(quantity, R.id.textViewQuantity4));
        assertEquals(str(R.string.qty_msg1) + "P-100", text(quantity, R.id.textViewQuantity5));
        assertEquals(str(R.string.qty_msg2) + 0 + str(R.string.qty_msg3) + 3, text(quantity, R.id.textViewQuantity6));
        // Entering 2 is added to the recorded 0, so P-100's rqty becomes 2 while P-200 is
        // untouched.
        enter(quantity, "2");
        close(quantity, main);
        assertEquals(List.of("P-100 3 2", "P-200 2 0"), rows());

        quantity = toQuantity(open(main, PartsNoActivity.class), "P-100");
        ((EditText) quantity.findViewById(R.id.editTextNumberQuantity1)).setText("1");
        // A long press on buttonQuantity1 leaves without saving the typed 1. Main then opens the
        // instruction scan rather than the part scan.
        assertTrue(quantity.findViewById(R.id.buttonQuantity1).performLongClick());
        close(quantity, main);
        assertEquals(List.of("P-100 3 2", "P-200 2 0"), rows());
        open(main, InstructionsActivity.class);
    }

    @Test
    public void quantityChecksRefuseBadEntries() {
        QuantityActivity quantity = toQuantity(toPartScan("IN-01,P-100,3,P-200,2"), "P-100");
        TextView error = quantity.findViewById(R.id.textViewQuantity7);
        assertEquals(View.GONE, error.getVisibility());
        // Empty gives qty_msg6, non-numeric gives qty_msg7, 0 and 100 give qty_msg8, and 4 gives
        // qty_msg9, since it exceeds P-100's 3 with none recorded.
        Object[][] refused = {{"", R.string.qty_msg6}, {"x", R.string.qty_msg7}, {"0", R.string.qty_msg8},
                {"100", R.string.qty_msg8}, {"4", R.string.qty_msg9}};
        for (Object[] entry : refused) {
            enter(quantity, (String) entry[0]);
            assertFalse(quantity.isFinishing());
            assertEquals(str((Integer) entry[1]), error.getText().toString());
            assertEquals(View.VISIBLE, error.getVisibility());
            // Quantity refusals ask for a 1000 ms buzz, shorter than the 3000 ms on scan screens.
            assertEquals(1000, buzz());
        }
        // No refused entry changed any stored count.
        assertEquals(List.of("P-100 3 0", "P-200 2 0"), rows());
    }

    @Test
    public void lastEntryCompletesAndLeadsToTheNextInstruction() {
        // P-100 is complete first, so P-200's 2 fills the last gap.
        PartsNoActivity parts = record(toPartScan("IN-01,P-100,3,P-200,2"), "P-100", "3");
        QuantityActivity quantity = toQuantity(parts, "P-200");
        enter(quantity, "2");
        // On the last entry the quantity screen stays open and starts CompletedActivity itself.
        assertFalse(quantity.isFinishing());
        CompletedActivity completed = open(quantity, CompletedActivity.class);
        // Completion asks for a 200 ms buzz.
        assertEquals(200, buzz());
        // The completed screen finishes on its own after between 2 and 3 seconds of main-looper
        // time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(completed.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(completed.isFinishing());
        // Completed reports to quantity, quantity then reports to main, and main starts the next
        // instruction scan with the same employee.
        close(completed, quantity);
        close(quantity, main);
        InstructionsActivity next = open(main, InstructionsActivity.class);
        assertEquals(str(R.string.common_msg2) + "E-7", text(next, R.id.textViewInstructions3));
    }

    @Test
    public void remainingListShowsOpenPartsOnly() {
        // P-200 is done at 2 of 2, while P-100 stays open at 1 of 3.
        PartsNoActivity parts = record(record(toPartScan("IN-01,P-100,3,P-200,2"), "P-200", "2"), "P-100", "1");
        parts.findViewById(R.id.buttonPartsNo3).performClick();
        RemainingActivity remaining = open(parts, RemainingActivity.class);
        ListView list = remaining.findViewById(R.id.ListViewRemaining1);
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("P-100", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // text2 reads recorded over expected, with leading spaces.
        assertEquals("    1 / 3", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        remaining.findViewById(R.id.buttonRemaining1).performClick();
        assertTrue(remaining.isFinishing());

        QuantityActivity quantity = toQuantity(parts, "P-100");
        // buttonQuantity3 opens the same remaining list from the quantity screen.
        quantity.findViewById(R.id.buttonQuantity3).performClick();
        open(quantity, RemainingActivity.class);
    }
}
