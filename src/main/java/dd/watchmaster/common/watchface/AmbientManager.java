/*
 * Selects how the watch face looks in ambient mode and draws the simple ambient screens. The
 * ambient screen is built lazily on draw and cleared whenever the mode changes, so the next draw
 * rebuilds it. The low-bit, burn-in and round flags are stored here, pushed to an existing screen,
 * and applied to each new one.
 */
package dd.watchmaster.common.watchface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import dd.watchmaster.common.watchface.ambient.AmbientScreen;
import dd.watchmaster.common.watchface.ambient.AmbientSimpleAnalog;
import dd.watchmaster.common.watchface.ambient.AmbientSimpleDigital;

public class AmbientManager {

    public enum Ambient {normal, gray, normal_hour_min, simple_digital, simple_analog, simple_digital_24}

    private Ambient ambientMode;
    private boolean lowBitAmbient;
    private boolean burnInProtection;
    /**
     * Defaults to a round display until setRound says otherwise.
     */
    private boolean round = true;
    private final Context context;
    private AmbientScreen screen;

    public AmbientManager(Context context) {
        this.context = context;
    }

    public boolean isLowBitAmbient() {
        return lowBitAmbient;
    }

    public void setAmbientMode(String ambient, Ambient ambientDefault) {
        try {
            // valueOf needs the exact, case-sensitive constant name; unknown names fall back to
            // ambientDefault, but a null string throws NullPointerException, which this catch does
            // not handle.
            setAmbientMode(Ambient.valueOf(ambient));
        } catch (IllegalArgumentException ex) {
            setAmbientMode(ambientDefault);
        }
    }

    public void setAmbientMode(Ambient ambient) {
        this.ambientMode = ambient;
        // Dropping the screen forces draw to build the one for the new mode.
        screen = null;
    }

    public boolean isRound() {
        return round;
    }

    public void reset() {
        // Unlike setAmbientMode, leaves any built screen in place, so a later draw keeps using it.
        ambientMode = Ambient.normal;
    }

    public Ambient getAmbient() {
		// ambientMode starts null, so before any setter the mode reads as normal.
		if (ambientMode == null) {
			ambientMode = Ambient.normal;
		}

        return ambientMode;
    }

    public void setBurnInProtection(boolean burnInProtection) {
        if (screen != null) {
            screen.setBurnInProtection(burnInProtection);
        }

        this.burnInProtection = burnInProtection;
    }

    public void setLowBitAmbient(boolean lowBitAmbient) {
        if (screen != null) {
            screen.setLowBitAmbient(lowBitAmbient);
        }

        this.lowBitAmbient = lowBitAmbient;
    }

    public void draw(Canvas canvas) {
        if (screen == null) {
            // Only the three simple_* modes create a screen; for normal, gray or normal_hour_min
            // screen stays null and the next line throws, so callers invoke draw only for simple_*
            // modes.
            switch (getAmbient()) {
                case simple_digital:
                    screen = new AmbientSimpleDigital(context);
                    screen.setType(getAmbient());
                    break;

                case simple_analog:
                    screen = new AmbientSimpleAnalog(context);
                    break;

                case simple_digital_24:
                    screen = new AmbientSimpleDigital(context);
                    screen.setType(getAmbient());
                    break;
            }

            // Flags set before the screen existed are applied here, right after construction.
            screen.setBurnInProtection(burnInProtection);
            screen.setLowBitAmbient(lowBitAmbient);
            screen.setRound(round);
        }

        // Fills the canvas with opaque black before the screen draws on top.
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC_OVER);
        screen.onDraw(canvas);
    }

    public void setRound(boolean round) {
        this.round = round;

        if (screen != null) {
            screen.setRound(round);
        }
    }
}
