package com.lee.wheel.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

import net.renvonia.common.R;

/**
 * Bottom-anchored dialog that shows `datas` on a WheelPicker. Confirm writes the chosen string
 * into `textView` and then notifies the listeners.
 */
public class BottomWheelDialog extends Dialog {
    private TextView tvCancel, tvConfirm,tvName;
    private WheelPicker wheelPicker;
    private Activity context;
    private TextView textView = null;
    private List<String> datas = new ArrayList<>();
    private Boolean needRequest = false;
    String TAG=BottomWheelDialog.class.getSimpleName();

    private int position = 0;
    private String mStrName;

    public BottomWheelDialog(Context context, List<String> datas, int position,TextView textView) {
        super(context, R.style.MyDialog);
        // The context is cast to Activity, so passing any other Context throws ClassCastException
        // here.
        this.context = (Activity) context;
        this.textView = textView;
        // The caller's list is kept by reference, so later changes to it affect the lookup on
        // confirm.
        this.datas = datas;
        this.position = position;
    }

    /**
     * `position` stays 0, so the wheel opens on the first item, and `needRequest` stays false.
     */
    public BottomWheelDialog(Context context, List<String> datas, TextView textView){
        super(context, R.style.MyDialog);
        this.context = (Activity) context;
        this.textView = textView;
        this.datas = datas;
    }

    /**
     * Only this constructor sets the title text and can enable `requestListener`. A null
     * `needRequest` would throw when unboxed on confirm.
     */
    public BottomWheelDialog(Context context, List<String> datas, TextView textView,Boolean needRequest,String strName){
        super(context, R.style.MyDialog);
        this.context = (Activity) context;
        this.textView = textView;
        this.datas = datas;
        this.needRequest = needRequest;
        this.mStrName = strName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottomwheel);
        // Outside taps do not close the dialog; only the buttons or the back key do.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animstyle);

        initView();
    }

    private void initView() {
        tvCancel = findViewById(R.id.tv_dbCancel);
        tvConfirm = findViewById(R.id.tv_dbConfirm);
        tvName = findViewById(R.id.tv_dbName);
        wheelPicker = findViewById(R.id.wheelPicker);
        wheelPicker.setData(datas);  //设置数据源
        wheelPicker.setItemTextSize(46);  //设置字体大小
        wheelPicker.setSelectedItemTextColor(context.getResources().getColor(R.color.c4c4c4));
        wheelPicker.setItemTextColor(context.getResources().getColor(R.color.c4c4c4));
        wheelPicker.setItemSpace(60);  //设置条目间距
        wheelPicker.setVisibleItemCount(3); //设置显示条目个数
        wheelPicker.setSelectedItemPosition(position);//当前默认选中位置
        wheelPicker.setCyclic(false); //是否设置循环

        wheelPicker.setCurved(true);  //是否弯曲显示

        wheelPicker.setIndicator(true);  //有没有指示器
        wheelPicker.setIndicatorColor(context.getResources().getColor(R.color.white));

        tvName.setText(mStrName);//设置标题

        //确定按钮
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty `datas` makes this get() throw, because there is no item to select.
                int position = wheelPicker.getCurrentItemPosition();
                String data = datas.get(position);
                if(textView != null){
                    textView.setText(data);
                }
                // The dialog is dismissed before the callbacks run, so listeners always see it
                // already closed.
                dismiss();
                if(needRequest){
                    if (requestListener != null){
                        requestListener.doRequest(data);
                    }
                }
                if (checkedListener != null){
                    checkedListener.Checked(position);
                }

            }
        });

        //关闭弹窗
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Only the upper bound is checked. Before onCreate, `wheelPicker` is null and the call is
     * ignored.
     */
    public void setSelectedItem(int position){
        if(wheelPicker != null){
            if(position <= (datas.size() - 1)){
                wheelPicker.setSelectedItemPosition(position);
            }
        }
    }

    RequestListener requestListener;

    public void setRequestListener(RequestListener requestListener){
        this.requestListener = requestListener;
    }

    public interface RequestListener{
        void doRequest(String data);
    }

    CheckedListener checkedListener;

    public void setCheckedListener(CheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    public interface CheckedListener{
        void Checked(int position);
    }


    /**
     * `wheelPicker` exists only after onCreate, so calling this before the dialog is created
     * throws NullPointerException.
     */
    public void setOnItemSelectedListener(WheelPicker.OnItemSelectedListener listener) {
        wheelPicker.setOnItemSelectedListener(listener);
    }
}
