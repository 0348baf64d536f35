/*
 * Drives a gallery pick from start to finish under Robolectric. Util opens ImagePickService for
 * result, and the picker starts an ACTION_PICK intent. The test answers that intent with a file
 * URI to a small PNG. It then expects a saved mypic.jpeg and one bridge message to UnityPlayer,
 * and expects the picker to finish.
 */
package velvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImagePickServiceTest {

    @Test
    public void pickedGalleryImageBecomesTheProfilePicture() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Util.setContext(game);
        Util.setActivity(game);
        // sentMessages is static, so earlier tests in the same JVM may have filled it. Clearing it
        // lets the exact one-element list check below hold.
        UnityPlayer.sentMessages.clear();

        Util.OpenGalleryToChooseImage();
        // Robolectric only records the launch, so the picker is built by hand from the recorded
        // intent.
        ShadowActivity.IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(ImagePickService.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(101, opened.requestCode);

        ImagePickService picker = Robolectric.buildActivity(ImagePickService.class, opened.intent).setup().get();
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());

        File photo = new File(picker.getCacheDir(), "photo.png");
        // Writes a blank 4 by 4 image. ImageIO works here because Robolectric runs on the desktop
        // JVM.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The source is a PNG in the picker's cache, but the result is expected under a .jpeg name
        // in the game's files directory.
        assertTrue(new File(game.getFilesDir(), "mypic.jpeg").length() > 0);
        assertEquals(List.of("NativeCallbackHandler.HandleBridgeCall({\"handle\":\"ProfilePicChosen\",\"data\":\"mypic.jpeg\"})"),
                UnityPlayer.sentMessages);
        assertTrue(picker.isFinishing());
    }
}
