/*
 * Activity that exists for one gallery pick. onCreate launches an ACTION_PICK intent for any image
 * type. onActivityResult saves the image when the pick succeeded, then finishes with the picker's
 * result code in every case. Saving decodes the chosen content into a bitmap, re-encodes it and
 * writes the bytes before Unity is called, so Unity is told only after the file exists.
 */
package velvinix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import in.mellavo.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Lets the player pick a profile picture from the gallery. The picked image is saved as
 * Constants.PROFILE_PIC and Unity is told through ProfilePicChosen; a cancel only closes.
 */
public class ImagePickService extends Activity {
    private static final int PICK_IMAGE = 1;
    private static Activity activity;

    public static void setActivity(Activity pActivity) {
        activity = pActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setType("image/*");
        startActivityForResult(pick, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, RESULT_OK and a non-null data URI must all hold; a cancel comes back
        // without them and goes straight to finishing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            saveImage(data.getData());
        }
        setResult(resultCode);
        finish();
    }

    private void saveImage(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Whatever format the gallery held, the image is re-encoded as JPEG at quality 90
            // before saving.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            Util.SaveFileAs(Constants.PROFILE_PIC, stream.toByteArray());
            UnityPlayer.UnitySendMessage("NativeCallbackHandler", Constants.METHOD_HANDLE_BRIDGE_CALL,
                    Util.GetCallbackToUnityData(Constants.PROFILE_PIC, Constants.METHOD_PROFILE_PIC_CHOSEN).toString());
        } catch (Exception e) {
            // A failure while opening, decoding, encoding or saving ends here, before Unity is
            // messaged, so a failed pick only logs.
            Log.e("WORDROLL", "Failed to pick image", e);
        }
    }
}
