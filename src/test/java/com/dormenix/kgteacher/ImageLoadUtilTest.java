package com.dormenix.kgteacher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.dormenix.kgteacher.utils.GlideApp;
import com.dormenix.kgteacher.utils.GlideRequests;
import com.dormenix.kgteacher.utils.ImageLoadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadUtilTest {

    /** Glide hands out the app's GlideRequests, and ImageLoadUtil's loads put the image in the view. */
    @Test
    public void displayLoadsAFileIntoTheView() throws Exception {
        APPAplication app = (APPAplication) RuntimeEnvironment.getApplication();
        assertTrue(GlideApp.with(app) instanceof GlideRequests);

        File file = new File(app.getCacheDir(), "red.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF0000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView iv = new ImageView(app);
        iv.layout(0, 0, 40, 40);
        ImageLoadUtil.display(app, iv, file.getAbsolutePath(), 40, 40);
        for (int i = 0; i < 100 && iv.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(iv.getDrawable());
    }
}
