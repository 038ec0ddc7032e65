/*
 * Builds a full-width "all data loaded" row: a centered gray label with a short gray rule on each
 * side. As in the loading row, every size is derived from 10dp converted to pixels once in
 * initView, which the single constructor calls. The label is created first and gets a generated id
 * because both rules are placed with LEFT_OF and RIGHT_OF against it.
 */
package com.dalvoro.view.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NotMoreDataView extends FrameLayout{

	public TextView textView;
	public View lineLeft;
	public View lineRight;

	public NotMoreDataView(Context context) {
		super(context);
		initView(context,null);
	}


	protected void initView(Context context,  AttributeSet attrs) {

		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		RelativeLayout layout = new RelativeLayout(context);
        // At density 2.0 this is 20f, so each rule is 50px wide and 2px thick, with a 10px gap to
        // the text and 20px of padding above and below.
        float dimension= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,dm);
        int padding= (int) dimension;
        int textColor = Color.parseColor("#C2C2C2");

		//初始化文字
		textView = new TextView(context);
		textView.setId(View.generateViewId());
		textView.setTextColor(textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		textView.setText("数据已加载完毕");
		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Only horizontal centering is set here; the label's height sets the row's height and the
		// rules use CENTER_VERTICAL to line up with it.
		textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(textView, textViewParams);

		//初始化左边线条
		lineLeft = new View(context);
		lineLeft.setBackgroundColor(textColor);
		RelativeLayout.LayoutParams lineLeftParams = new RelativeLayout.LayoutParams(
				(int) (dimension*2.5),
				(int) (dimension*0.1)
		);
		lineLeftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		lineLeftParams.addRule(RelativeLayout.LEFT_OF, textView.getId());
        // Right margin keeps the left rule clear of the text.
        lineLeftParams.setMargins(0,0, (int) (dimension*0.5),0);
		layout.addView(lineLeft, lineLeftParams);
		//右边线条
		lineRight = new View(context);
		lineRight.setBackgroundColor(textColor);
		RelativeLayout.LayoutParams lineRightParams = new RelativeLayout.LayoutParams(
				(int) (dimension*2.5),
				(int) (dimension*0.1)
		);
		lineRightParams.addRule(RelativeLayout.CENTER_VERTICAL);
		lineRightParams.addRule(RelativeLayout.RIGHT_OF, textView.getId());
        // Mirror of the left rule: the left margin keeps this rule clear of the text.
        lineRightParams.setMargins((int)(dimension*0.5),0,0,0);
		layout.addView(lineRight, lineRightParams);


		layout.setPadding(0, padding, 0, padding);
		FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(layout, layoutParams);
		
		// Full width and content height, so the row is the label's height plus the vertical
		// padding.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
	}
	
}
