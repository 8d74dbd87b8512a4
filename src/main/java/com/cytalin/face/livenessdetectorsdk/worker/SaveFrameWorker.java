/*
 * Saves one frame through native code on a separate thread. run passes the frame's data, format
 * and timestamp, together with the static FrameData.nativeSessionManager, to
 * FrameVerifier.saveFrame along with savePath. It returns without saving when the verifier is
 * null, and it logs any exception from the save instead of rethrowing it.
 */
package com.cytalin.face.livenessdetectorsdk.worker;

import com.cytalin.face.livenessdetectorsdk.model.FrameData;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.FrameVerifier;
import com.cytalin.face.livenessdetectorsdk.utilities.io.Logger2;

public class SaveFrameWorker extends Thread {
    private FrameVerifier verifier;
    private FrameData frame;
    private String savePath;

    public SaveFrameWorker(FrameVerifier verifier, FrameData frame,
                           String savePath) {
        super();
        this.verifier = verifier;
        this.frame = frame;
        this.savePath = savePath;
    }


    @Override
    public void run() {
        Logger2.debug("SaveFrameWorker", "In save buffer thread");
        // Only the verifier is checked for null here; the frame and the path are not.
        if (verifier == null) {
            Logger2.warn("SaveFrameWorker", "verifier is null, not save image");
            return;
        }
        // non real-time. low CPU usage
        setPriority(MIN_PRIORITY);
        try {
            Logger2.debug("SaveFrameWorker", "[SAVE FRAME]================> Call Native SaveFrame with frameId#"
                    + frame.dataFormat + " to path: " + savePath
                    + ", imageConfigForVerify: " + FrameData.nativeSessionManager);
            verifier.saveFrame(frame.data, FrameData.nativeSessionManager,
                    frame.dataFormat, frame.timestamp, savePath);
        } catch (Exception e) {
            Logger2.exception("SaveFrameWorker",
                    "failed to save frame, frame id: " + frame.dataFormat, e);
        }
        Logger2.debug("SaveFrameWorker", "exit save buffer thread");
    }
}
