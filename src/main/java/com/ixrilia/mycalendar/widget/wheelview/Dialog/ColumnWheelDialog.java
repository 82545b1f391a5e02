/*
 * Builds a dialog with a title bar and up to five wheels laid out side by side, with a mask over
 * them that marks the centre row. setItems fills the columns and hides any column whose array is
 * null; setSelected and setOneColumnSelected move the wheels. When OK is pressed, each column's
 * item array is paired with its wheel's selected index and the results are passed to the caller's
 * callback, which decides whether the dialog closes. The wheels and the mask share SHOW_COUNT and
 * itemVerticalSpace, so changes to the spacing go through setItemVerticalSpace to keep them in
 * line.
 */
package com.ixrilia.mycalendar.widget.wheelview.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrilia.mycalendar.R;
import com.ixrilia.mycalendar.widget.wheelview.base.IWheel;
import com.ixrilia.mycalendar.widget.wheelview.base.WheelMaskView;
import com.ixrilia.mycalendar.widget.wheelview.base.WheelView;

/**
 * 最多五列滚轮的对话框, 列的内容为 null 时隐藏该列
 */
public class ColumnWheelDialog<T1 extends IWheel, T2 extends IWheel, T3 extends IWheel, T4 extends IWheel, T5 extends IWheel>
        extends Dialog {
    /**
     * Five visible rows put the selected item in the middle row, index 2 of the visible window.
     */
    private static final int SHOW_COUNT = 5;

    protected WheelView wheelItemView0;
    protected WheelView wheelItemView1;
    protected WheelView wheelItemView2;
    protected WheelView wheelItemView3;
    protected WheelView wheelItemView4;
    private WheelView[] wheelViews;
    private WheelMaskView maskView;

    private TextView tvTitle;
    private TextView tvConvert;
    private TextView tvSecond;
    private TextView tvOK;

    /**
     * The arrays are kept so that a wheel's selected index can be turned back into the typed item
     * in setOKButton.
     */
    private T1[] items0;
    private T2[] items1;
    private T3[] items2;
    private T4[] items3;
    private T5[] items4;

    private int itemVerticalSpace;
    /**
     * Applies to later setSelected and setOneColumnSelected calls; a value set afterwards does not
     * change a scroll already under way.
     */
    private boolean withAnimation = true;

    public interface OnClickCallBack<D1 extends IWheel, D2 extends IWheel, D3 extends IWheel, D4 extends IWheel, D5 extends IWheel> {
        /**
         * @return true 时对话框不关闭
         */
        boolean callBack(View v, D1 item1, D2 item2, D3 item3, D4 item4, D5 item5);
    }

    public ColumnWheelDialog(Context context) {
        super(context, R.style.WheelDialog);
        // The layout has to provide the title, convert, second-title, OK and cancel views and the
        // picker container looked up below.
        setContentView(R.layout.wheel_dialog_base);
        tvTitle = findViewById(R.id.wheel_id_title_bar_title);
        tvConvert = findViewById(R.id.wheel_id_title_bar_convert);
        tvSecond = findViewById(R.id.wheel_id_title_second_title);
        tvOK = findViewById(R.id.wheel_id_title_bar_ok);
        // Cancel only dismisses, so the OK callback is not called.
        findViewById(R.id.wheel_id_title_bar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 滚轮横向排列, 遮罩盖在上面标出中间一行
        FrameLayout container = findViewById(R.id.wheel_id_picker_container);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(wheels, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        wheelItemView0 = new WheelView(context);
        wheelItemView1 = new WheelView(context);
        wheelItemView2 = new WheelView(context);
        wheelItemView3 = new WheelView(context);
        wheelItemView4 = new WheelView(context);
        wheelViews = new WheelView[]{wheelItemView0, wheelItemView1, wheelItemView2, wheelItemView3, wheelItemView4};
        // The same spacing is later used for the mask, so the mask lines and the wheel rows start
        // out aligned.
        itemVerticalSpace = context.getResources().getDimensionPixelSize(R.dimen.wheel_item_vertical_space);
        for (WheelView wheelView : wheelViews) {
            wheelView.setShowCount(SHOW_COUNT);
            wheelView.setItemVerticalSpace(itemVerticalSpace);
            // Zero width with a weight of 1 gives the visible columns equal widths; GONE columns
            // take no space, so the remaining columns share it.
            wheels.addView(wheelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        maskView = new WheelMaskView(context);
        // The mask is added after the wheels, so it is drawn on top of them.
        container.addView(maskView);
        updateMask();
    }

    /**
     * 遮罩与滚轮同高, 线条随显示个数和行距标出中间一行
     */
    private void updateMask() {
        // The mask height equals that of the wheels; for example, a spacing of 40 pixels gives 5 *
        // 40 = 200 pixels.
        maskView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                SHOW_COUNT * itemVerticalSpace));
        maskView.updateMask(SHOW_COUNT, itemVerticalSpace);
    }

    /**
     * 设置各列的内容, 为 null 的列隐藏
     */
    public void setItems(T1[] items0, T2[] items1, T3[] items2, T4[] items3, T5[] items4, int totalOffsetX) {
        this.items0 = items0;
        this.items1 = items1;
        this.items2 = items2;
        this.items3 = items3;
        this.items4 = items4;
        // Column i of this array feeds wheel i, in the same order as wheelViews.
        IWheel[][] columns = {items0, items1, items2, items3, items4};
        for (int i = 0; i < wheelViews.length; i++) {
            wheelViews[i].setVisibility(columns[i] == null ? View.GONE : View.VISIBLE);
            wheelViews[i].setItems(columns[i]);
            // Shifts each wheel's text horizontally by this many pixels from the wheel's centre.
            wheelViews[i].setTotalOffsetX(totalOffsetX);
        }
    }

    public void setSecondItems(T2[] items1) {
        // Replaces only the items; the column's visibility stays as setItems left it, and the
        // wheel clamps its selection to the new length.
        this.items1 = items1;
        wheelItemView1.setItems(items1);
    }

    public void setThirdItems(T3[] items2) {
        this.items2 = items2;
        wheelItemView2.setItems(items2);
    }

    public void setSelected(int index0, int index1, int index2, int index3, int index4) {
        int[] indexes = {index0, index1, index2, index3, index4};
        for (int i = 0; i < wheelViews.length; i++) {
            // The wheel clamps each index into its item range, so an out-of-range index selects
            // the first or last item.
            wheelViews[i].setSelectedIndex(indexes[i], withAnimation);
        }
    }

    public void setOneColumnSelected(int column, int index) {
        // The column is 0 to 4, in the same order as the setItems arguments.
        wheelViews[column].setSelectedIndex(index, withAnimation);
    }

    public void setTextSize(float size) {
        for (WheelView wheelView : wheelViews) {
            wheelView.setTextSize(size);
        }
    }

    public void setItemVerticalSpace(int itemVerticalSpace) {
        this.itemVerticalSpace = itemVerticalSpace;
        for (WheelView wheelView : wheelViews) {
            wheelView.setItemVerticalSpace(itemVerticalSpace);
        }
        // The mask is rebuilt with the new spacing so its lines still frame the centre row.
        updateMask();
    }

    public void setWithAnimation(boolean withAnimation) {
        this.withAnimation = withAnimation;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setConvertTitleVisibility(int visibility) {
        tvConvert.setVisibility(visibility);
    }

    public void setConvertTitle(String title) {
        tvConvert.setText(title);
    }

    public void setConvertTitleClick(View.OnClickListener listener) {
        tvConvert.setOnClickListener(listener);
    }

    public void setTvSecondText(String text) {
        tvSecond.setText(text);
    }

    public void setTvSecondClick(View.OnClickListener listener) {
        tvSecond.setOnClickListener(listener);
    }

    /**
     * 确定: 把各列选中的项目交给 callBack, 它返回 true 时对话框不关闭
     */
    public void setOKButton(String text, final OnClickCallBack<T1, T2, T3, T4, T5> callBack) {
        tvOK.setText(text);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selections are read when OK is clicked, and a column with no items gives null to
                // the callback.
                boolean keep = callBack.callBack(v, selected(items0, wheelItemView0),
                        selected(items1, wheelItemView1), selected(items2, wheelItemView2),
                        selected(items3, wheelItemView3), selected(items4, wheelItemView4));
                if (!keep) {
                    dismiss();
                }
            }
        });
    }

    private static <T extends IWheel> T selected(T[] items, WheelView wheelView) {
        // The index comes from the wheel, which keeps it inside that wheel's items.
        return items == null ? null : items[wheelView.getSelectedIndex()];
    }
}
