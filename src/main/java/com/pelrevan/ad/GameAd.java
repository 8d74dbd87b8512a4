package com.pelrevan.ad;

/** The game ads' common types. */
public class GameAd {
    /** The owner of an ad, whose life the ad follows. */
    public interface AdLifecycle {
    }
}
