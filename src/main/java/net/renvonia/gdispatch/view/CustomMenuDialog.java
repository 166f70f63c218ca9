/*
 * Centered, translucent dialog that lists icon and text menu rows and reports the tapped row to an
 * OnListener. The constructor sizes the list box to three quarters of the given width and to the
 * summed measured height of all rows. It then sets the window to the full given size. A tap closes
 * the dialog before the listener is called with the row position and the row count.
 */
package net.renvonia.gdispatch.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import net.renvonia.adapter.CustomMenuAdapter;
import net.renvonia.gdispatch.R;

public class CustomMenuDialog extends Dialog implements AdapterView.OnItemClickListener {
    public interface OnListener {
        public void onItemClick(int row, int size);
    }

    private OnListener onClickListener;
    private CustomMenuAdapter mAdapter;

    public CustomMenuDialog(Context context, int width, int height, int[] icon, String[] lyText) {
        super(context);
        getContext().setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.setContentView(R.layout.custom_menu);
        LinearLayout lyCustomMenuLayout = (LinearLayout) findViewById(R.id.lyCustomMenu_context_layout);

        mAdapter = new CustomMenuAdapter(context, icon, lyText);

        ListView listView = (ListView) findViewById(R.id.lyCustomMenu_context_listview);
        listView.setAdapter(mAdapter);

        // Each row is inflated and measured with no size limit, and 5 px is added per row; for
        // example, three rows of 40 px give a box 135 px high.
        int nowheight = 0;
        for (int i = 0, len = mAdapter.getCount(); i < len; i++) {
            View temp = mAdapter.getView(i, null, listView);
            temp.measure(0, 0);
            // 获得子项的高度
            nowheight += temp.getMeasuredHeight()+5;
        }

        lyCustomMenuLayout.setLayoutParams(new LinearLayout.LayoutParams(
                width * 3 / 4, nowheight));
        listView.setOnItemClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(width, height);
    }

    private void superDismiss() {
        super.dismiss();
    }


    @Override
    public void dismiss() {
        // This guard makes dismissing an already closed dialog do nothing.
        if (isShowing()) {
            superDismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The dialog closes before the listener is notified; with no listener set, a tap only
        // closes it.
        superDismiss();
        if (null != onClickListener) {
            onClickListener.onItemClick(position, mAdapter.getCount());
        }
    }

    public void setOnClickListener(OnListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void show() {
        super.show();
    }
}
