/* Stand-in for the CustomMultiChoiceDialog library: a multi-choice list dialog with an optional select-all row, built in code. */
package com.custom.Multi.Choice.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class CustomMultiChoiceDialog extends Dialog {

    public CustomMultiChoiceDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String[] items = new String[0];
        private boolean[] checked = new boolean[0];
        private boolean selectAll;
        private DialogInterface.OnMultiChoiceClickListener itemListener;
        private int positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMultiChoiceItems(String[] items, boolean[] checkedItems, boolean selectAll,
                DialogInterface.OnMultiChoiceClickListener listener) {
            this.items = items;
            this.checked = checkedItems != null ? checkedItems.clone() : new boolean[items.length];
            this.selectAll = selectAll;
            this.itemListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveText = textId;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = textId;
            negativeListener = listener;
            return this;
        }

        public boolean[] getCheckedItems() {
            return checked.clone();
        }

        private boolean allChecked() {
            for (boolean c : checked) {
                if (!c) {
                    return false;
                }
            }
            return true;
        }

        public CustomMultiChoiceDialog create() {
            final CustomMultiChoiceDialog dialog = new CustomMultiChoiceDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad / 2);
            if (title != null) {
                TextView tv = new TextView(context);
                tv.setText(title);
                tv.setTextSize(18);
                tv.setPadding(0, 0, 0, pad / 2);
                root.addView(tv);
            }
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

            final boolean[] updating = {false};
            final CheckBox all = selectAll ? new CheckBox(context) : null;
            final CheckBox[] boxes = new CheckBox[items.length];
            if (all != null) {
                all.setText(android.R.string.selectAll);
                all.setChecked(allChecked());
                all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        if (updating[0]) {
                            return;
                        }
                        updating[0] = true;
                        for (CheckBox box : boxes) {
                            box.setChecked(isChecked);
                        }
                        updating[0] = false;
                    }
                });
                list.addView(all);
            }
            for (int i = 0; i < items.length; i++) {
                final int which = i;
                boxes[i] = new CheckBox(context);
                boxes[i].setText(items[i]);
                boxes[i].setChecked(checked[i]);
                boxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        checked[which] = isChecked;
                        if (itemListener != null) {
                            itemListener.onClick(dialog, which, isChecked);
                        }
                        if (all != null && !updating[0]) {
                            updating[0] = true;
                            all.setChecked(allChecked());
                            updating[0] = false;
                        }
                    }
                });
                list.addView(boxes[i]);
            }

            LinearLayout buttons = new LinearLayout(context);
            if (negativeText != 0) {
                buttons.addView(button(negativeText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        dialog.dismiss();
                    }
                }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            if (positiveText != 0) {
                buttons.addView(button(positiveText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            root.addView(buttons);
            dialog.setContentView(root);
            return dialog;
        }

        private Button button(int textId, View.OnClickListener listener) {
            Button b = new Button(context);
            b.setText(textId);
            b.setOnClickListener(listener);
            return b;
        }
    }
}
