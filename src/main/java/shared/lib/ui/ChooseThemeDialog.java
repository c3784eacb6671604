/*
 * Builds a theme chooser as an alert dialog whose only view is a radio group made in code. The
 * caller passes the current theme number to the constructor and must set
 * onSelectionChangedListener before a choice is made. The group's change handler then dismisses
 * the dialog and passes the chosen button to that listener. The theme number can be read back from
 * the button's string tag.
 */
package shared.lib.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Lists the themes as radio buttons tagged with their numbers, the current one checked. Choosing
 * one closes the dialog and hands the button to onSelectionChangedListener.
 */
public class ChooseThemeDialog extends DialogFragment {

    /**
     * Called with the radio button of the theme that was chosen.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(RadioButton button);
    }

    public OnSelectionChangedListener onSelectionChangedListener;
    /**
     * Index into the names array of the button that starts checked; a value outside 0 to 1 leaves
     * every button unchecked.
     */
    public int theme;

    /**
     * Constructor
     *
     * @param theme the number of the current theme
     */
    public ChooseThemeDialog(int theme) {
        this.theme = theme;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RadioGroup group = new RadioGroup(getActivity());
        int[] names = new int[] { R.string.theme_classic, R.string.theme_classy };
        for (int i = 0; i < names.length; i++) {
            RadioButton button = new RadioButton(getActivity());
            button.setText(names[i]);
            // The index is stored as a String tag, the form findViewWithTag looks up, so button i
            // carries tag "i".
            button.setTag(String.valueOf(i));
            group.addView(button);
            // The button is checked only after it has joined the group, so the group tracks it.
            // The change listener is set after the loop, so this first check never counts as a
            // choice.
            button.setChecked(i == theme);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Dismissed first, so that a listener which recreates the activity does not bring
                // the dialog back.
                dismiss();
                // checkedId is the id the group gave the button when it was added, so findViewById
                // finds it inside the group. The listener is called without a null check, so it
                // must already be set.
                onSelectionChangedListener.onSelectionChanged((RadioButton) group.findViewById(checkedId));
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_theme)
                .setView(group)
                .create();
    }
}
