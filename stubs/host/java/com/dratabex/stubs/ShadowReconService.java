// Stand-in for the recognition SDK's native engine (libicevlprjavaDL, not to be had): a Robolectric
// shadow of ReconService's natives. It is a licence check that no activation passes: IceVlprAuth
// refuses with 276 and IceVlprInit answers 0. Processing on a created handle keeps what it was
// given and answers 1; the plates it reports are the ones a caller placed in its view.
package com.dratabex.stubs;

import android.content.Context;

import com.ice.entity.IceVlprInitParas;
import com.ice.entity.IceVlprOutputs;
import com.ice.entity.IceVlprProcParas;
import com.ice.entity.IceVlprRults;
import com.ice.entity.IceYUV422pImages;
import com.ice.iceplate.ReconService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Implements(ReconService.class)
public class ShadowReconService {
    /** "No licence data file found": the engine's answer to every activation. */
    public static final int NOT_LICENSED = 276;

    /** The plates in the engine's view, reported by IceVlprGetResult in this order. */
    public static final List<IceVlprOutputs> plates = new ArrayList<IceVlprOutputs>();
    /** What the last successful IceVlprProcess was handed. */
    public static IceYUV422pImages lastImage;
    public static IceVlprProcParas lastProcParas;

    private static final Set<Long> handles = new HashSet<Long>();
    private static long nextHandle = 1;

    /** Clears the view, the kept image and all handles. */
    public static void reset() {
        plates.clear();
        lastImage = null;
        lastProcParas = null;
        handles.clear();
    }

    public static boolean isLive(long handle) {
        return handles.contains(handle);
    }

    public static int liveHandles() {
        return handles.size();
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static int IceVlprAuth(String activateToken, int mode, Context context) {
        return NOT_LICENSED;
    }

    @Implementation
    public static long IceVlprCreat() {
        long handle = nextHandle++;
        handles.add(handle);
        return handle;
    }

    @Implementation
    public static int IceVlprInit(long hVlpr, IceVlprInitParas initParas) {
        return 0;
    }

    @Implementation
    public static int IceVlprProcess(long hVlpr, IceYUV422pImages imageData,
            IceVlprProcParas procParas) {
        if (!handles.contains(hVlpr)) {
            return 0;
        }
        lastImage = imageData;
        lastProcParas = procParas;
        return 1;
    }

    @Implementation
    public static IceVlprRults IceVlprGetResult(long hVlpr) {
        IceVlprRults rults = new IceVlprRults();
        if (handles.contains(hVlpr)) {
            rults.setS32NumOutput(plates.size());
            rults.setAstOutput(plates.toArray(new IceVlprOutputs[0]));
        }
        return rults;
    }

    @Implementation
    public static int IceVlprRelease(long hVlpr) {
        handles.remove(hVlpr);
        return 0;
    }

    @Implementation
    public static int IceAutoRelease() {
        handles.clear();
        return 0;
    }
}
