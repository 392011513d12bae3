/*
 * Binds ActivateService and RecogService through Robolectric and checks licence handling, the
 * stored recognition time, rotation of the image before recognition, the string fields built from
 * recognised plates, and one-time copying of model files. Tests queue plates in ShadowReconService
 * and read back the image and parameters it last received. setUp resets it and Util.timeSentToNet
 * so that nothing carries over between tests. The two bind helpers keep their controllers so a
 * test can later unbind and destroy a service.
 */
package com.ice.iceplate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dratabex.stubs.ShadowReconService;
import com.ice.entity.IceRects;
import com.ice.entity.IceVlprOutputs;
import com.ice.entity.PlateRecognitionParameter;
import com.ice.util_jar.PathUtils;
import com.ice.util_jar.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** Jobs 9 and 10: the activation and recognition services, bound as Android binds them. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    private Context context;
    private ServiceController<RecogService> recogController;

    @Before
    public void setUp() {
        ShadowReconService.reset();
        Util.timeSentToNet = 0;
        context = RuntimeEnvironment.getApplication();
    }

    private RecogService.MyBinder bindRecog() {
        // onBind is called directly on the created service to get its binder object.
        recogController = Robolectric.buildService(RecogService.class).create().bind();
        return (RecogService.MyBinder) recogController.get().onBind(new Intent());
    }

    private ServiceController<ActivateService> activate;

    private ActivateService.ActivateBinder bindActivate() {
        activate = Robolectric.buildService(ActivateService.class).create().bind();
        return (ActivateService.ActivateBinder) activate.get().onBind(new Intent());
    }

    /**
     * Private preferences in which the services keep the recognition time under "time".
     */
    private SharedPreferences recogTime() {
        return context.getSharedPreferences("RECOG_TIME", 0);
    }

    private static IceVlprOutputs plate(String num, int colour, int type, float confidence,
            int left, int top, int right, int bottom, int vehicleColour) {
        IceVlprOutputs out = new IceVlprOutputs();
        out.setAs8PlateNum(num);
        out.setePlateColor(colour);
        out.setePlateType(type);
        out.setFlConfidence(confidence);
        IceRects rect = new IceRects();
        rect.setS16Left(left);
        rect.setS16Top(top);
        rect.setS16Right(right);
        rect.setS16Bottom(bottom);
        out.setStPlateRect(rect);
        out.seteVehicleColor(vehicleColour);
        return out;
    }

    /**
     * bRotate takes 0 to 3; the rectangle edges get four distinct values so that any swap between
     * them would show.
     */
    private static PlateRecognitionParameter picture(int rotate) {
        PlateRecognitionParameter prp = new PlateRecognitionParameter();
        // 4x2 YUV420sp: Y rows {0 1 2 3} {4 5 6 7}, then one chroma row of pairs (8,9) (10,11).
        prp.picByte = new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        prp.width = 4;
        prp.height = 2;
        prp.plateIDCfg.bRotate = rotate;
        prp.plateIDCfg.left = 1;
        prp.plateIDCfg.top = 2;
        prp.plateIDCfg.right = 3;
        prp.plateIDCfg.bottom = 4;
        return prp;
    }

    @Test
    public void licenceStaysInForce() {
        ActivateService.ActivateBinder binder = bindActivate();
        // With no local licence file, binding shows this toast at once.
        assertEquals("没有找到相应的本地授权许可数据文件，请检查程序是否激活",
                ShadowToast.getTextOfLatestToast());
        // Login is refused, with the code 276.
        assertEquals(276, binder.login("some-token"));
        // Activation refused, so init fails: the status says so.
        assertEquals(-10003, bindRecog().getInitPlateIDSDK());
    }

    @Test
    public void loginMovesStoredTimeForwardOnly() {
        ActivateService.ActivateBinder binder = bindActivate();
        // A stored time 100000 past the current network time, so it is later than anything login
        // would write.
        int later = Util.getTimeFormNet() + 100000;
        recogTime().edit().putInt("time", later).commit();
        binder.login("t");
        assertEquals(later, recogTime().getInt("time", 0));

        // 5 is behind the current time, so login replaces it; the stored value must lie between
        // the reads taken before and after.
        recogTime().edit().putInt("time", 5).commit();
        int before = Util.getTimeFormNet();
        binder.login("t");
        int stored = recogTime().getInt("time", 0);
        assertTrue(stored >= before && stored <= Util.getTimeFormNet());
    }

    @Test
    public void destroyingActivateHandsTimeOnAndReleasesEngine() {
        RecogService.MyBinder recog = bindRecog();
        ShadowReconService.plates.add(plate("京A12345", 1, 1, 90f, 0, 0, 1, 1, 1));
        bindActivate();
        recogTime().edit().putInt("time", 12345).commit();
        // Destroying the activate service passes the stored time to Util.timeSentToNet and frees
        // every engine handle.
        activate.unbind().destroy();
        assertEquals(12345, Util.timeSentToNet);
        assertEquals(0, ShadowReconService.liveHandles());
        // After release, recognition returns an empty plate field even though a plate is queued.
        assertEquals("", recog.doRecogDetail(picture(0))[0]);
    }

    @Test
    public void imageIsRotatedAsCfgSays() {
        RecogService.MyBinder recog = bindRecog();
        // Rotation 1 turns the 4x2 Y plane clockwise into 2x4: the first row takes column 0 bottom
        // to top, {4, 0}. Rotations 2 and 3 also swap the order of the two chroma pairs.
        byte[][] expected = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11},
            {4, 0, 5, 1, 6, 2, 7, 3, 8, 9, 10, 11},
            {7, 6, 5, 4, 3, 2, 1, 0, 10, 11, 8, 9},
            {3, 7, 2, 6, 1, 5, 0, 4, 10, 11, 8, 9},
        };
        for (int rotate = 0; rotate <= 3; rotate++) {
            recog.doRecogDetail(picture(rotate));
            String r = "bRotate " + rotate;
            assertArrayEquals(r, expected[rotate], ShadowReconService.lastImage.getPu8YData());
            assertEquals(r, rotate % 2 == 0 ? 4 : 2, ShadowReconService.lastImage.getS32Width());
            assertEquals(r, rotate % 2 == 0 ? 2 : 4, ShadowReconService.lastImage.getS32Height());
            IceRects rect = ShadowReconService.lastProcParas.getStRecRect();
            // The recognition rectangle is passed on unchanged whatever the rotation.
            assertEquals(r, "1 2 3 4", rect.getS16Left() + " " + rect.getS16Top() + " "
                    + rect.getS16Right() + " " + rect.getS16Bottom());
        }
    }

    @Test
    public void platesInViewFillTheFields() {
        RecogService.MyBinder recog = bindRecog();
        // Fourteen fields, each an empty string, when no plate is found; no time is stored then.
        String[] empty = new String[14];
        Arrays.fill(empty, "");
        assertArrayEquals(empty, recog.doRecogDetail(picture(0)));
        assertEquals(0, recogTime().getInt("time", 0));

        ShadowReconService.plates.add(plate("京A12345", 2, 1, 87.5f, 10, 20, 110, 40, 3));
        // Colour code 2 and vehicle colour 3 come back as their names, confidence 87.5 as "87.5",
        // and the last four fields stay empty.
        assertArrayEquals(new String[] {"京A12345", "黄底黑字", "2", "1", "87.5", "10", "20",
                "110", "40", "蓝色", "", "", "", ""}, recog.doRecogDetail(picture(0)));
        // A time is written only after a recognition that found a plate.
        assertTrue(recogTime().getInt("time", 0) > 0);

        ShadowReconService.plates.add(plate("沪B67890", 5, 2, 60f, 1, 2, 3, 4, 10));
        ShadowReconService.plates.add(plate("粤C1", 7, 3, 50f, 5, 6, 7, 8, 0));
        // Several plates are joined with ";" in the order queued; a float such as 60f prints as
        // "60.0", and vehicle colour 0 gives "未知".
        assertArrayEquals(new String[] {"京A12345;沪B67890;粤C1", "黄底黑字;绿底白字;黄绿底黑字",
                "2;5;7", "1;2;3", "87.5;60.0;50.0", "10;1;5", "20;2;6", "110;3;7", "40;4;8",
                "蓝色;粉色;未知", "", "", "", ""}, recog.doRecogDetail(picture(0)));
    }

    @Test
    public void modelsAreCopiedOnFirstBindOnly() throws Exception {
        bindRecog();
        // The first path from PathUtils is where the model files are copied.
        File root = new File(PathUtils.getPaths(context)[0]);
        for (int k = 0; k <= 8; k++) {
            File model = new File(root, "model" + k + ".txt");
            assertTrue(model.getName(), model.isFile());
            assertEquals(new String(Files.readAllBytes(model.toPath()), "UTF-8"),
                    new String(readAsset("model" + k + ".txt"), "UTF-8"));
            // Each copy is deleted so that the second bind can show whether it copies again.
            assertTrue(model.delete());
        }
        // After destroy and rebind none of the files come back, so the copy happens only on the
        // first bind.
        recogController.unbind().destroy();
        bindRecog();
        for (int k = 0; k <= 8; k++) {
            assertFalse(new File(root, "model" + k + ".txt").exists());
        }
    }

    private byte[] readAsset(String name) throws Exception {
        try (InputStream in = context.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }
}
