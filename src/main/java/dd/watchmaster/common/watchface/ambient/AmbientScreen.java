/*
 * Holds the display-mode flags a watch face sets for ambient rendering: burn-in protection,
 * low-bit ambient, round screen and an ambient type. onDraw draws nothing here. Subclasses
 * override the setters to react to flag changes and override onDraw to paint the face.
 */
package dd.watchmaster.common.watchface.ambient;

import android.graphics.Canvas;
import android.graphics.Typeface;

import dd.watchmaster.common.watchface.AmbientManager;

public class AmbientScreen {

    private static final Typeface BOLD_TYPEFACE = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    private static final Typeface NORMAL_TYPEFACE = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

    public AmbientScreen() {

    }

    private boolean burnInProtection;
    private boolean lowBitAmbient;
    private boolean round;
    private AmbientManager.Ambient type;

    public void setBurnInProtection(boolean burnInProtection) {
        this.burnInProtection = burnInProtection;
    }

    public boolean isBurnInProtection() {
        return burnInProtection;
    }

    public void setLowBitAmbient(boolean lowBitAmbient) {
        this.lowBitAmbient = lowBitAmbient;
    }

    public boolean isLowBitAmbient() {
        return lowBitAmbient;
    }

    public void setRound(boolean round) {
        this.round = round;
    }

    public boolean isRound() {
        return round;
    }

    public void setType(AmbientManager.Ambient type) {
        this.type = type;
    }

    public AmbientManager.Ambient getType() {
        return type;
    }

    /**
     * Subclasses override this to draw. It is left empty so a bare instance renders a blank
     * ambient screen.
     */
    public void onDraw(Canvas canvas) {

    }
}
