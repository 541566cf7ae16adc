/*
 * Drives a Robocode robot that keeps its radar on one opponent, orbits it inside a rounded wall
 * box, and aims using GFTWave statistics. Each scan runs onScannedRobot, which refreshes the
 * position fields, calls move, estimates the opponent's bullet speed from its energy drops, then
 * builds a wave, turns the gun and fires. Static fields are shared by all instances; instance
 * fields are rewritten on every scan.
 */
package syvafen;

import static java.lang.Math.*;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;

import robocode.AdvancedRobot;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Basilisk extends AdvancedRobot {

    static double bulletPower;
    private static double lateralDirection;
    private static double lastEnemyVelocity;

    static final double MAX_VELOCITY = Rules.MAX_VELOCITY;
    static final double WALL_MARGIN = 25;

    static double alpha;
    static double enemyEnergy = 100.0;
    static double enemyFirePower;
    /**
     * Evaluated once at class load while enemyFirePower is still 0, so it starts at 20 until a
     * detected shot replaces it.
     */
    static double enemyBulletVelocity = 20 - 3 * enemyFirePower;

    Point2D robotLocation;
    Point2D enemyLocation;

    double enemyDistance;
    double enemyAbsoluteBearing;
    double enemyVelocity;
    double movementLateralAngle;
    double direction = 1;

    public void run() {
        setAdjustRadarForGunTurn(true);
        setAdjustGunForRobotTurn(true);
        setBodyColor(new Color(40, 100, 100));
        setGunColor(new Color(34, 50, 50));
        setRadarColor(new Color(0, 255, 0));
        setScanColor(new Color(0, 255, 0));
        // Spins the radar until the first scan; after that, the turn set in onScannedRobot keeps
        // it on the target.
        turnRadarRightRadians(Double.POSITIVE_INFINITY);
        while(true) {
            scan();
        }
    }

    public void onScannedRobot(ScannedRobotEvent event) {
        final double radarOffset = getHeadingRadians() + event.getBearingRadians() - getRadarHeadingRadians();

        robotLocation = new Point2D.Double(getX(), getY());
        enemyAbsoluteBearing = getHeadingRadians() + event.getBearingRadians();
        enemyDistance = event.getDistance();
        enemyVelocity = event.getVelocity();
        enemyLocation = vectorToLocation(enemyAbsoluteBearing, enemyDistance, robotLocation);
        // Bullet speed over distance, e.g. 20 / 400 = 0.05, read by considerChangingDirection.
        alpha = 1 /(enemyDistance / enemyBulletVelocity);
        // The orbit offset grows with distance: 400 gives 0.2 rad.
        movementLateralAngle = enemyDistance / 2000;
        
        move();

        // Any drop within the legal bullet-power range is treated as a shot; other changes leave
        // the estimate unchanged.
        double enemyEnergyDrop = enemyEnergy - event.getEnergy();
        enemyEnergy = event.getEnergy();
        if (enemyEnergyDrop >= Rules.MIN_BULLET_POWER && enemyEnergyDrop <= Rules.MAX_BULLET_POWER) {
            enemyFirePower = enemyEnergyDrop;
            enemyBulletVelocity = Rules.getBulletSpeed(enemyFirePower);
        }
        if (enemyVelocity != 0) {
            lateralDirection = GFTUtils.sign(enemyVelocity * sin(event.getHeadingRadians() - enemyAbsoluteBearing));
        }

        GFTWave wave = new GFTWave(this);
        wave.gunLocation = new Point2D.Double(getX(), getY());
        GFTWave.targetLocation = GFTUtils.project(wave.gunLocation, enemyAbsoluteBearing, enemyDistance);
        wave.lateralDirection = lateralDirection;
        // At distance 400 this gives 1.5 + 0.5 = 2.0, which is then capped by a fifth of this
        // robot's energy and a quarter of the opponent's energy.
        bulletPower = Math.min(1.5 + 200 / enemyDistance, getEnergy() / 5);
        wave.bulletPower = Math.min(event.getEnergy() / 4, bulletPower);
        wave.setSegmentations(enemyDistance, enemyVelocity, lastEnemyVelocity);
        lastEnemyVelocity = enemyVelocity;
        wave.bearing = enemyAbsoluteBearing;
        setTurnGunRightRadians(Utils.normalRelativeAngle(enemyAbsoluteBearing - getGunHeadingRadians() + wave.mostVisitedBearingOffset()));

        if(getEnergy() > 0.4) {
            setFire(wave.bulletPower);
        }
        if(getEnergy() >= wave.bulletPower) {
            addCustomEvent(wave);
        }
        // Turning by exactly the offset to the opponent keeps the radar locked on it.
        setTurnRadarRightRadians(Utils.normalRelativeAngle(radarOffset));
    }

    void move() {
        if(enemyDistance > 200) {
            considerChangingDirection();
        }
        for (int i = 0; i < 2; i++) {
            Point2D movementPoint = null;
            double counter = 0;
            // Each try pulls the point 1% closer, from 110% of the distance down to 11%, until it
            // lies inside the box or 100 tries have run.
            do {
                movementPoint = vectorToLocation(absoluteBearing(enemyLocation, robotLocation)
                        + movementLateralAngle * direction, enemyDistance * (1.1 - counter / 100.0),
                        enemyLocation);
            } while (++counter < 100 && !fieldRectangle(WALL_MARGIN).contains(movementPoint));
            goTo(movementPoint);
            // Many tries mean little room. The first pass flips direction and retries once more
            // than 22 tries were needed; the second pass uses a random, looser limit.
            if (counter < 23 + i * 200 * random()) {
                break;
            }
            direction *= -1;
        }
    }

    void considerChangingDirection() {
        // With alpha 0.05, pow gives about 0.86, so a flip needs random() above about 0.92, which
        // happens on roughly 8% of scans.
        if (random() * 0.9 > 0.96 * pow(alpha, alpha)) {
            direction *= -1;
        }
    }

    RoundRectangle2D fieldRectangle(double margin) {
        return new RoundRectangle2D.Double(margin, margin, getBattleFieldWidth() - margin * 2, getBattleFieldHeight() - margin * 2, 75, 75);
    }

    void goTo(Point2D destination) {
        double angle = Utils.normalRelativeAngle(absoluteBearing(robotLocation, destination) - getHeadingRadians());
        // atan(tan) folds the angle into -pi/2..pi/2. When this changes it, e.g. 2.5 rad becomes
        // about -0.64, the robot makes the smaller turn and drives backward.
        double turnAngle = Math.atan(Math.tan(angle));
        setTurnRightRadians(turnAngle);
        setAhead(robotLocation.distance(destination) * (angle == turnAngle ? 1 : -1));
        // getTurnRemaining is in degrees, so the robot stops while more than 33 degrees of turn
        // remain.
        setMaxVelocity(Math.abs(getTurnRemaining()) > 33 ? 0 : MAX_VELOCITY);
    }

    static Point2D vectorToLocation(double angle, double length, Point2D sourceLocation) {
        return vectorToLocation(angle, length, sourceLocation, new Point2D.Double());
    }

    static Point2D vectorToLocation(double angle, double length, Point2D sourceLocation, Point2D destinationLocation) {
        // Robocode headings run clockwise from north, so x uses sin and y uses cos.
        destinationLocation.setLocation(sourceLocation.getX() + sin(angle) * length, sourceLocation.getY() + cos(angle) * length);
        return destinationLocation;
    }

    static double absoluteBearing(Point2D source, Point2D target) {
        return atan2(target.getX() - source.getX(), target.getY() - source.getY());
    }
}
