/*
 * Runs the geotagged-photo feature end to end under Robolectric. A camera preview saves the map
 * centre into the shot it takes and shares it. An image explorer lists the saved shots, sets a
 * destination from one or deletes one. Each test first gets a fresh data root from ScreenWalker
 * and then creates App. Results are read back through GpsCamera, the files in the CameraNavi
 * folder under App.NAVIDATA, the started intents and the PoiSearchResult singleton. The Lens
 * shadow takes the device camera's place, so a shot yields a JPEG that ImageIO can decode.
 */
package com.autonavi.xmgd.toolbox.gpscamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.autonavi.xmgd.middleware.app.App;
import com.autonavi.xmgd.middleware.map.GaoCoordinate;
import com.autonavi.xmgd.middleware.map.MapObject;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiApply;
import com.autonavi.xmgd.navigator.phone.moto.xt910.PoiSearchResult;
import com.autonavi.xmgd.navigator.phone.moto.xt910.R;
import com.autonavi.xmgd.navigator.phone.moto.xt910.ScreenWalker;
import com.meltadex.mek.POI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Geotagged photos: shot at the map centre from the map's menu, browsed and navigated to. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsCameraTest.Lens.class)
public class GpsCameraTest {

    /** The device's camera; its shot is a small real JPEG (Robolectric's own shot is empty). */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        /**
         * Calls only the JPEG callback, at once and with a null camera, so the save runs inside
         * the shutter's performClick; the shutter and raw callbacks are never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(jpeg(), null);
        }

        /** Like a device's, it refuses a preview size that it does not offer. */
        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            // A preview size the code under test picks without checking the supported list fails
            // here, so the preview must choose one of getSupportedPreviewSizes.
            if (!parameters.getSupportedPreviewSizes().contains(parameters.getPreviewSize())) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(parameters);
        }
    }

    static byte[] jpeg() {
        return jpeg(16);
    }

    /**
     * Encodes a black side-by-side RGB square; tests tell shots apart by their decoded width, for
     * example 16 against 24.
     */
    static byte[] jpeg(int side) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            // Wraps ImageIO's checked exception so callers can build shots inline.
            throw new RuntimeException(e);
        }
    }

    /** A shot whose first segment, an EXIF block with its thumbnail, is 40000 bytes long. */
    static byte[] jpegWithLargeExif() {
        byte[] plain = jpeg();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Keeps the plain shot's two-byte start-of-image marker, then puts an APP1 segment ahead
        // of the rest of the image.
        out.write(plain, 0, 2);
        // The length counts its own two bytes: 40000 is 0x9C40, written high byte first, and 2
        // length bytes plus 39998 filler bytes make 40000; being above 32767, it reads right only
        // as an unsigned 16-bit value.
        out.write(new byte[] { (byte) 0xFF, (byte) 0xE1, (byte) (40000 >> 8), (byte) 40000 }, 0, 4);
        out.write(new byte[40000 - 2], 0, 40000 - 2);
        // Copies everything after the plain shot's start marker, so the result still decodes as
        // the 16 by 16 image.
        out.write(plain, 2, plain.length - 2);
        return out.toByteArray();
    }

    /**
     * Each test gets a new temporary root, handed to ScreenWalker in setUp and removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final ScreenWalker walker = new ScreenWalker(null);

    @Before
    public void setUp() throws Exception {
        // The data root must be set up before App is created, and creation must succeed for the
        // rest of the test to run.
        ScreenWalker.setUpBehindRegister(tmp.getRoot());
        assertTrue(App.getApp().create(context));
    }

    @Test
    public void cameraPreviewShootsTheMapCentreIntoAGeotaggedPhoto() throws Exception {
        // The test compares against the centre the map reports after the move, not against the
        // coordinate it asked for.
        MapObject.getObject().moveTo(new GaoCoordinate(116427000, 39903000));
        GaoCoordinate centre = new GaoCoordinate(0, 0);
        MapObject.getObject().getMapCenter(centre);
        Activity preview = walker.launch(new Intent(context, CameraPreview.class));
        // The preview's layout root holds the SurfaceView as child 0 and the shutter control as
        // child 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) root.getChildAt(0)).getFakeSurfaceHolder();
        // Robolectric never creates a surface by itself, so each registered callback is sent
        // surfaceCreated and then surfaceChanged with a 480 by 800 size, as a device would before
        // a shot.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 480, 800);
        }
        root.getChildAt(1).performClick();
        // The first shot into an empty folder is expected as 1.jpg.
        File photo = new File(App.NAVIDATA + "CameraNavi/1.jpg");
        int[] at = GpsCamera.getInstance(preview).readLonLatFromJepg(photo.getPath());
        assertEquals(centre.getLongitude(), at[0]);
        assertEquals(centre.getLatitude(), at[1]);
        assertNotNull(ImageIO.read(photo));
        // The share body carries the coordinates as "(geotag)lon,lat" in the map's integer units.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("(geotag)" + centre.getLongitude() + "," + centre.getLatitude(), share.getStringExtra("sms_body"));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void imageExplorerShowsThePhotosAndNavigatesToWhereOneWasShot() {
        GpsCamera.getInstance(context).saveJepg(jpeg(), 116427000, 39903000);
        GpsCamera.getInstance(context).saveJepg(jpeg(), 116397000, 39908000);
        Activity explorer = walker.launch(new Intent(context, ImageExplorer.class));
        // Runs the tasks the explorer posted to the main looper before its views are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Gallery thumbs = (Gallery) explorer.findViewById(R.id.image_gallery);
        assertEquals(2, thumbs.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageView) thumbs.getAdapter().getView(i, null, thumbs)).getDrawable());
        }
        ImageSwitcher big = (ImageSwitcher) explorer.findViewById(R.id.image_switcher);
        // The large view shows the 16-pixel shot at full size.
        assertEquals(16, ((BitmapDrawable) ((ImageView) big.getCurrentView()).getDrawable()).getBitmap().getWidth());
        big.performLongClick();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the long-press menu sets the shown photo's location as destination.
        actions.getListView().performItemClick(null, 0, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.autonavi.xmgd.action.setDest", next.getAction());
        // the photo shown is the folder's first
        String shown = new File(App.NAVIDATA + "CameraNavi").listFiles()[0].getPath();
        // File.listFiles gives no guaranteed order, so the expected coordinates follow whichever
        // file the folder lists first.
        int[] at = shown.endsWith("1.jpg") ? new int[] { 116427000, 39903000 } : new int[] { 116397000, 39908000 };
        // The destination must match the POI that PoiApply resolves for the shot's coordinates,
        // not the raw coordinates.
        POI shotAt = new PoiApply().getPoiFromCoord(at[0], at[1]);
        POI dest = PoiSearchResult.getIntentance().getPoi();
        assertEquals(shotAt.lLon, dest.lLon);
        assertEquals(shotAt.lLat, dest.lLat);
    }

    @Test
    public void aPhotoWithoutAGeotagIsNotNavigatedTo() throws Exception {
        // The photo is written straight to disk, bypassing saveJepg, so it carries no geotag.
        new File(App.NAVIDATA + "CameraNavi").mkdirs();
        Files.write(new File(App.NAVIDATA + "CameraNavi/1.jpg").toPath(), jpeg());
        Activity explorer = walker.launch(new Intent(context, ImageExplorer.class));
        shadowOf(Looper.getMainLooper()).idle();
        ((ImageSwitcher) explorer.findViewById(R.id.image_switcher)).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // No destination activity starts; a toast is shown instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(context.getString(R.string.toast_nonavidata), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShotWithALargeExifBlockKeepsWhereItWasTaken() {
        // saveJepg returns the saved file's path, which is read back here.
        String photo = GpsCamera.getInstance(context).saveJepg(jpegWithLargeExif(), 116427000, 39903000);
        assertArrayEquals(new int[] { 116427000, 39903000 }, GpsCamera.getInstance(context).readLonLatFromJepg(photo));
    }

    @Test
    public void deletingAPhotoShowsTheNextOneInItsPlace() {
        GpsCamera.getInstance(context).saveJepg(jpeg(16), 116427000, 39903000);
        GpsCamera.getInstance(context).saveJepg(jpeg(24), 116397000, 39908000);
        // The folder's first listed file is the one shown and then deleted; left is the width of
        // the other shot.
        File first = new File(App.NAVIDATA + "CameraNavi").listFiles()[0];
        int left = first.getName().equals("1.jpg") ? 24 : 16;
        Activity explorer = walker.launch(new Intent(context, ImageExplorer.class));
        shadowOf(Looper.getMainLooper()).idle();
        ImageSwitcher big = (ImageSwitcher) explorer.findViewById(R.id.image_switcher);
        // Item 3 of the menu this long press opens deletes the shown photo.
        big.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // Lets the deletion and the switch to the next photo run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        // Robolectric's ViewAnimator shadow counts the shown view apart from ViewSwitcher, so
        // ImageSwitcher.setImageDrawable always fills the second view: that one holds the latest picture.
        assertEquals(left, ((BitmapDrawable) ((ImageView) big.getChildAt(1)).getDrawable()).getBitmap().getWidth());
    }
}
