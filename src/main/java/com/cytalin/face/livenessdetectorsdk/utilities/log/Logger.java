package com.cytalin.face.livenessdetectorsdk.utilities.log;

import com.cytalin.face.livenessdetectorsdk.utilities.io.Logger2;

/**
 * The SDK's log under the name its model classes use: the same calls as {@link Logger2}.
 */
public class Logger extends Logger2 {
}
