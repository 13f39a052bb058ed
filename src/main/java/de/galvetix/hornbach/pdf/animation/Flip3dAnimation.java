/*
 * Builds one camera rotation matrix per animation frame, shifted so the view turns about a fixed
 * point.
 */
package de.galvetix.hornbach.pdf.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the view about the horizontal axis through (centerX, centerY) from fromDegrees to toDegrees.
 */
public class Flip3dAnimation extends Animation {

    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final Camera camera = new Camera();

    public Flip3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        // save and restore keep the shared Camera unrotated between frames, so the angles do not
        // add up.
        camera.save();
        // The angle moves linearly with interpolatedTime; for a turn from 0 to 90 degrees, a time
        // of 0.5 gives 45.
        camera.rotateX(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
        camera.getMatrix(matrix);
        camera.restore();
        // preTranslate moves the centre to the origin before the rotation, and postTranslate moves
        // it back afterwards.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
