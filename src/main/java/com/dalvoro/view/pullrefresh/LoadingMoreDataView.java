/*
 * Builds, in code alone, a full-width footer row with a gray progress wheel spinning to the left
 * of a centered gray "loading" label. The constructor calls initView once, which converts 10dp to
 * pixels and derives every padding, stroke and size from that one unit, so the row scales with
 * screen density. Both children are kept in public fields so a caller can restyle them after
 * construction.
 */
package com.dalvoro.view.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoro.view.progress.ProgressWheel;

public class LoadingMoreDataView extends FrameLayout {

    public ProgressWheel loadingProgress;

    public TextView loadingText;

    public LoadingMoreDataView( Context context) {
        super(context);
        initView(context, null);
    }

    protected void initView( Context context,  AttributeSet attrs) {

        // 10dp in pixels; at a density of 2.0 this is 20f, giving 20px of padding, a 20x20px box
        // for the wheel, a 4px bar, an 8px rim and a 50px circle radius.
        float dimension= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,getContext().getResources().getDisplayMetrics());
        int padding= (int) dimension;

        int textColor = Color.parseColor("#C2C2C2");

        RelativeLayout layout = new RelativeLayout(context);
        //初始化正在加载文字
        loadingText = new TextView(context);
        // A generated id is needed because the wheel's LEFT_OF rule below refers to this label.
        loadingText.setId(View.generateViewId());
        loadingText.setTextColor(textColor);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        loadingText.setText("正在加载中...");
        // Left padding is the gap between the wheel and the text.
        loadingText.setPadding(padding,0,0,0);
        RelativeLayout.LayoutParams loadingTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(loadingText, loadingTextParams);

        //初始化文字左侧加载状态的动画图标
        loadingProgress = new ProgressWheel(context);
        loadingProgress.setId(View.generateViewId());
        loadingProgress.setBarColor(textColor);
        loadingProgress.setBarWidth((int) (dimension*0.2));
        loadingProgress.setRimWidth((int) (dimension*0.4));
        loadingProgress.setCircleRadius((int) (dimension*2.5));
        loadingProgress.setSpinSpeed(0.9f);
        loadingProgress.setBarSpinCycleTime(460);
        // Spinning starts at once, so the wheel animates whenever this row is shown, with no
        // further call.
        loadingProgress.spin();
        RelativeLayout.LayoutParams loadingProgressParams = new RelativeLayout.LayoutParams(
                (int) (dimension*2),
                (int) (dimension*2)
        );
        loadingProgressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The label stays centered and the wheel hangs off its left edge, vertically aligned with
        // it.
        loadingProgressParams.addRule(RelativeLayout.LEFT_OF, loadingText.getId());
        layout.addView(loadingProgress, loadingProgressParams);

        layout.setPadding(0, padding, 0, padding);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(layout, layoutParams);

        // Default params ask for full width and content height, so as a list row it is as tall as
        // the label plus 10dp above and below.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

}
