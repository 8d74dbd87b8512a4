package utils;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.megvii.livenessdetection.Detector;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Megvii demo detection steps helper: the steps (blink, then mouth) and the one shown now.
 */
public class IDetection {
    public List<Detector.DetectionType> mDetectionSteps;
    public int mCurShowIndex = -1;

    public IDetection(Activity activity, RelativeLayout rootView) {
    }

    public void viewsInit() {
    }

    public void animationInit() {
    }

    public void detectionTypeInit() {
        mDetectionSteps = new ArrayList<>();
        mDetectionSteps.add(Detector.DetectionType.BLINK);
        mDetectionSteps.add(Detector.DetectionType.MOUTH);
    }

    public void changeType(Detector.DetectionType type, long delay) {
        mCurShowIndex = mDetectionSteps == null ? -1 : mDetectionSteps.indexOf(type);
    }

    public void onDestroy() {
    }
}
