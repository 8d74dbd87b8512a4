package com.velvilor.wallet.ksface.respone;

/**
 * The same answer as the cytalin flow's, for the Megvii flow's screens.
 */
public class SPLiveRespone extends com.velvilor.wallet.face.respone.SPLiveRespone {
}
