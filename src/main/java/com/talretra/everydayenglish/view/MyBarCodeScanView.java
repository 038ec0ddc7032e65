/*
 * Draws a scanner overlay: a box image and a bar image, each built by UtilBitmap from a drawable
 * and the primary-dark color, with the bar sliding down and back inside the box. The animation is
 * built on the first layout pass, because it needs the box bounds and the bar's measured height.
 */
package com.talretra.everydayenglish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talretra.everydayenglish.R;
import com.dalvoro.util.UtilBitmap;

public class MyBarCodeScanView extends FrameLayout {

    private ImageView boxView;
    private ImageView barView;
    private Animation scanAnimation;

    public MyBarCodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.my_barscanview, this);
        boxView = (ImageView) view.findViewById(R.id.bar_scan_box);
        barView = (ImageView) view.findViewById(R.id.bar_scan_bar);
        UtilBitmap utilBitmap = new UtilBitmap(context);
        boxView.setImageBitmap(utilBitmap.genRenderingIcon(R.drawable.scan_box,
                getResources().getColor(R.color.colorPrimaryDark)));
        barView.setImageBitmap(utilBitmap.genRenderingIcon(R.drawable.scan_08,
                getResources().getColor(R.color.colorPrimaryDark)));
    }

    // Moves the scan bar up and down inside the box, once the layout is known.
    public void startScan() {
        // The null check means the animation is created and started once, even though onLayout
        // calls this on every layout pass.
        if (scanAnimation == null) {
            // The bar runs from the box top to the box bottom minus its own height, so its lower
            // edge stops at the box edge; e.g. box 40..440 with a 20 px bar gives 40 to 420.
            scanAnimation = new TranslateAnimation(0, 0,
                    boxView.getTop(), boxView.getBottom() - barView.getMeasuredHeight());
            scanAnimation.setDuration(800);
            scanAnimation.setFillAfter(true);
            scanAnimation.setRepeatMode(Animation.REVERSE);
            scanAnimation.setRepeatCount(Animation.INFINITE);
            scanAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            barView.startAnimation(scanAnimation);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        startScan();
    }
}
