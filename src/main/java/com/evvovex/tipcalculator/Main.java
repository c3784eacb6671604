/*
 * Runs a tip calculator screen with ten linked numeric fields: bill before tax, tax percent, tax
 * amount, bill after tax, tip percent, tip amount, total, people, paying share and per-person
 * amount. The numbers live in three forms that share one index order: named doubles, the values
 * array and the previousValues snapshot. Each edit flows through commitField, which stores the
 * parsed number in values, calls loadValues, then recalculate for that index, then saveValues;
 * recalculate reads only the named doubles, so this order is required. The tax percent, tip
 * percent, tip mode default, theme and a first-launch flag are kept in the "sp" preferences, and
 * the ten values survive recreation through the instance state bundle. The options menu offers
 * reset, theme change, help, about and a guided tour, which advanceTour drives by timed steps and
 * confirm dialogs.
 */
package com.evvovex.tipcalculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.DecimalRounder;
import shared.lib.ui.AboutDialog;
import shared.lib.ui.ChooseThemeDialog;
import shared.lib.ui.HtmlDialog;
import shared.lib.ui.NumberFormatter;
import shared.lib.ui.TourDialog;

/**
 * One activity holds the views, the arithmetic and the persistence; the integer index 0..9 is the
 * key shared by editTexts, fieldIds, values, previousValues and the per-field listeners.
 */
public class Main extends android.app.Activity {

    /**
     * Selects the layout in onCreate: 0 is the classic layout and 1 the classy one, which also
     * gets a tiled background and an asset font; read from preferences with 1 as default and
     * rewritten by the theme dialog before recreate().
     */
    public int theme;

    // PREFERENCES
    public double savedTaxPercent = 9.75, savedTipPercent = 15;
    /**
     * tipBeforeTax is copied from defaultTipBeforeTax when the object is built, before onCreate
     * reads the preference, so it starts true; after that it follows the radio buttons and the
     * saved instance state, and every tip formula picks its base from it.
     */
    public boolean defaultTipBeforeTax = true, tipBeforeTax = defaultTipBeforeTax;

    // VIEWS
    public EditText billBeforeTaxField, taxPercentField, taxAmountField, billAfterTaxField,
            tipPercentField, tipAmountField, totalField, peopleField, peopleShareField, perPersonField;
    /**
     * Same order as fieldIds and values, so editTexts[i] always shows values[i].
     */
    public EditText[] editTexts;
    /**
     * Eleven labels, used only to apply the asset font when theme 1 is active.
     */
    public TextView[] labels;
    /**
     * The two buttons are kept in step by hand: each one's change listener sets the other to the
     * opposite state.
     */
    public RadioButton tipBeforeTaxButton, tipAfterTaxButton;
    public ScrollView scrollView;
    /**
     * Layout ids in field order, used in onCreate to chain arrow-key focus from each field to its
     * neighbours.
     */
    public final int[] fieldIds = new int[] {
            R.id.billBeforeTax, R.id.taxPercent, R.id.taxAmount, R.id.billAfterTax, R.id.tipPercent,
            R.id.tipAmount, R.id.total, R.id.people, R.id.peopleShare, R.id.perPerson
    };

    // INPUTS
    public double billBeforeTax, taxPercent, taxAmount, billAfterTax, tipPercent, tipAmount, total, people, peopleShare, perPerson;
    /**
     * Array mirror of the ten named doubles in field order; loadValues copies it into the named
     * fields and saveValues copies back, and only this array goes into the instance state bundle.
     */
    public double[] values = new double[10];

    // INPUT HISTORY
    public double[] previousValues = new double[10];

    // STATE
    public int focusedIndex = -1;
    /**
     * Time and x position of the last ACTION_DOWN per field; FieldTouchListener compares the
     * matching ACTION_UP against them to detect a quick horizontal swipe.
     */
    public long[] touchDownTimes = new long[10];
    public float[] touchDownX = new float[10];
    /**
     * When true, the next checked-change callback on either radio button is swallowed and the flag
     * is cleared instead of recalculating.
     */
    public boolean suppressCheckEvents = false;
    /**
     * -1 means no tour step has run; advanceTour pre-increments, so the first step is 0 and step
     * 13 shows the last dialog.
     */
    public int tourStep = -1;

    // TOUR
    public final void showTourDialog(String msg, boolean last) {
        // The last flag is passed through to the dialog; the listener is attached right after
        // show(), before the user can press confirm.
        TourDialog frag = new TourDialog(msg, last);
        frag.show(getFragmentManager(), "TourDialog");
        frag.onConfirmListener = new TourDialog.OnConfirmListener() {
            @Override
            public void onConfirmButtonClick() {
                // Before step 13 confirming just continues the tour; at step 13 the else path
                // undoes everything the Tour menu item locked.
                if (tourStep < 13) {
                    advanceTour();
                    return;
                }
                // textColors and inputType were captured from the bill field when the tour
                // started, so these lines restore the field's look and keyboard type.
                tipBeforeTaxButton.setClickable(true);
                tipAfterTaxButton.setClickable(true);
                scrollView.setEnabled(true);
                menu.setGroupEnabled(0, true);
                for (int i = 0; i < 10; i++)
                    editTexts[i].setInputType(inputType);
                billBeforeTaxField.setTextColor(textColors);
                totalField.setTextColor(textColors);
                peopleField.setTextColor(textColors);
                peopleShareField.setTextColor(textColors);
            }
        };
    }

