/*
 * Sizes an image view from the width it is offered while keeping the drawable's aspect ratio. It
 * uses 90% of that width normally and 50% in landscape or on large screens. Without a drawable it
 * measures like a plain ImageView.
 */
package com.welrorex.mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class ResizableImageView extends ImageView{

	Context _context;
	
	public ResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	      Drawable d = getDrawable();

	      if(d!=null){
                  // For example, offered 1000 px for a 400 × 200 drawable: width is 1000 − 100 =
                  // 900 and height is ceil(900 × 200 / 400) = 450.
                  int width = View.MeasureSpec.getSize(widthMeasureSpec)-((View.MeasureSpec.getSize(widthMeasureSpec)*10)/100);
	          int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
	          
	          //check if orientation is landscape so we want to make height smaller than width
	          if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	          {
	              width = View.MeasureSpec.getSize(widthMeasureSpec)-((View.MeasureSpec.getSize(widthMeasureSpec)*50)/100);
	              height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
	          }
	          
	          //use half the width on tablets
	          if(isTablet(_context)){
	              Log.i("tablet", "yes");
	              width = View.MeasureSpec.getSize(widthMeasureSpec)-((View.MeasureSpec.getSize(widthMeasureSpec)*50)/100);
	              height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
	          }
	          
	          // The height comes only from the width and the aspect ratio; heightMeasureSpec is
	          // not consulted.
	          this.setMeasuredDimension(width, height);
	      }
	      else
	          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public static boolean isTablet(Context context) {
	    // Masking keeps only the screen size class, so large and xlarge both count as tablets.
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
