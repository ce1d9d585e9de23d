/*
 * Builds three reusable bottom filter dialogs for a scenic list, for star rating, type and area,
 * and reports the user's choices to a callback. Each show method builds its dialog and content
 * view on the first call only and then reuses them, so a highlighted choice stays in place when
 * the dialog is reopened. A click on an entry updates one of three shared selection fields and
 * sends all three current values through the callback. It then closes the dialog. The fields start
 * as empty strings, so a dialog's value is only replaced once an entry in it is actually clicked.
 */
package com.caldanor.travel.activity.scenic;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldanor.travel.R;
import com.caldanor.travel.utils.Utils;
import com.caldanor.travel.views.FlowLayout;

/**
 * Description 景点相关的弹窗
 */
public class ScenicTourisDialog {
    /**
     * Kept as an Activity rather than a plain Context because the show methods need its
     * getWindowManager() to read the display size.
     */
    private Activity mContext;
    private LayoutInflater mLayoutInflater;
    //星级
    private String star = "";
    /**
     * Holds the last clicked type label, sent with the other two values on every callback.
     */
    private String type = "";
    private String area = "";

    /**
     * Each label doubles as the view tag, so the exact string shown here is what reaches the
     * callback when it is picked.
     */
    String stars[] = {"全部", "5A", "4A", "3A", "2A", "1A", "其他"};
    /**
     * Stays null until showStarPopWindow first runs. After that the same dialog instance is
     * reused.
     */
    Dialog starDialog = null;

    //类型
    String types[] = {"   全部     ", "自然生态", "文化体验", "文物古迹", "园林景观", "太湖美景", "吴越风韵", "江南名园", "运河古风",
            "佛教文化", "展馆体验", "乡村旅游", "精美无锡", "金秋休闲"};
    /**
     * The first type label carries padding spaces, and because the tag is the label itself, those
     * spaces are part of the value reported when it is chosen.
     */
    Dialog typeDialog = null;

    //区域
    String areas[] = {"全部", "滨湖区", "南长区", "崇安区", "锡山区", "惠山区", "北塘区", "新区", "江阴市", "宜兴市"};
    Dialog areaDialog = null;

    /**
     * Null until setCallBack is called. The click listeners check for null, so selections made
     * before that are stored but not reported.
     */
    ScenicCallBack callBack = null;

    /**
     * Receives the full current filter state, not just the value that changed.
     */
    interface ScenicCallBack {
        void callBack(String star, String type, String area);
    }

    /**
     * The constructor only accepts the list activity, but it is stored as a plain Activity.
     */
    public ScenicTourisDialog(ScenicListTouristActivity context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * On the first call this creates the dialog, attaches the star list and sizes the window to
     * the full display width. Later calls only show the existing dialog.
     */
    public void showStarPopWindow(View v) {
        if (starDialog == null) {
            starDialog = new Dialog(mContext, R.style.task_filter_Dialog_style);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            starDialog.addContentView(getStarView(), params);
            Window dialogWindow = starDialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.task_filter_style); // 添加动画
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels * 2 / 5;
            // The width is the whole display width. The x and y offsets are set from the display,
            // and the dialog style supplies the rest of the placement.
            lp.width = mContext.getWindowManager().getDefaultDisplay().getWidth();
            lp.x = 0;
            lp.y = mContext.getWindowManager().getDefaultDisplay().getHeight();
            // Hands the edited layout attributes back to the dialog so the new size and offsets
            // take effect on its window.
            starDialog.onWindowAttributesChanged(lp);
            // A tap outside the window closes the dialog without changing the selection.
            starDialog.setCanceledOnTouchOutside(true);
        }
        starDialog.show();
    }

