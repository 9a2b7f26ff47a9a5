/*
 * Checks the two photo helpers under Robolectric. PhotoLoader hands a decoded bitmap to its
 * listener, or shows a placeholder and then the corrupt drawable. PhotoDownloader shows a loading
 * drawable that becomes the corrupt one for a missing file. Loads finish on the libraries' own
 * threads, so await keeps driving the main looper and sleeping until the expected state appears.
 * Drawables are told apart by the resource id Robolectric records when it creates them.
 */
package vn.welvinor.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.welvinor.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class PhotoLoadingTest {

    /**
     * Compares drawables by the resource id they were created from, read through Robolectric's
     * shadow, instead of by pixels.
     */
    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Runs the main looper until the condition holds, while the libraries' own threads work. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds of 50 ms looper time plus a 20 ms real sleep, about 4 seconds of
        // sleeping in all. On timeout it returns quietly and the assertion after it reports the
        // failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Sets the view as an activity's content and lays it out at 64x64, so it has a nonzero size to
     * measure.
     */
    private static ImageView shownImageView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(64, 64));
        view.layout(0, 0, 64, 64);
        return view;
    }

    @Test
    public void photoLoaderPutsTheImageOrTheCorruptPlaceholderIntoTheView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ImageLoader is a singleton that must be initialised before loadPhotoOrigin uses it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8x8 PNG in a temp file gives a real image to decode; the width check below relies
            // on that 8.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        final ImageView view = new ImageView(activity);
        final Bitmap[] handed = new Bitmap[1];
        PhotoLoader.loadPhotoOrigin("file://" + png.getAbsolutePath(), view, activity, new PhotoLoader.OnImageLoaderBitmapListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                handed[0] = bitmap;
            }

            @Override
            public void onImageLoadFailed() {
            }
        });
        await(() -> handed[0] != null);
        assertNotNull(handed[0]);
        assertEquals(8, handed[0].getWidth());

        final ImageView broken = new ImageView(activity);
        PhotoLoader.loadPhotoOrigin2("file:///no/such/photo.png", broken, activity);
        // Right after the call, before any looper run, the view already holds the default logo as
        // its placeholder.
        assertEquals(R.drawable.default_sohagame_logo, resId(broken));
        await(() -> resId(broken) == R.drawable.ic_photo_corrupt);
        assertEquals(R.drawable.ic_photo_corrupt, resId(broken));
    }

    @Test
    public void photoDownloaderShowsLoadingThenCorruptForAMissingPhoto() throws Exception {
        final ImageView view = shownImageView();
        PhotoDownloader.vLoadPhotoCenterInside(view.getContext(), "file:///no/such/photo.png", view);
        assertEquals(R.drawable.ic_photo_loading, resId(view));
        // fit() waits for the view's first draw to learn its size
        view.getViewTreeObserver().dispatchOnPreDraw();
        await(() -> resId(view) == R.drawable.ic_photo_corrupt);
        assertEquals(R.drawable.ic_photo_corrupt, resId(view));
    }
}