    /**
     * Parses one field's text and feeds it into the calculation. Empty or non-numeric text returns
     * without touching any state. People (7) is raised to at least 1 and the text rewritten; share
     * (8) is clamped to between 1 and the current people count and its text always rewritten, e.g.
     * 4 people with share 6 becomes 4; any other field below 0.01, including negatives, becomes 0.
     * The value then goes into values, and loadValues, recalculate and saveValues run in that
     * order.
     */
    public final void commitField(int index) {
        String input = editTexts[index].getText().toString();
        if (input.length() == 0)
            return;
        double value;
        try {
            value = (input.compareTo("") == 0)? 0: Double.parseDouble(input);
        }
        catch (NumberFormatException e) {
            return;
        }
        if (index == 7) {
            if (value < 1) {
                value = 1;
                editTexts[index].setText(NumberFormatter.format(value));
            }
        }
        else if (index == 8) {
            // people is the named field from before this commit, i.e. the last committed head
            // count.
            if (value > people)
                value = people;
            else if (value < 1)
                value = 1;
            editTexts[index].setText(NumberFormatter.format(value));
        }
        else if (value < 0.01)
            value = 0;
        // Writing the array first and then running loadValues makes the new number visible to
        // recalculate through the named fields; saveValues then copies the derived results back so
        // the array stays the source for the bundle and the next commit.
        values[index] = value;
        loadValues();
        recalculate(index);
        saveValues();
    }

