/*
 * Sizes an image view so that the side left as wrap_content follows the drawable's aspect ratio,
 * while the other side comes from the measure spec. With no drawable, no layout params, or neither
 * side set to wrap_content, it falls back to ImageView's normal measuring.
 */
package nl.rendavik.mobile.aed.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FitCenterScaledImageView extends ImageView {

    public FitCenterScaledImageView(Context context) {
        super(context);
    }

    public FitCenterScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitCenterScaledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable d = getDrawable();

            if (d != null) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
                if (lp != null) {
                    // Height is checked first, so when both sides are wrap_content the width is
                    // the side that is derived.
                    if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {


                        int height = MeasureSpec.getSize(heightMeasureSpec);
                        // Multiplying before dividing keeps integer precision; e.g. a 200 px
                        // height spec and a 300x150 drawable give 200*300/150 = 400 px wide.
                        int width = height * d.getIntrinsicWidth() / d.getIntrinsicHeight();
                        setMeasuredDimension(width, height);
                    } else if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        int width = MeasureSpec.getSize(widthMeasureSpec);
                        // For example, a 300 px width spec and a 300x150 drawable give a height of
                        // 300*150/300 = 150 px.
                        int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
                        setMeasuredDimension(width, height);

                    } else {
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } catch (Exception e) {

        }
    }
}
