package com.ulsee.sdk.actionlive;

import android.content.Context;

/**
 * Stand-in for the licensed face SDK (no registry serves it): the licence call always refuses, and
 * unlicensed, tracking finds no face.
 */
public class ULSeeActionLiveManager {
    public ULSeeActionLiveManager(Context context) {
    }

    public boolean a(String registerCode, String token) {
        return false;
    }

    /** The face's centre in an NV21 frame, or null when no face is found. */
    public float[] b(byte[] frame, int width, int height) {
        return null;
    }
}
