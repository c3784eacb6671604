/*
 * Drives Main under Robolectric through its real inputs and compares results with values worked by
 * hand. The inputs are key events, focus moves that commit an entry, timed touches, long clicks,
 * radio clicks, menu item ids and dialog buttons. Each test starts an activity through the shared
 * controller and idles the main looper so that posted work and fragment changes finish. It then
 * reads the ten field texts in index order, or the saved preferences. Helpers assume Main exposes
 * editTexts, menu, labels, scrollView and the named fields.
 */
package com.evvovex.tipcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import shared.lib.ui.HtmlDialog;

/**
 * Runs the calculator's jobs through Main as the app joins them: key events into the fields,
 * focus moves, touches, long clicks, radio clicks, menu items and dialog buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * The controller is kept in a field so tests can recreate the activity and fetch the new
     * instance afterwards.
     */
    private ActivityController<Main> controller;

    private Main start() {
        controller = Robolectric.buildActivity(Main.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Runs everything queued on the main looper, so posted work and fragment transactions take
     * effect before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Focuses the field, selects its text and types over it with key events.
     */
    private static void type(Main main, int index, String text) {
        EditText field = main.editTexts[index];
        field.requestFocus();
        // Selecting everything first means the first key replaces the old text instead of adding
        // to it.
        field.selectAll();
        for (char c : text.toCharArray()) {
            // Only digits and '.' map to key codes, so text passed here must hold nothing else.
            int code = (c == '.') ? KeyEvent.KEYCODE_PERIOD : KeyEvent.KEYCODE_0 + (c - '0');
            // Each character is sent as a down and up pair through dispatchKeyEvent, so the text
            // changes as if typed, not through setText.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    /**
     * Types into the field, then leaves it for the next one.
     */
    private static void enter(Main main, int index, String text) {
        type(main, index, text);
        // Moving focus to the next field takes it off this one, which is when Main commits and
        // formats the entry; index 9 wraps to 0.
        main.editTexts[(index + 1) % 10].requestFocus();
    }

    /**
     * The ten fields' texts in index order, separated by spaces.
     */
    private static String fields(Main main) {
        StringBuilder texts = new StringBuilder();
        // The order is bill, tax percent, tax, bill after tax, tip percent, tip, total, people,
        // share and per person, as the named-field assertions line up with it.
        for (EditText field : main.editTexts)
            texts.append(texts.length() == 0 ? "" : " ").append(field.getText());
        return texts.toString();
    }

    private static void clickMenu(Main main, int id) {
        // performIdentifierAction returns false when no item handles the id, so an unknown id
        // fails here instead of doing nothing.
        assertTrue(main.menu.performIdentifierAction(id, 0));
        idle();
    }

    private static DialogFragment dialog(Main main, String tag) {
        // Dialog fragments are found by the tag Main shows them under; null means none is
        // attached.
        return (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
    }

    private static void confirm(DialogFragment fragment) {
        ((AlertDialog) fragment.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static float pref(Main main, String key) {
        // The -1 default makes a key that was never written fail the assertions instead of
        // matching.
        return main.getSharedPreferences("sp", Context.MODE_PRIVATE).getFloat(key, -1);
    }

    @Test
    public void startShowsTheClassyScreenWithDefaultsAndAboutOnlyOnce() {
        Main main = start();
        assertEquals("0.00 9.75 0.00 0.00 15 0.00 0.00 1 1 0.00", fields(main));
        assertTrue(main.tipBeforeTaxButton instanceof ClassyRadioButton);
        assertTrue(main.tipBeforeTaxButton.isChecked());
        // The scroll view's background is a bitmap mirrored sideways.
        BitmapDrawable background = (BitmapDrawable) main.scrollView.getBackground();
        assertEquals(Shader.TileMode.MIRROR, background.getTileModeX());
        ShadowLegacyTypeface font = (ShadowLegacyTypeface) shadowOf(main.labels[10].getTypeface());
        assertEquals("fonts/LHANDW.TTF", font.getFontDescription().getFamilyName());
        // On the first start, the about box is shown without any menu action.
        assertTrue(dialog(main, "AboutDialog").getDialog().isShowing());

        // A second start in the same test shares the app's stored state, so the about box is not
        // shown again.
        assertNull(dialog(start(), "AboutDialog"));
    }

    @Test
    public void billBeforeTaxGivesTaxTipTotalAndPerPerson() {
        Main main = start();
        enter(main, 0, "100");
        // Tax is 100 × 9.75% = 9.75, so the bill after tax is 109.75. The tip is 15% of the bill,
        // 15.00, and the total is 124.75, which one person with share 1 pays in full.
        assertEquals("100.00 9.75 9.75 109.75 15 15.00 124.75 1 1 124.75", fields(main));
    }

    @Test
    public void taxPercentRecomputesAndBecomesTheSavedDefault() {
        Main main = start();
        enter(main, 0, "100");
        enter(main, 1, "8");
        // An 8% tax gives 108.00, and the total is 108 + 15 = 123.00.
        assertEquals("100.00 8 8.00 108.00 15 15.00 123.00 1 1 123.00", fields(main));
        assertEquals(8f, pref(main, "tax"), 0);
    }

    @Test
    public void taxAmountSolvesTheBillWhenNoneIsEntered() {
        Main main = start();
        enter(main, 2, "9.75");
        // With no bill yet, 9.75 / 9.75% solves the bill to 100.00, and the rest follows as if the
        // bill had been typed.
        assertEquals("100.00 9.75 9.75 109.75 15 15.00 124.75 1 1 124.75", fields(main));
    }

    @Test
    public void billAfterTaxSolvesBillBeforeTaxAndTax() {
        Main main = start();
        enter(main, 3, "109.75");
        // 109.75 / 1.0975 gives the bill 100.00 and the tax 9.75.
        assertEquals("100.00 9.75 9.75 109.75 15 15.00 124.75 1 1 124.75", fields(main));
    }

    @Test
    public void tipPercentRecomputesAndBecomesTheSavedDefault() {
        Main main = start();
        enter(main, 0, "100");
        enter(main, 4, "20");
        // A 20% tip on 100 is 20.00, giving the total 109.75 + 20 = 129.75.
        assertEquals("100.00 9.75 9.75 109.75 20 20.00 129.75 1 1 129.75", fields(main));
        assertEquals(20f, pref(main, "tip"), 0);
    }

    @Test
    public void tipAmountSolvesTheBillWhenNoneIsEntered() {
        Main main = start();
        enter(main, 5, "15");
        // 15 / 15% gives the bill 100.00.
        assertEquals("100.00 9.75 9.75 109.75 15 15.00 124.75 1 1 124.75", fields(main));
    }

    @Test
    public void totalSolvesTheBillWhenNoneIsEntered() {
        Main main = start();
        enter(main, 6, "124.75");
        // 124.75 / (1 + 0.0975 + 0.15) gives the bill 100.00.
        assertEquals("100.00 9.75 9.75 109.75 15 15.00 124.75 1 1 124.75", fields(main));
    }

    @Test
    public void perPersonSolvesTheTotalAndTheRest() {
        Main main = start();
        enter(main, 7, "2");
        enter(main, 9, "62.375");
        // Per person × people ÷ share solves the total: 62.375 × 2 / 1 = 124.75, which gives the
        // bill 100. The 62.375 then shows as 62.38, rounded to cents.
        assertEquals("100.00 9.75 9.75 109.75 15 15.00 124.75 2 1 62.38", fields(main));
    }

    @Test
    public void onceABillIsEnteredAmountsSolveThePercentsInstead() {
        Main main = start();
        enter(main, 0, "100");
        enter(main, 2, "8");
        // With a bill present, the tax amount 8 sets the percent to 8 / 100 = 8% instead of
        // changing the bill.
        assertEquals("100.00 8 8.00 108.00 15 15.00 123.00 1 1 123.00", fields(main));
        enter(main, 5, "20");
        assertEquals("100.00 8 8.00 108.00 20 20.00 128.00 1 1 128.00", fields(main));
        enter(main, 6, "130");
        // A total of 130 leaves 130 − 108 = 22 for the tip, which is 22% of 100.
        assertEquals("100.00 8 8.00 108.00 22 22.00 130.00 1 1 130.00", fields(main));
        enter(main, 9, "140");
        // Per person 140 with one person makes the total 140, so the tip becomes 32.
        assertEquals("100.00 8 8.00 108.00 32 32.00 140.00 1 1 140.00", fields(main));
    }

    @Test
    public void aTotalUnderTheBillAfterTaxForcesTheTipToZeroOnLeaving() {
        Main main = start();
        enter(main, 0, "100");
        enter(main, 6, "100");
        // A total of 100 is below the bill after tax, 109.75, so the tip becomes 0 instead of
        // going negative, and the total returns to 109.75.
        assertEquals("100.00 9.75 9.75 109.75 0 0.00 109.75 1 1 109.75", fields(main));
    }

    @Test
    public void peopleStayAtOneOrMoreAndSplitTheTotal() {
        Main main = start();
        enter(main, 0, "100");
        enter(main, 7, "0");
        // Zero people is raised to 1 when the field is left.
        assertEquals("1", main.peopleField.getText().toString());
        enter(main, 7, "4");
        // 124.75 / 4 = 31.1875, shown as 31.19.
        assertEquals("31.19", main.perPersonField.getText().toString());
    }

    @Test
    public void shareStaysBetweenOneAndThePeople() {
        Main main = start();
        enter(main, 0, "100");
        enter(main, 7, "4");
        enter(main, 8, "6");
        // A share of 6 with 4 people is cut to 4, so the share pays 124.75 × 4 / 4 = 124.75.
        assertEquals("100.00 9.75 9.75 109.75 15 15.00 124.75 4 4 124.75", fields(main));
        enter(main, 8, "0");
        // A share of 0 is raised to 1, giving 124.75 / 4 = 31.19 again.
        assertEquals("1 31.19", main.peopleShareField.getText() + " " + main.perPersonField.getText());
    }

    @Test
    public void tipBeforeOrAfterTaxIsAnExclusivePair() {
        Main main = start();
        enter(main, 0, "100");
        main.tipAfterTaxButton.performClick();
        assertFalse(main.tipBeforeTaxButton.isChecked());
        // The tip after tax is 15% of 109.75 = 16.4625, shown as 16.46, and the total 109.75 +
        // 16.4625 = 126.2125 shows as 126.21.
        assertEquals("16.46 126.21 126.21", main.tipAmountField.getText() + " "
                + main.totalField.getText() + " " + main.perPersonField.getText());
        main.tipBeforeTaxButton.performClick();
        assertFalse(main.tipAfterTaxButton.isChecked());
        // Switching back restores the before-tax total, 124.75.
        assertEquals("124.75", main.totalField.getText().toString());
    }

    @Test
    public void editsAfterATipChoiceStartFromItsTotal() {
        Main main = start();
        enter(main, 0, "100");
        main.tipAfterTaxButton.performClick();
        enter(main, 7, "2");
        // Halving the after-tax total gives 63.11 after rounding, so an edit to people keeps the
        // chosen tip.
        assertEquals("126.21 63.11", main.totalField.getText() + " " + main.perPersonField.getText());
        main.tipBeforeTaxButton.performClick();
        enter(main, 7, "1");
        // After switching back, one person again pays the before-tax total, 124.75.
        assertEquals("124.75 124.75", main.totalField.getText() + " " + main.perPersonField.getText());
    }

    @Test
    public void leavingAFieldFormatsItUnlessNothingChanged() {
        Main main = start();
        enter(main, 0, "100");
        enter(main, 1, "8.50");
        // The typed "8.50" is rewritten as "8.5" on leaving, while the bill keeps two decimals.
        assertEquals("100.00 8.5", main.billBeforeTaxField.getText() + " " + main.taxPercentField.getText());
        enter(main, 4, "15.0");
        // 15.0 equals the stored 15, so nothing changed and the typed text stays as it is.
        assertEquals("15.0", main.tipPercentField.getText().toString());
    }

    @Test
    public void aQuickSwipeClearsAField() {
        Main main = start();
        EditText field = main.billBeforeTaxField;
        // A drag from x 10 to x 100 that takes 1500 ms leaves the field as it was.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 100, 10, 0));
        assertEquals("0.00", field.getText().toString());
        // The same drag done in 500 ms clears the field to empty.
        field.dispatchTouchEvent(MotionEvent.obtain(2000, 2000, MotionEvent.ACTION_DOWN, 10, 10, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(2000, 2500, MotionEvent.ACTION_UP, 100, 10, 0));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void aLongPressRoundsUpAfterFlushingTheFieldLastTypedIn() {
        Main main = start();
        type(main, 0, "100");
        // The bill is typed but not left. The long press on the tax percent still commits 100
        // first, then raises 9.75 to 10, giving tax 10.00 and a total of 125.00.
        assertTrue(main.taxPercentField.performLongClick());
        assertEquals("100.00 10 10.00 110.00 15 15.00 125.00 1 1 125.00", fields(main));
        type(main, 7, "1.5");
        assertTrue(main.peopleField.performLongClick());
        // The long press is consumed, yet the people field keeps the typed "1.5".
        assertEquals("1.5", main.peopleField.getText().toString());
    }

    @Test
    public void resetGoesBackToTheDefaults() {
        Main main = start();
        enter(main, 0, "100");
        enter(main, 7, "2");
        // Menu item 0 is reset.
        clickMenu(main, 0);
        assertEquals("0.00 9.75 0.00 0.00 15 0.00 0.00 1 1 0.00", fields(main));
    }

    @Test
    public void changeThemeRecreatesTheScreenInTheChosenLayoutKeepingTheValues() {
        Main main = start();
        enter(main, 0, "100");
        // Menu item 1 opens the theme chooser.
        clickMenu(main, 1);
        DialogFragment chooser = dialog(main, "ChooseThemeDialog");
        // Tag "1" starts checked because the screen starts in theme 1, the one with
        // ClassyRadioButton.
        RadioButton classy = chooser.getDialog().getWindow().getDecorView().findViewWithTag("1");
        assertTrue(classy.isChecked());
        ((RadioButton) chooser.getDialog().getWindow().getDecorView().findViewWithTag("0")).performClick();
        // The choice recreates the activity, so the new instance is read again from the
        // controller.
        idle();
        main = controller.get();
        assertEquals(0, main.theme);
        assertFalse(main.tipBeforeTaxButton instanceof ClassyRadioButton);
        // The chooser is absent from the new activity because it dismissed itself before the
        // choice was handed on.
        assertNull(dialog(main, "ChooseThemeDialog"));
        assertEquals("100.00 9.75 9.75 109.75 15 15.00 124.75 1 1 124.75", fields(main));
        // The default of 1 would make an unwritten "theme" key fail this check.
        assertEquals(0, main.getSharedPreferences("sp", Context.MODE_PRIVATE).getInt("theme", 1));
    }

    @Test
    public void tourWalksThroughItsStepsAndRestoresTheControls() {
        Main main = start();
        // Menu item 2 starts the tour, which sets the fields to TYPE_NULL and disables the reset
        // item while it runs.
        clickMenu(main, 2);
        assertEquals(InputType.TYPE_NULL, main.billBeforeTaxField.getInputType());
        assertFalse(main.menu.findItem(0).isEnabled());
        String[] texts = {
                main.getString(R.string.tour0), main.getString(R.string.tour4),
                main.getString(R.string.tour7), main.getString(R.string.tour10), main.getString(R.string.tour13)
        };
        for (String text : texts) {
            // Each step appears only after time passes on the main looper, so 5 seconds are run
            // before looking for the next dialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            DialogFragment step = dialog(main, "TourDialog");
            AlertDialog alert = (AlertDialog) step.getDialog();
            assertEquals(text, shadowOf(alert).getMessage().toString());
            confirm(step);
        }
        // 50 × 9.25% = 4.625 shows as 4.63, and a 16.74% tip on 50 is 8.37. The per-person amount
        // is 63.00 × 2 / 5 = 25.20.
        assertEquals("50.00 9.25 4.63 54.63 16.74 8.37 63.00 5 2 25.20", fields(main));
        // The step counter ends at 13, matching the last message, tour13.
        assertEquals(13, main.tourStep);
        // After the last step, the decimal input type and the reset item come back.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                main.billBeforeTaxField.getInputType());
        assertTrue(main.menu.findItem(0).isEnabled());
    }

    @Test
    public void helpShowsTheHelpPage() {
        Main main = start();
        // Menu item 3 opens help as a plain Dialog rather than a fragment, so it is found through
        // ShadowDialog.
        clickMenu(main, 3);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HtmlDialog && help.isShowing());
        // The WebView is the first child of the dialog's content frame.
        WebView page = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTheAboutDialogAgain() {
        Main main = start();
        // Pressing close removes the fragment, which lets menu item 4 show a new one.
        confirm(dialog(main, "AboutDialog"));
        assertNull(dialog(main, "AboutDialog"));
        clickMenu(main, 4);
        assertTrue(dialog(main, "AboutDialog").getDialog().isShowing());
    }

    @Test
    public void moreByTheMakerOpensTheStorePage() {
        Main main = start();
        // Menu item 5 starts a view intent aimed at the store app's package and a developer page.
        clickMenu(main, 5);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.android.vending", intent.getPackage());
        assertTrue(intent.getDataString().endsWith("developer?id=ExampleDev"));
    }

    @Test
    public void recreationKeepsTheValuesAndTheTipChoice() {
        Main main = start();
        main.tipAfterTaxButton.performClick();
        enter(main, 0, "100");
        // recreate() goes through saving and restoring state, then the new Main is read from the
        // controller.
        controller.recreate();
        main = controller.get();
        // The after-tax tip 16.46 and the total 126.21 survive the recreation.
        assertEquals("100.00 9.75 9.75 109.75 15 16.46 126.21 1 1 126.21", fields(main));
        assertTrue(main.tipAfterTaxButton.isChecked());
        // The entered bill stays fixed after the recreation, so a new total solves the tip.
        enter(main, 6, "130");
        // The tip is 130 − 109.75 = 20.25, and since it is taken after tax, 20.25 / 109.75 gives
        // 18.45%.
        assertEquals("100.00 9.75 9.75 109.75 18.45 20.25 130.00 1 1 130.00", fields(main));
    }
}
