/*
 * Draws a CheapSoundFile as vertical bars centred on the view's middle, one pixel column per
 * 1024-sample frame, starting at a scroll offset. The caller sets the file and calls
 * recomputeHeights before anything is drawn, then sets the selection and offset through
 * setParameters. Positions are frame indices everywhere, converted to and from time with the
 * file's frames per second. Touches and flings go to a WaveformListener, which is also told after
 * each draw; the view never moves the selection itself.
 */
package com.ixvitro.diy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * Draws a sound file's frame gains, one pixel per frame, with the selection highlighted, and
 * writes the selection's start and end into its two time labels as "mm:ss".
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();
    }

    private CheapSoundFile mSoundFile;
    private float[] mHeights;
    /**
     * The display density passed to recomputeHeights; onDraw uses it to keep a margin above and
     * below the bars.
     */
    private float mDensity = 1;
    /**
     * Selection bounds and scroll offset, all counted in frames, which are also pixels here; start
     * is inclusive and end exclusive.
     */
    private int mSelectionStart, mSelectionEnd, mOffset;
    private TextView mStartTime, mEndTime;
    private WaveformListener mListener;
    private GestureDetector mGestureDetector;
    private Paint mSelectedPaint = new Paint(), mUnselectedPaint = new Paint();

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectedPaint.setColor(Color.rgb(255, 128, 0));
        mUnselectedPaint.setColor(Color.GRAY);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only the horizontal velocity reaches the listener. The detector sees events only
                // when a listener is set, so mListener is not null here.
                mListener.waveformFling(velocityX);
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    public void setSoundFile(CheapSoundFile soundFile) {
        mSoundFile = soundFile;
        // Clearing the heights stops drawing until recomputeHeights runs for the new file.
        mHeights = null;
    }

    public void setStartTime(TextView startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(TextView endTime) {
        mEndTime = endTime;
    }

    /**
     * Scales the gains to 0..1 of the loudest frame.
     */
    public void recomputeHeights(float density) {
        mDensity = density;
        // Requires a sound file to have been set.
        int[] gains = mSoundFile.getFrameGains();
        // Starting at 1 keeps the division defined for a silent file, whose heights then all come
        // out as 0.
        int max = 1;
        for (int gain : gains) {
            max = Math.max(max, gain);
        }
        mHeights = new float[gains.length];
        for (int i = 0; i < gains.length; i++) {
            // For example, gains {50, 200, 100} give heights {0.25, 1, 0.5}.
            mHeights[i] = (float) gains[i] / max;
        }
    }

    public int maxPos() {
        return mSoundFile.getNumFrames();
    }

    private double framesPerSecond() {
        // At 44100 Hz and 1024 samples per frame this is about 43.07 frames, which means pixels,
        // per second.
        return (double) mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame();
    }

    public int millisecsToPixels(int msecs) {
        // Adding 0.5 before truncating rounds to the nearest value: 1000 ms at 44100 Hz is 43.07 +
        // 0.5, which gives 43 px, and pixelsToMillisecs(43) gives back 998 ms.
        return (int) (msecs * framesPerSecond() / 1000.0 + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixels * 1000.0 / framesPerSecond() + 0.5);
    }

    public int secondsToPixels(double seconds) {
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        // Not rounded; formatTime truncates the result to whole seconds.
        return pixels / framesPerSecond();
    }

    /**
     * Only stores the values and updates the labels; it does not invalidate the view, so a redraw
     * must be requested separately.
     */
    public void setParameters(int start, int end, int offset) {
        mSelectionStart = start;
        mSelectionEnd = end;
        mOffset = offset;
        if (mStartTime != null) {
            mStartTime.setText(formatTime(start));
        }
        if (mEndTime != null) {
            mEndTime.setText(formatTime(end));
        }
    }

    private String formatTime(int pixels) {
        int seconds = (int) pixelsToSeconds(pixels);
        // For example, 3000 px at 44100 Hz is about 69.7 s, shown as "01:09".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHeights == null) {
            return;
        }
        float center = getMeasuredHeight() / 2F;
        // The half-height of the bars leaves 2 density units of margin at the top and bottom.
        float scale = center - 2 * mDensity;
        // Stops at the view's right edge or at the last frame, whichever comes first, so a short
        // file leaves the rest of the view blank.
        for (int x = 0; x < getMeasuredWidth() && mOffset + x < mHeights.length; x++) {
            int i = mOffset + x;
            float h = mHeights[i] * scale;
            // Columns whose frame lies in the range from start up to, but not including, end use
            // the selected colour.
            Paint paint = i >= mSelectionStart && i < mSelectionEnd ? mSelectedPaint : mUnselectedPaint;
            // The +1 keeps a silent frame visible as a one-pixel line.
            canvas.drawLine(x, center - h, x, center + h + 1, paint);
        }
        if (mListener != null) {
            mListener.waveformDraw();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return super.onTouchEvent(event);
        }
        // The gesture detector sees every event first; a fling consumes its up event, so for that
        // gesture the listener gets waveformFling instead of waveformTouchEnd.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The x is local to this view, unlike the raw x that MarkerView reports.
                mListener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                mListener.waveformTouchEnd();
                break;
        }
        return true;
    }
}
