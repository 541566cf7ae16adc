package syvafen;

import static java.lang.Math.*;

import java.awt.geom.Point2D;

import robocode.AdvancedRobot;
import robocode.Condition;
import robocode.Rules;
import robocode.util.Utils;

/**
 * A virtual bullet fired at every scan: when it reaches the enemy it counts the guess factor the
 * enemy moved to, and the gun aims at the factor most visited in the wave's segment.
 */
public class GFTWave extends Condition {

    static final int BINS = 25;
    static final int MIDDLE_BIN = (BINS - 1) / 2;
    static final double DISTANCE_STEP = 150;
    // Segmented by distance, speed, and slowing down, steady or speeding up.
    static int[][][][] statBuffers = new int[6][5][3][BINS];

    static Point2D targetLocation;

    Point2D gunLocation;
    double lateralDirection;
    double bulletPower;
    double bearing;

    AdvancedRobot robot;
    long fireTime;
    int[] buffer;

    GFTWave(AdvancedRobot robot) {
        this.robot = robot;
        fireTime = robot.getTime();
    }

    public boolean test() {
        if ((robot.getTime() - fireTime) * Rules.getBulletSpeed(bulletPower) >= gunLocation.distance(targetLocation)) {
            buffer[currentBin()]++;
            robot.removeCustomEvent(this);
        }
        return false;
    }

    void setSegmentations(double distance, double velocity, double lastVelocity) {
        int distanceIndex = (int) min(statBuffers.length - 1, distance / DISTANCE_STEP);
        int velocityIndex = (int) abs(velocity / 2);
        int accelerationIndex = (int) signum(abs(velocity) - abs(lastVelocity)) + 1;
        buffer = statBuffers[distanceIndex][velocityIndex][accelerationIndex];
    }

    double mostVisitedBearingOffset() {
        return lateralDirection * maxEscapeAngle() * (mostVisitedBin() - MIDDLE_BIN) / MIDDLE_BIN;
    }

    int mostVisitedBin() {
        int mostVisited = MIDDLE_BIN;
        for (int i = 0; i < BINS; i++) {
            if (buffer[i] > buffer[mostVisited]) {
                mostVisited = i;
            }
        }
        return mostVisited;
    }

    int currentBin() {
        double offset = Utils.normalRelativeAngle(Basilisk.absoluteBearing(gunLocation, targetLocation) - bearing);
        double guessFactor = max(-1, min(1, offset / maxEscapeAngle())) * lateralDirection;
        return (int) round(guessFactor * MIDDLE_BIN) + MIDDLE_BIN;
    }

    double maxEscapeAngle() {
        return asin(Rules.MAX_VELOCITY / Rules.getBulletSpeed(bulletPower));
    }
}