    /**
     * Fills the container with one row per star label, each followed by a 1dp grey divider, so the
     * children alternate row and divider. For example, 7 labels give 14 children.
     */
    private View getStarView() {
        View parentView = mLayoutInflater.inflate(R.layout.scenic_list_dialog_star, null);
        LinearLayout view = (LinearLayout) parentView.findViewById(R.id.container);
        View childView;
        TextView valueTv;
        StarClickListener click = new StarClickListener();
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Row height and margins are converted from dp, so they scale with screen density.
        itemParams.height = Utils.dpToPixel(mContext, 40);
        itemParams.leftMargin = Utils.dpToPixel(mContext, 20);
        itemParams.rightMargin = Utils.dpToPixel(mContext, 20);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lineParams.height = Utils.dpToPixel(mContext, 1);
        TextView lineView;
        String star;
        for (int i = 0; i < stars.length; i++) {
            star = stars[i];
            childView = mLayoutInflater.inflate(R.layout.scenic_list_dialog_item, null);
            valueTv = (TextView) childView.findViewById(R.id.content_tv);
            valueTv.setText(star);
            childView.setOnClickListener(click);
            // StarClickListener reads this tag back as the chosen value, so the tag must stay a
            // String.
            childView.setTag(star);
            view.addView(childView, itemParams);
            lineView = new TextView(mContext);
            lineView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_grey));
            view.addView(lineView, lineParams);
            // Only the first entry is highlighted at build time, but the star field is not set
            // until a row is clicked.
            if (i == 0) {
                childView.setSelected(true);
            }
        }
        return parentView;
    }

    /**
     * Same lazy build-and-reuse pattern as showStarPopWindow, using the type tag view.
     */
    public void showTypePopWindow(View v) {
        if (typeDialog == null) {
            typeDialog = new Dialog(mContext, R.style.task_filter_Dialog_style);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            typeDialog.addContentView(getTypeView(), params);
            Window dialogWindow = typeDialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.task_filter_style); // 添加动画
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels * 2 / 5;
            lp.width = mContext.getWindowManager().getDefaultDisplay().getWidth();
            lp.x = 0;
            lp.y = mContext.getWindowManager().getDefaultDisplay().getHeight();
            typeDialog.onWindowAttributesChanged(lp);
            typeDialog.setCanceledOnTouchOutside(true);
        }
        typeDialog.show();
    }

    /**
     * Lays out the type labels as tags in a FlowLayout, which the listener later depends on when
     * it casts the parent.
     */
    private View getTypeView() {
        View parentView = mLayoutInflater.inflate(R.layout.scenic_list_dialog_type, null);
        FlowLayout tag_container = (FlowLayout) parentView.findViewById(R.id.tag_container);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // This margin is a raw pixel count, unlike the dp-converted sizes in the list dialogs.
        params.leftMargin = 90;
        TypeClickListener tagClickListener = new TypeClickListener();
        TextView textView;
        String type;
        for (int i = 0; i < types.length; i++) {
            type = types[i];
            textView = new TextView(mContext);
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // A colour state list is used so the text colour follows the selected state that the
            // listener toggles.
            textView.setTextColor(mContext.getResources().getColorStateList(R.color.scenic_type_txt_selector));
            textView.setBackgroundResource(R.drawable.goods_tag_selector);
            textView.setText(type);
            textView.setTag(type);
            textView.setOnClickListener(tagClickListener);
            tag_container.addView(textView, params);
            if (i == 0) {
                textView.setSelected(true);
            }
        }
        return parentView;
    }

    /**
     * Same lazy build-and-reuse pattern, filled with the area list.
     */
    public void showAreaPopWindow(View v) {
        if (areaDialog == null) {
            areaDialog = new Dialog(mContext, R.style.task_filter_Dialog_style);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            areaDialog.addContentView(getAreaView(), params);
            Window dialogWindow = areaDialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.task_filter_style); // 添加动画
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels * 2 / 5;
            lp.width = mContext.getWindowManager().getDefaultDisplay().getWidth();
            lp.x = 0;
            lp.y = mContext.getWindowManager().getDefaultDisplay().getHeight();
            areaDialog.onWindowAttributesChanged(lp);
            areaDialog.setCanceledOnTouchOutside(true);
        }
        areaDialog.show();
    }

    private View getAreaView() {
        // Reuses the star list layout and only replaces its title, so the area rows share the star
        // rows' structure and styling.
        View parentView = mLayoutInflater.inflate(R.layout.scenic_list_dialog_star, null);
        LinearLayout view = (LinearLayout) parentView.findViewById(R.id.container);
        TextView title = ((TextView) parentView.findViewById(R.id.title_tv));
        title.setText("地区选择");
        View childView;
        TextView valueTv;
        AreaClickListener click = new AreaClickListener();
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.height = Utils.dpToPixel(mContext, 40);
        itemParams.leftMargin = Utils.dpToPixel(mContext, 20);
        itemParams.rightMargin = Utils.dpToPixel(mContext, 20);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lineParams.height = Utils.dpToPixel(mContext, 1);
        TextView lineView;
        String areaName;
        for (int i = 0; i < areas.length; i++) {
            areaName = areas[i];
            childView = mLayoutInflater.inflate(R.layout.scenic_list_dialog_item, null);
            valueTv = (TextView) childView.findViewById(R.id.content_tv);
            valueTv.setText(areaName);
            childView.setOnClickListener(click);
            childView.setTag(areaName);
            view.addView(childView, itemParams);
            lineView = new TextView(mContext);
            lineView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_grey));
            view.addView(lineView, lineParams);
            if (i == 0) {
                childView.setSelected(true);
            }
        }
        return parentView;
    }

    /**
     * Replaces any earlier callback. Passing null stops reporting while selections are still
     * stored.
     */
    public void setCallBack(ScenicCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Handles clicks on type tags. It assumes the clicked view's parent is the FlowLayout built in
     * getTypeView.
     */
    class TypeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Clears the selection on every sibling first, so exactly one tag is highlighted after
            // the click.
            FlowLayout parent = (FlowLayout) view.getParent();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                parent.getChildAt(i).setSelected(false);
            }
            view.setSelected(true);
            type = (String) view.getTag();
            if (callBack != null) {
                // Sends the star and area values currently stored alongside the new type. Each of
                // those is either the last clicked value or the initial empty string.
                callBack.callBack(star, type, area);
            }
            // cancel only hides the dialog. It stays in its field and is shown again with the same
            // view and highlight.
            typeDialog.cancel();
        }
    }

    /**
     * Handles clicks on star rows. Deselecting all children also touches the divider views, which
     * has no visible effect on them.
     */
    class StarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            LinearLayout parent = (LinearLayout) view.getParent();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                parent.getChildAt(i).setSelected(false);
            }
            view.setSelected(true);
            star = (String) view.getTag();
            if (callBack != null) {
                callBack.callBack(star, type, area);
            }
            // Closes the dialog only after the callback has returned.
            starDialog.cancel();
        }
    }

    /**
     * Handles clicks on area rows in the container from getAreaView, in the same way as
     * StarClickListener.
     */
    class AreaClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            LinearLayout parent = (LinearLayout) view.getParent();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                parent.getChildAt(i).setSelected(false);
            }
            view.setSelected(true);
            // The tag set in getAreaView is the area name, so it becomes the stored area value.
            area = (String) view.getTag();
            if (callBack != null) {
                callBack.callBack(star, type, area);
            }
            areaDialog.cancel();
        }
    }
}