    /**
     * Derives the other fields from the one just edited, using the named doubles only, rounding
     * money results to two places with DecimalRounder.roundTo and rewriting the text of just the
     * fields it changed. It does not write values; the caller has to call saveValues afterwards.
     * Index 7 and 8 only refresh the per-person amount.
     */
    public final void recalculate(int index) {
        switch (index) {
            case 0:
                // Example: bill 50 at 10% tax gives tax 5.00 and after-tax 55; a 15% tip before
                // tax is 7.50, total 62.50, and with 2 people and share 1 the per-person amount is
                // 31.25.
                taxAmount = DecimalRounder.roundTo(billBeforeTax * (taxPercent/100), 2);
                billAfterTax = billBeforeTax + taxAmount;
                tipAmount = DecimalRounder.roundTo((tipBeforeTax)? billBeforeTax*tipPercent/100: billAfterTax*tipPercent/100, 2);
                total = billAfterTax + tipAmount;
                perPerson = DecimalRounder.roundTo(total / people * peopleShare, 2);
                // "%2.2f" always prints two decimals; the width 2 is only a minimum.
                taxAmountField.setText(String.format("%2.2f", taxAmount));
                billAfterTaxField.setText(String.format("%2.2f", billAfterTax));
                tipAmountField.setText(String.format("%2.2f", tipAmount));
                totalField.setText(String.format("%2.2f", total));
                perPersonField.setText(String.format("%2.2f", perPerson));
                break;
            case 1:
                // A changed tax percent is also stored as a float under "tax", so it becomes the
                // default that resetToDefaults and the next launch use.
                savedTaxPercent = taxPercent;
                SharedPreferences.Editor editor = getSharedPreferences("sp", MODE_PRIVATE).edit();
                editor.putFloat("tax", (float) taxPercent);
                editor.commit();
                taxAmount = DecimalRounder.roundTo(billBeforeTax * (taxPercent/100), 2);
                billAfterTax = billBeforeTax + taxAmount;
                // With the tip taken before tax the tip does not depend on the tax, so the
                // existing tip amount is kept.
                if (!tipBeforeTax)
                    tipAmount = DecimalRounder.roundTo(billAfterTax*tipPercent/100, 2);
                total = billAfterTax + tipAmount;
                perPerson = DecimalRounder.roundTo(total / people * peopleShare, 2);
                taxAmountField.setText(String.format("%2.2f", taxAmount));
                billAfterTaxField.setText(String.format("%2.2f", billAfterTax));
                tipAmountField.setText(String.format("%2.2f", tipAmount));
                totalField.setText(String.format("%2.2f", total));
                perPersonField.setText(String.format("%2.2f", perPerson));
                break;
            case 2:
                // A zero bill in the last snapshot means no bill has been committed, so the
                // entered tax amount back-solves the bill; otherwise the bill is kept and the tax
                // percent is derived. Example at 10%: tax 5 with no bill gives bill 50; with bill
                // 50, tax 4 gives 8%.
                if (previousValues[0] == 0) {
                    billBeforeTax = DecimalRounder.roundTo(taxAmount / (taxPercent/100), 2);
                    billAfterTax = billBeforeTax + taxAmount;
                    tipAmount = DecimalRounder.roundTo((tipBeforeTax)? billBeforeTax*tipPercent/100: billAfterTax*tipPercent/100, 2);
                    total = billAfterTax + tipAmount;
                    perPerson = DecimalRounder.roundTo(total / people * peopleShare, 2);
                    billBeforeTaxField.setText(String.format("%2.2f", billBeforeTax));
                    billAfterTaxField.setText(String.format("%2.2f", billAfterTax));
                    tipAmountField.setText(String.format("%2.2f", tipAmount));
                    totalField.setText(String.format("%2.2f", total));
                    perPersonField.setText(String.format("%2.2f", perPerson));
                }
                else {
                    taxPercent = DecimalRounder.roundTo((taxAmount / billBeforeTax) * 100, 2);
                    billAfterTax = billBeforeTax + taxAmount;
                    if (!tipBeforeTax)
                        tipAmount = DecimalRounder.roundTo(billAfterTax*tipPercent/100, 2);
                    total = billAfterTax + tipAmount;
                    perPerson = DecimalRounder.roundTo(total / people * peopleShare, 2);
                    taxPercentField.setText(String.format(NumberFormatter.format(taxPercent), taxAmount));
                    billAfterTaxField.setText(String.format("%2.2f", billAfterTax));
                    tipAmountField.setText(String.format("%2.2f", tipAmount));
                    totalField.setText(String.format("%2.2f", total));
                    perPersonField.setText(String.format("%2.2f", perPerson));
                }
                break;
            case 3:
                // Example: 55 after tax at 10% gives 55 / 1.10 = 50 before tax; when the tip is
                // after tax its base is the entered 55.
                billBeforeTax = DecimalRounder.roundTo(billAfterTax / ((taxPercent/100) + 1), 2);
                taxAmount = billBeforeTax * taxPercent / 100;
                tipAmount = DecimalRounder.roundTo((tipBeforeTax)? billBeforeTax*tipPercent/100: billAfterTax*tipPercent/100, 2);
                total = billAfterTax + tipAmount;
                perPerson = DecimalRounder.roundTo(total / people * peopleShare, 2);
                billBeforeTaxField.setText(String.format("%2.2f", billBeforeTax));
                taxAmountField.setText(String.format("%2.2f", taxAmount));
                tipAmountField.setText(String.format("%2.2f", tipAmount));
                totalField.setText(String.format("%2.2f", total));
                perPersonField.setText(String.format("%2.2f", perPerson));
                break;
            case 4:
                // Same persistence as the tax percent, under the "tip" key.
                savedTipPercent = tipPercent;
                editor = getSharedPreferences("sp", MODE_PRIVATE).edit();
                editor.putFloat("tip", (float) tipPercent);
                editor.commit();
                tipAmount = DecimalRounder.roundTo((tipBeforeTax)? billBeforeTax*tipPercent/100: billAfterTax*tipPercent/100, 2);
                total = billAfterTax + tipAmount;
                perPerson = DecimalRounder.roundTo(total / people * peopleShare, 2);
                tipAmountField.setText(String.format("%2.2f", tipAmount));
                totalField.setText(String.format("%2.2f", total));
                perPersonField.setText(String.format("%2.2f", perPerson));
                break;
            case 5:
                // With no committed bill the tip amount divided by the tip percent gives the tip's
                // base: the bill before tax in before-tax mode, else the bill after tax, from
                // which the pre-tax bill is then back-solved. Example: tip 7.50 at 15% gives a
                // base of 50.
                if (previousValues[0] == 0) {
                    if (tipBeforeTax) {
                        billBeforeTax = DecimalRounder.roundTo(tipAmount / (tipPercent/100), 2);
                        taxAmount = DecimalRounder.roundTo(billBeforeTax * taxPercent / 100, 2);
                        billAfterTax = billBeforeTax + taxAmount;
                    }
                    else {
                        billAfterTax = DecimalRounder.roundTo(tipAmount / (tipPercent/100), 2);
                        billBeforeTax = DecimalRounder.roundTo(billAfterTax / ((taxPercent/100) + 1), 2);
                        // Taking tax as the difference keeps bill before tax plus tax equal to the
                        // shown after-tax bill.
                        taxAmount = billAfterTax - billBeforeTax;
                    }
                    total = billAfterTax + tipAmount;
                    perPerson = DecimalRounder.roundTo(total / people * peopleShare, 2);
                    billBeforeTaxField.setText(String.format("%2.2f", billBeforeTax));
                    taxAmountField.setText(String.format("%2.2f", taxAmount));
                    billAfterTaxField.setText(String.format("%2.2f", billAfterTax));
                    totalField.setText(String.format("%2.2f", total));
                    perPersonField.setText(String.format("%2.2f", perPerson));
                }
                else {
                    // With a known bill the tip percent follows from the amount, e.g. a 9.00 tip
                    // on a 50 before-tax base gives 18%.
                    tipPercent = DecimalRounder.roundTo(tipAmount / ((tipBeforeTax) ? billBeforeTax : billAfterTax) * 100, 2);
                    total = billAfterTax + tipAmount;
                    perPerson = DecimalRounder.roundTo(total / people * peopleShare, 2);
                    tipPercentField.setText(NumberFormatter.format(tipPercent));
                    totalField.setText(String.format("%2.2f", total));
                    perPersonField.setText(String.format("%2.2f", perPerson));
                }
                break;
            case 6:
                if (previousValues[0] == 0) {
                    if (tipBeforeTax) {
                        // In before-tax mode total = bill × (1 + tax% + tip%), so dividing by that
                        // sum recovers the bill: 62.50 / 1.25 = 50 at 10% tax and 15% tip;
                        // after-tax mode divides by (1 + tip%) first and then by (1 + tax%).
                        billBeforeTax = DecimalRounder.roundTo(total / ((taxPercent / 100) + ((tipPercent / 100) + 1)), 2);
                        billAfterTax = DecimalRounder.roundTo(billBeforeTax * ((taxPercent / 100) + 1), 2);
                    }
                    else {
                        billAfterTax = DecimalRounder.roundTo(total / ((tipPercent / 100) + 1), 2);
                        billBeforeTax = DecimalRounder.roundTo(billAfterTax / ((taxPercent / 100) + 1), 2);
                    }
                    // Tip and tax are taken as differences so the displayed parts add up exactly
                    // to the entered total.
                    tipAmount = total - billAfterTax;
                    taxAmount = billAfterTax - billBeforeTax;
                    perPerson = DecimalRounder.roundTo(total / people * peopleShare, 2);
                    billBeforeTaxField.setText(String.format("%2.2f", billBeforeTax));
                    taxAmountField.setText(String.format("%2.2f", taxAmount));
                    billAfterTaxField.setText(String.format("%2.2f", billAfterTax));
                    tipAmountField.setText(String.format("%2.2f", tipAmount));
                    perPersonField.setText(String.format("%2.2f", perPerson));
                }
                else {
                    // With a known bill the whole change lands on the tip: after-tax 55 and a new
                    // total of 63 give a tip of 8, which is 16% of a 50 before-tax base.
                    tipAmount = total - billAfterTax;
                    tipPercent = DecimalRounder.roundTo(tipAmount / ((tipBeforeTax) ? billBeforeTax : billAfterTax) * 100, 2);
                    perPerson = DecimalRounder.roundTo(total / people * peopleShare, 2);
                    tipPercentField.setText(NumberFormatter.format(tipPercent));
                    tipAmountField.setText(String.format("%2.2f", tipAmount));
                    perPersonField.setText(String.format("%2.2f", perPerson));
                }
                break;
            case 7:
                // People and share only affect the split, e.g. total 62.50 with 5 people and share
                // 2 gives 62.50 / 5 × 2 = 25.00.
                perPerson = DecimalRounder.roundTo(total / people * peopleShare, 2);
                perPersonField.setText(String.format("%2.2f", perPerson));
                break;
            case 8:
                perPerson = DecimalRounder.roundTo(total / people * peopleShare, 2);
                perPersonField.setText(String.format("%2.2f", perPerson));
                break;
            case 9:
                if (previousValues[0] == 0) {
                    // The total is scaled back up from the per-person amount, e.g. 25 with share 2
                    // and 5 people gives 62.5, and then the same back-solve as an edited total
                    // follows.
                    total = perPerson / peopleShare * people;
                    if (tipBeforeTax) {
                        billBeforeTax = DecimalRounder.roundTo(total / ((taxPercent / 100) + ((tipPercent / 100) + 1)), 2);
                        taxAmount = DecimalRounder.roundTo(billBeforeTax * taxPercent / 100, 2);
                        billAfterTax = billBeforeTax + taxAmount;
                        tipAmount = DecimalRounder.roundTo(billBeforeTax * tipPercent / 100, 2);
                    } else {
                        billAfterTax = DecimalRounder.roundTo(total / ((tipPercent / 100) + 1), 2);
                        tipAmount = total - billAfterTax;
                        billBeforeTax = DecimalRounder.roundTo(billAfterTax / ((taxPercent / 100) + 1), 2);
                        taxAmount = billAfterTax - billBeforeTax;
                    }
                    billBeforeTaxField.setText(String.format("%2.2f", billBeforeTax));
                    taxAmountField.setText(String.format("%2.2f", taxAmount));
                    billAfterTaxField.setText(String.format("%2.2f", billAfterTax));
                    tipAmountField.setText(String.format("%2.2f", tipAmount));
                    totalField.setText(String.format("%2.2f", total));
                }
                else {
                    // With a known bill the rebuilt total is rounded here and the tip again
                    // absorbs the whole difference from the after-tax bill.
                    total = DecimalRounder.roundTo(perPerson / peopleShare * people, 2);
                    tipAmount = total - billAfterTax;
                    tipPercent = DecimalRounder.roundTo(tipAmount / ((tipBeforeTax) ? billBeforeTax : billAfterTax) * 100, 2);
                    tipPercentField.setText(NumberFormatter.format(tipPercent));
                    tipAmountField.setText(String.format("%2.2f", tipAmount));
                    totalField.setText(String.format("%2.2f", total));
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are read before setContentView because the theme decides which layout is
        // inflated, and every findViewById below depends on it.
        super.onCreate(savedInstanceState);

        SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
        // The percents are stored as floats and widen back to double here; the fields' current
        // values serve as defaults when nothing is stored.
        savedTaxPercent = sp.getFloat("tax", (float) savedTaxPercent);
        savedTipPercent = sp.getFloat("tip", (float) savedTipPercent);
        defaultTipBeforeTax = sp.getBoolean("tipBeforeTax", true);
        theme = sp.getInt("theme", 1);
        switch (theme) {
            case 0:
                setContentView(R.layout.main_classic);
                break;
            case 1:
                setContentView(R.layout.main_classy);
                break;
        }

        // The about dialog shows only on a fresh start, not after rotation or recreate, and only
        // once in total because the flag is written straight away.
        if (savedInstanceState == null && sp.getBoolean("firstLaunch", true)) {
            new AboutDialog().show(getFragmentManager(), "AboutDialog");
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("firstLaunch", false);
            editor.commit();
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        scrollView = (ScrollView)findViewById(R.id.scrollView);
        billBeforeTaxField = (EditText)findViewById(R.id.billBeforeTax);
        taxPercentField = (EditText)findViewById(R.id.taxPercent);
        taxAmountField = (EditText)findViewById(R.id.taxAmount);
        billAfterTaxField = (EditText)findViewById(R.id.billAfterTax);
        tipPercentField = (EditText)findViewById(R.id.tipPercent);
        tipAmountField = (EditText)findViewById(R.id.tipAmount);
        totalField = (EditText)findViewById(R.id.total);
        peopleField = (EditText)findViewById(R.id.people);
        peopleShareField = (EditText)findViewById(R.id.peopleShare);
        perPersonField = (EditText)findViewById(R.id.perPerson);
        editTexts = new EditText[] {
                billBeforeTaxField, taxPercentField, taxAmountField, billAfterTaxField,
                tipPercentField, tipAmountField, totalField, peopleField, peopleShareField, perPersonField
        };
        // Each field gets its own key, long-click, touch and focus listener, each carrying the
        // field's index.
        for (int i = 0; i < 10; i++) {
            editTexts[i].setOnKeyListener(new FieldKeyListener(i));
            editTexts[i].setOnLongClickListener(new FieldLongClickListener(i));
            editTexts[i].setOnTouchListener(new FieldTouchListener(i));
            touchDownTimes[i] = 0;
            editTexts[i].setOnFocusChangeListener(new FieldFocusListener(i));
        }
        labels = new TextView[] {
                (TextView)findViewById(R.id.billBeforeTaxLabel),
                (TextView)findViewById(R.id.taxLabel),
                (TextView)findViewById(R.id.taxPercentLabel),
                (TextView)findViewById(R.id.billAfterTaxLabel),
                (TextView)findViewById(R.id.tipLabel),
                (TextView)findViewById(R.id.tipPercentLabel),
                (TextView)findViewById(R.id.tipBeforeTaxLabel),
                (TextView)findViewById(R.id.totalLabel),
                (TextView)findViewById(R.id.peopleLabel),
                (TextView)findViewById(R.id.perPerson1Label),
                (TextView)findViewById(R.id.perPerson2Label),
        };

        // Down and right move to the next field and up and left to the previous one; the last and
        // first fields point at themselves, so arrow focus stops at both ends of the list.
        for (int i = 0; i < 9; i++) {
            editTexts[i].setNextFocusDownId(fieldIds[i+1]);
            editTexts[i].setNextFocusRightId(fieldIds[i+1]);
        }
        editTexts[9].setNextFocusDownId(fieldIds[9]);
        editTexts[9].setNextFocusRightId(fieldIds[9]);
        editTexts[0].setNextFocusLeftId(fieldIds[0]);
        editTexts[0].setNextFocusUpId(fieldIds[0]);
        for (int i = 1; i < 10; i++) {
            editTexts[i].setNextFocusLeftId(fieldIds[i-1]);
            editTexts[i].setNextFocusUpId(fieldIds[i-1]);
        }

        // The theme 1 layout declares these buttons with the ClassyRadioButton type.
        if (theme == 1) {
            tipBeforeTaxButton = (ClassyRadioButton) findViewById(R.id.tipBeforeTax);
            tipAfterTaxButton = (ClassyRadioButton) findViewById(R.id.tipAfterTax);
        }
        else if (theme == 0) {
            tipBeforeTaxButton = (RadioButton) findViewById(R.id.tipBeforeTax);
            tipAfterTaxButton = (RadioButton) findViewById(R.id.tipAfterTax);
        }

        if (theme == 1) {
            // MIRROR tiling repeats the background in both directions; the same asset font is
            // applied to all ten fields, the eleven labels and both radio buttons.
            BitmapDrawable bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.background_classy);
            bitmapDrawable.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            scrollView.setBackgroundDrawable(bitmapDrawable);
            Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/LHANDW.TTF");
            for (int i = 0; i < 10; i++)
                editTexts[i].setTypeface(typeface);
            for (int i = 0; i < 11; i++)
                labels[i].setTypeface(typeface);
            tipBeforeTaxButton.setTypeface(typeface);
            tipAfterTaxButton.setTypeface(typeface);
        }

        // Fills every field with defaults before any restore; it has to come after the radio
        // buttons are found, because refreshFields checks them.
        resetToDefaults();

        // After rotation or recreate the bundled values replace the defaults; the snapshot is
        // retaken so restored numbers count as committed, and the mode is restored before
        // refreshFields sets the buttons.
        if (savedInstanceState != null) {
            for (int i = 0; i < 10; i++)
                values[i] = savedInstanceState.getDouble("value" + i, values[i]);
            loadValues();
            savePreviousValues();
            tipBeforeTax = savedInstanceState.getBoolean("tipBeforeTax", defaultTipBeforeTax);
            refreshFields();
        }

        // These listeners are registered after refreshFields, so the setChecked calls made during
        // onCreate do not recalculate anything.
        tipBeforeTaxButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressCheckEvents) {
                    tipBeforeTax = tipBeforeTaxButton.isChecked();
                    // Checking the partner fires its listener once, which sets this button to the
                    // state it already has; CompoundButton only notifies on a real change, so the
                    // exchange stops there.
                    tipAfterTaxButton.setChecked(!tipBeforeTax);
                    if (tipBeforeTax) {
                        // Example with bill 50, 10% tax and 15% tip: before tax the total is 50 ×
                        // 1.25 = 62.50, after tax 50 × 1.10 × 1.15 = 63.25. These results are not
                        // rounded with DecimalRounder; only the display has two decimals.
                        total = billBeforeTax * ((tipPercent / 100) + ((taxPercent / 100) + 1));
                    } else {
                        total = billBeforeTax * ((taxPercent / 100) + 1) * ((tipPercent / 100) + 1);
                    }
                    tipAmount = total - billAfterTax;
                    perPerson = total / people * peopleShare;
                    tipAmountField.setText(String.format("%2.2f", tipAmount));
                    totalField.setText(String.format("%2.2f", total));
                    perPersonField.setText(String.format("%2.2f", perPerson));
                    saveValues();
                } else
                    suppressCheckEvents = false;
            }
        });
        tipAfterTaxButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressCheckEvents) {
                    tipBeforeTax = !tipAfterTaxButton.isChecked();
                    tipBeforeTaxButton.setChecked(tipBeforeTax);
                    if (tipBeforeTax) {
                        total = billBeforeTax * ((tipPercent / 100) + ((taxPercent / 100) + 1));
                    } else {
                        total = billBeforeTax * ((taxPercent / 100) + 1) * ((tipPercent / 100) + 1);
                    }
                    tipAmount = total - billAfterTax;
                    perPerson = total / people * peopleShare;
                    tipAmountField.setText(String.format("%2.2f", tipAmount));
                    totalField.setText(String.format("%2.2f", total));
                    perPersonField.setText(String.format("%2.2f", perPerson));
                    saveValues();
                } else
                    suppressCheckEvents = false;
            }
        });
    }

    /**
     * The menu is kept so the tour can disable group 0, which holds every item; textColors and
     * inputType hold the bill field's state from before the tour.
     */
    public android.view.Menu menu;
    public android.content.res.ColorStateList textColors;
    public int inputType;
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        android.view.MenuItem resetItem = menu.add(0, 0, 0, "Reset");
        android.view.MenuItem changeThemeItem = menu.add(0, 1, 1, "Change theme");
        android.view.MenuItem tourItem = menu.add(0, 2, 2, "Tour");
        android.view.MenuItem helpItem = menu.add(0, 3, 3, "Help");
        android.view.MenuItem aboutItem = menu.add(0, 4, 4, "About");
        android.view.MenuItem moreItem = menu.add(0, 5, 5, "More by ExampleDev");
        resetItem.setIcon(R.drawable.ic_action_reset);
        resetItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
        resetItem.setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(android.view.MenuItem item) {
                resetToDefaults();
                return true;
            }
        });
        tourItem.setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(android.view.MenuItem item) {
                // Captured before the tour changes colours and input types, so the final confirm
                // can restore them.
                textColors = billBeforeTaxField.getTextColors();
                inputType = billBeforeTaxField.getInputType();
                scrollView.setEnabled(false);
                Main.this.menu.setGroupEnabled(0, false);
                for (int i = 0; i < 10; i++)
                    editTexts[i].setInputType(InputType.TYPE_NULL);
                tipBeforeTaxButton.setClickable(false);
                tipAfterTaxButton.setClickable(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
                // The tour starts from cleared amounts with fixed 9.25% tax and 15% tip set
                // straight on the fields and named values, bypassing commitField, so these
                // percents are not written to preferences; saveValues then mirrors them into the
                // array.
                resetToDefaults();
                taxPercentField.setText("9.25");
                taxPercent = 9.25;
                tipPercentField.setText("15");
                tipPercent = 15;
                tipBeforeTaxButton.setChecked(true);
                tipBeforeTax = true;
                saveValues();
                // advanceTour pre-increments, so -1 makes the first call run step 0.
                tourStep = -1;
                advanceTour();
                return true;
            }
        });
        helpItem.setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                HtmlDialog dialog = new HtmlDialog(Main.this, "help.html");
                dialog.show();
                return true;
            }
        });
        changeThemeItem.setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(android.view.MenuItem item) {
                ChooseThemeDialog chooseThemeDialog = new ChooseThemeDialog(theme);
                chooseThemeDialog.onSelectionChangedListener = new ChooseThemeDialog.OnSelectionChangedListener() {
                    @Override
                    public void onSelectionChanged(RadioButton button) {
                        // The chosen button's tag holds the theme number; after it is stored,
                        // recreate() rebuilds the activity, onCreate inflates the new layout and
                        // the numbers come back through onSaveInstanceState.
                        theme = Integer.parseInt(button.getTag().toString());
                        SharedPreferences.Editor editor = getSharedPreferences("sp", MODE_PRIVATE).edit();
                        editor.putInt("theme", theme);
                        editor.commit();
                        recreate();
                    }
                };
                chooseThemeDialog.show(getFragmentManager(), "ChooseThemeDialog");
                return true;
            }
        });
        aboutItem.setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(android.view.MenuItem item) {
                new AboutDialog().show(getFragmentManager(), "AboutDialog");
                return true;
            }
        });
        moreItem.setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(android.view.MenuItem item) {
                // Opens the developer page of the app store; setPackage sends the intent only to
                // the store app's package.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev"));
                goToMarket.setPackage("com.android.vending");
                startActivity(goToMarket);
                return true;
            }
        });
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (int i = 0; i < 10; i++)
            outState.putDouble("value" + i, values[i]);
        outState.putBoolean("tipBeforeTax", tipBeforeTax);
    }

    /**
     * Copies the array into the named doubles that recalculate and the radio listeners read.
     */
    public final void loadValues() {
        billBeforeTax = values[0];
        taxPercent = values[1];
        taxAmount = values[2];
        billAfterTax = values[3];
        tipPercent = values[4];
        tipAmount = values[5];
        total = values[6];
        people = values[7];
        peopleShare = values[8];
        perPerson = values[9];
    }

    /**
     * Copies the named doubles back into the array in field order, the inverse of loadValues.
     */
    public final void saveValues() {
        values[0] = billBeforeTax;
        values[1] = taxPercent;
        values[2] = taxAmount;
        values[3] = billAfterTax;
        values[4] = tipPercent;
        values[5] = tipAmount;
        values[6] = total;
        values[7] = people;
        values[8] = peopleShare;
        values[9] = perPerson;
    }

    /**
     * On focus loss re-commits a field whose value differs from the last snapshot, then reformats
     * its text: percents and counts with NumberFormatter, money with two decimals. A negative tip
     * percent can come from a total below the after-tax bill (after-tax 55 and total 50 give tip
     * -5, i.e. -10%); it is set to 0 and the tip percent field is committed again, which brings
     * the tip back to 0 and the total to 55. Otherwise the snapshot is retaken.
     */
    public class FieldFocusListener implements View.OnFocusChangeListener {

        public int index;

        public FieldFocusListener(int index) {
            this.index = index;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                // Keystrokes already commit through FieldKeyListener, so an unchanged value here
                // means nothing new needs recalculating.
                if (previousValues[index] == values[index])
                    return;
                commitField(index);
                if (index == 1 || index == 4 || index == 7 || index == 8) {
                    editTexts[index].setText(NumberFormatter.format(values[index]));
                } else
                    editTexts[index].setText(String.format("%2.2f", values[index]));
                int recommitIndex = -1;
                if (tipPercent < 0) {
                    tipPercent = 0;
                    values[4] = tipPercent;
                    tipPercentField.setText(NumberFormatter.format(tipPercent));
                    recommitIndex = 4;
                }
                if (recommitIndex >= 0)
                    commitField(recommitIndex);
                else
                    savePreviousValues();
            }
        }
    }

    /**
     * Clears a field's text on a swipe of more than 50 pixels sideways that ends within 1000 ms of
     * the press. Clearing changes only the text; values keeps the old number, because an empty
     * field is ignored by commitField.
     */
    public class FieldTouchListener implements View.OnTouchListener {

        public int index;

        public FieldTouchListener(int index) {
            this.index = index;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (Math.abs(motionEvent.getX() - touchDownX[index]) > 50 && (motionEvent.getEventTime() - touchDownTimes[index]) < 1000)
                        editTexts[index].setText("");
                    break;
                case MotionEvent.ACTION_DOWN:
                    touchDownX[index] = motionEvent.getX();
                    touchDownTimes[index] = motionEvent.getEventTime();
            }
            // The event is handed to the EditText explicitly and true is returned, so the field's
            // own touch handling runs exactly once.
            editTexts[index].onTouchEvent(motionEvent);
            return true;
        }
    }

    /**
     * Records the field as focused and commits on every key event that is not ACTION_DOWN, so each
     * key release recalculates. Returning false lets the EditText still handle the key itself.
     */
    public class FieldKeyListener implements View.OnKeyListener {

        public int index;

        public FieldKeyListener(int index) {
            this.index = index;
        }

        @Override
        public boolean onKey(View view, int keyCode, android.view.KeyEvent keyEvent) {
            focusedIndex = index;
            if (keyEvent.getAction() == android.view.KeyEvent.ACTION_DOWN)
                return false;
            commitField(index);
            return false;
        }
    }

    /**
     * A long press rounds a field up to the next whole number and recalculates, e.g. 47.20 becomes
     * 48.00 and a 9.25% tax becomes 10%. A different field that had key focus is first committed
     * through its own focus listener. People and share are ignored but the press still counts as
     * handled; empty text counts as 0 and non-numeric text leaves the press unhandled. The
     * snapshot is not retaken here.
     */
    public class FieldLongClickListener implements View.OnLongClickListener {

        public int index;

        public FieldLongClickListener(int index) {
            this.index = index;
        }

        @Override
        public boolean onLongClick(View view) {
            if (focusedIndex != -1 && index != focusedIndex)
                editTexts[focusedIndex].getOnFocusChangeListener().onFocusChange(editTexts[focusedIndex], false);
            if (index == 7 || index == 8)
                return true;
            double input;
            String str = editTexts[index].getText().toString();
            try {
                input = (str.compareTo("") == 0)? 0: Double.parseDouble(str);
            }
            catch (NumberFormatException e) {
                return false;
            }
            values[index] = Math.ceil(input);
            loadValues();
            recalculate(index);
            if (index == 1 || index == 4 || index == 7 || index == 8) {
                editTexts[index].setText(NumberFormatter.format(values[index]));
            } else
                editTexts[index].setText(String.format("%2.2f", values[index]));
            saveValues();
            return true;
        }
    }

    /**
     * Runs one tour step and schedules the next. Each demonstrated field is turned red, cleared,
     * filled and committed on its own 1500 ms step, then its colour is restored and a dialog
     * explains it. Dialog steps return and wait for the confirm button, while other steps post the
     * next call through a Handler on the current thread.
     */
    public final void advanceTour() {
        switch (++tourStep) {
            case 0:
                showTourDialog(getString(R.string.tour0), false);
                return;
            case 1:
                billBeforeTaxField.setTextColor(Color.RED);
                break;
            case 2:
                billBeforeTaxField.setText("");
                break;
            case 3:
                billBeforeTaxField.setText("50.00");
                commitField(0);
                // Retaking the snapshot after the bill is committed makes the later total edit at
                // step 6 take the known-bill branch, where the tip is derived rather than the bill
                // back-solved.
                savePreviousValues();
                break;
            case 4:
                billBeforeTaxField.setTextColor(textColors);
                showTourDialog(getString(R.string.tour4), false);
                return;
            case 5:
                totalField.setTextColor(Color.RED);
                break;
            case 6:
                totalField.setText("63.00");
                commitField(6);
                savePreviousValues();
                break;
            case 7:
                totalField.setTextColor(textColors);
                showTourDialog(getString(R.string.tour7), false);
                return;
            case 8:
                peopleField.setTextColor(Color.RED);
                break;
            case 9:
                peopleField.setText("5");
                commitField(7);
                savePreviousValues();
                break;
            case 10:
                peopleField.setTextColor(textColors);
                showTourDialog(getString(R.string.tour10), false);
                return;
            case 11:
                peopleShareField.setTextColor(Color.RED);
                break;
            case 12:
                peopleShareField.setText("2");
                commitField(8);
                savePreviousValues();
                break;
            case 13:
                peopleShareField.setTextColor(textColors);
                showTourDialog(getString(R.string.tour13), true);
                return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                advanceTour();
            }
        }, 1500);
    }

    /**
     * Zeros every amount, restores the saved tax and tip percents and sets people and share to 1.
     * Copying into both the array and the snapshot leaves a zero bill as committed, so the next
     * tax, tip or total entry back-solves the bill. The tip mode is left unchanged.
     */
    public final void resetToDefaults() {
        billBeforeTax = 0;
        taxPercent = savedTaxPercent;
        taxAmount = 0;
        billAfterTax = 0;
        tipPercent = savedTipPercent;
        tipAmount = 0;
        total = 0;
        people = 1;
        peopleShare = 1;
        perPerson = 0;
        saveValues();
        savePreviousValues();
        refreshFields();
    }

    /**
     * The snapshot is what FieldFocusListener compares against, and its bill entry selects the
     * back-solve branches in recalculate.
     */
    public final void savePreviousValues() {
        for (int i = 0; i < 10; i++)
            previousValues[i] = values[i];
    }

    /**
     * Redraws all ten fields from the array, with NumberFormatter for the percent and count fields
     * (1, 4, 7, 8) and two decimals for the money fields, and sets both radio buttons to match
     * tipBeforeTax.
     */
    public final void refreshFields() {
        for (int i = 0; i < 10; i++) {
            if (i == 1 || i == 4 || i == 7 || i == 8)
                editTexts[i].setText(NumberFormatter.format(values[i]));
            else
                editTexts[i].setText(String.format("%2.2f", values[i]));
        }
        if (tipBeforeTax) {
            tipBeforeTaxButton.setChecked(true);
            tipAfterTaxButton.setChecked(false);
        }
        else {
            tipBeforeTaxButton.setChecked(false);
            tipAfterTaxButton.setChecked(true);
        }
    }
}
