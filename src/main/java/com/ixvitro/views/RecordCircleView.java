/*
 * Draws a round record button at the size of its idle bitmap. When not recording it shows the idle
 * image; when recording it shows the stop image with the volume image clipped to a sector whose
 * angle follows endArc from DrawCircleView. setArcAngle and setRecord redraw through
 * postInvalidate.
 */
package com.ixvitro.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.ixvitro.xuanling.R;

/**
 *     <p>本地项目包名	: com.ixvitro.views</p>
 *     <p>文件描述	: 画圆圈View</p>
 */
public class RecordCircleView extends DrawCircleView {

	/**
	 * All three bitmaps are decoded once in the constructor; onDraw draws nothing if any of them
	 * failed to decode.
	 */
	private Bitmap prepareBit;
	private Bitmap progressBgBit;
	private Bitmap progressBit;
	private boolean isRecord;
	public RecordCircleView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		prepareBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.diy_btn_record);
		progressBgBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.diy_btn_stop);
		progressBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.diy_btn_record_volume);
		isRecord = false;
	}
	
	public boolean isRecord(){
		return isRecord;
	}
	/**
	 *  显示录音或者开始录音状态图片
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (null != prepareBit && null != progressBgBit && null != progressBit) {
			if (isRecord) {
				// Each bitmap is centred by subtracting half its size from half the view's size.
				canvas.drawBitmap(progressBgBit, this.getWidth() / 2 - progressBgBit.getWidth() / 2, this.getHeight() / 2 - progressBgBit.getHeight() / 2, new Paint());
				// save and restore keep the sector clip from affecting anything drawn after the
				// volume image.
				canvas.save();
				getSectorClip(canvas, this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 2, 90.0F + endArc, 90.0F);
				// The volume image is placed using the stop image's size so the two line up.
				canvas.drawBitmap(progressBit, this.getWidth() / 2 - progressBgBit.getWidth() / 2, this.getHeight() / 2 - progressBgBit.getHeight() / 2, new Paint());
				canvas.restore();
			} else {
				canvas.drawBitmap(prepareBit, this.getWidth() / 2 - prepareBit.getWidth() / 2, this.getHeight() / 2 - prepareBit.getHeight() / 2, new Paint());
			}
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The measure specs are ignored, so the view always takes the size of the idle bitmap.
		this.setMeasuredDimension(prepareBit.getWidth(), prepareBit.getHeight());
	}

	/**
	 *  重写设置角度方法
	 */
	@Override
	public void setArcAngle(int endArc) {
		super.setArcAngle(endArc);
		// postInvalidate lets a new angle be set from a non-UI thread and still trigger a redraw.
		postInvalidate();
	}
	
	/**
	 *  设置是否按下按钮
	 */
	public void setRecord(boolean isRecord){
		this.isRecord = isRecord;
		postInvalidate();
	}
}
