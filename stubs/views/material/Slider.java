// Stand-in for the slider widget of a material views library that no registry serves: a SeekBar,
// which does the work, under the members that the settings screen calls.
package views.material;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class Slider extends SeekBar {

    /**
     * Called when the user moves the slider; positions run from 0 at the minimum to 1 at the
     * maximum.
     */
    public interface OnPositionChangeListener {
        void onPositionChanged(Slider view, float oldPos, float newPos, int oldValue, int newValue);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinValue(int min) {
        setMin(min);
    }

    public void setMaxValue(int max) {
        setMax(max);
    }

    public void setValue(int value, boolean animation) {
        setProgress(value, animation);
    }

    public void setOnPositionChangeListener(final OnPositionChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            private int oldValue = getProgress();

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    listener.onPositionChanged(Slider.this, position(oldValue), position(progress),
                            oldValue, progress);
                }
                oldValue = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private float position(int value) {
        return (value - getMin()) / (float) (getMax() - getMin());
    }
}
