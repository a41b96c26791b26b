/*
 * Background work for the photo editor, chosen by request code. Code 1 gives the preview view a
 * list of six filter chains. Code 2 decodes the source image, applies one fixed chain through the
 * native filter library and saves the result. Code 103 builds the composite image and, in "live"
 * state, uploads it. Codes 1 and 2 log and swallow their exceptions. Code 103 lets exceptions
 * reach the caller.
 */
package com.pribelor.magics.activity;

import android.graphics.Bitmap;

import com.pribelor.magics.app.Constant;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.wysaid.nativePort.CGENativeLibrary;

class PhotoEditFilterTask implements AsyncCallback {
    final PhotoEditActivity activity;

    PhotoEditFilterTask(PhotoEditActivity photoEditActivity) {
        this.activity = photoEditActivity;
    }

    @Override
    public Object async(int i, Object obj) {
        if (i == 1) {
            // The entries go to the preview view in the order they are added.
            List<String> arrayList = new ArrayList<>();
            try {
                // Each entry is one chain of space-separated "@" steps, read as a whole by the
                // filter library.
                arrayList.add("@curve R(0, 0)(71, 65)(194, 204)(255, 255)G(0, 0)(63, 63)(183, 183)(255, 255)B(0, 0)(74, 55)(81, 70)(189, 184)(255, 255)RGB(0, 0)(49, 52)(125, 162)(255, 255) @curve R(0, 0)(176, 162)(255, 255)G(0, 0)(90, 71)(197, 202)(255, 255)B(0, 0)(186, 191)(255, 255) @curve R(0, 0)(95, 62)(172, 189)(255, 255)G(0, 0)(62, 49)(89, 92)(95, 100)(186, 189)(255, 255)B(0, 0)(157, 145)(255, 255) @adjust shadowhighlight 39 -64 @adjust contrast 0.96 @curve RGB(0, 0)(89, 81)(165, 140)(211, 194)(255, 255)");
                arrayList.add("@curve R(0, 0)(55, 46)(199, 207)(255, 255)G(0, 0)(82, 76)(202, 196)(255, 255)B(0, 0)(70, 81)(194, 194)(255, 255)RGB(0, 0)(63, 94)(172, 219)(255, 255) @adjust colorbalance -0.2 -0.1 -0.14 @adjust level 0 0.92 1.04 @vignette 0.29 0.92 @adjust hsl 0 -0.17 0 @adjust whitebalance 0.11 0.99 ");
                arrayList.add("@curve R(0, 0)(210, 208)(255, 255)B(0, 0)(68, 90)(175, 194)(255, 255)RGB(0, 0)(46, 60)(160, 202)(255, 255) @vigblend mix 0 0 0 255 100 0.49 0.66 0.5 0.5 3 @adjust colorbalance -0.01 0 -0.04 @adjust shadowhighlight -1 -41 @vigblend multiply 0 0 0 255 100 0.62 0.91 0.5 0.5 3 @selcolor yellow(-17, 0, 0, 0) @vignette 0.36 1 @selcolor green(-3, 0, -9, 0) blue(11, 0, 0, 0) cyan(0, 16, 0, 0)");
                arrayList.add("@curve R(0, 0)(54, 49)(86, 89)(191, 194)(255, 255)G(0, 0)(60, 58)(121, 124)(204, 197)(255, 255)B(0, 0)(68, 68)(213, 200)(255, 255)RGB(0, 0)(65, 94)(175, 216)(255, 255) @adjust saturation 0.89 @adjust shadowhighlight -6 -41 @adjust colorbalance 0.08 -0.01 -0.13 @adjust saturation 0.86 @vignette 0.38 0.99 @adjust brightness 0.08 @adjust contrast 0.97");
                arrayList.add("@adjust monochrome 0 0 0 0 0 0 @adjust contrast 1.12 @adjust brightness 0.15 @adjust exposure -0.26 @adjust shadowhighlight 1 -45");
                arrayList.add("@beautify bilateral 10 4 1 @style haze -0.5 -0.5 1 1 1 @curve RGB(0, 0)(94, 20)(160, 168)(255, 255) @curve R(0, 0)(129, 119)(255, 255)B(0, 0)(135, 151)(255, 255)RGB(0, 0)(146, 116)(255, 255)");
                // If any step above throws, the exception is printed and the preview view gets no
                // list.
                this.activity.previewFilterView.setFilterNames(arrayList, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (i == 2) {
            try {
                // The image at imagePath is decoded with the screen width as the size argument.
                Bitmap decodeFileFixed = new BitmapUtils().decodeFileFixed(this.activity.imagePath, AppUtils.getScreenWidth(this.activity));
                // This chain is the same text as the sixth preview entry. The bitmap saved on the
                // next line is the one passed in here, so the effect has to be written back into
                // it.
                CGENativeLibrary.filterImage_MultipleEffectsWriteBack(decodeFileFixed, "@beautify bilateral 10 4 1 @style haze -0.5 -0.5 1 1 1 @curve RGB(0, 0)(94, 20)(160, 168)(255, 255) @curve R(0, 0)(129, 119)(255, 255)B(0, 0)(135, 151)(255, 255)RGB(0, 0)(146, 116)(255, 255)", 1.0f);
                // If decoding, filtering or saving throws, filterImagePath keeps its earlier
                // value.
                this.activity.filterImagePath = BitmapUtils.saveBitmapToFile(Constant.APP_MAGICS_ROOT_DIRECTORY, decodeFileFixed);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else if (i == 103) {
            String buildSyntheticImage = this.activity.buildSyntheticImage();
            // Only "live" uploads. In any other state the composite path is returned without an
            // upload.
            if ("live".equals(this.activity.functionState)) {
                int uploadResult = this.activity.uploadToServer(buildSyntheticImage);
                if (uploadResult != 0) {
                    // Any non-zero upload result comes back as its decimal string (e.g. 7 becomes
                    // "7") instead of a path. The caller must tell the two kinds of string apart.
                    return "" + uploadResult;
                }
            }
            return buildSyntheticImage;
        }
        // Any other request code returns null.
        return null;
    }
}
