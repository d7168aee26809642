/*
 * Loads a watch face preview image from a URL into an ImageView with Picasso, optionally cropped
 * to a circle for round screens.
 */
package dd.watchdesigner.data;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import dd.watchdesigner.ui.CircleTransform;

public class WatchFaceObj {

    /**
     * Separator string padded with a space on each side.
     */
    public static String DOT = " ・ ";

    public static void loadWatchPreview(Context context, String previewUrl, View view, boolean isRound, boolean defaultSize) {
        // defaultSize scales the image to 200 by 200 pixels before display; view must be an
        // ImageView or the cast throws ClassCastException.
        if (defaultSize) {
            if (isRound) {
                Picasso.with(context).load(previewUrl).resize(200,200).transform(new CircleTransform()).into(((ImageView) view));
            } else {
                Picasso.with(context).load(previewUrl).resize(200,200).into(((ImageView) view));
            }
        } else {
            if (isRound) {
                Picasso.with(context).load(previewUrl).transform(new CircleTransform()).into(((ImageView) view));
            } else {
                Picasso.with(context).load(previewUrl).into(((ImageView) view));
            }
        }
    }
}
