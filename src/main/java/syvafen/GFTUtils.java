/*
 * Sign maps zero to +1; project passes its arguments, reordered, to Basilisk.vectorToLocation.
 */
package syvafen;

import java.awt.geom.Point2D;

public class GFTUtils {

    static double sign(double v) {
        return v < 0 ? -1 : 1;
    }

    static Point2D project(Point2D sourceLocation, double angle, double length) {
        return Basilisk.vectorToLocation(angle, length, sourceLocation);
    }
}
