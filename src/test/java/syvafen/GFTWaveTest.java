/*
 * Checks that a power-2 GFTWave fired from (400, 300) counts a visit only once it reaches the
 * target, then aims at that visit's bin. The stub robot uses a test-set clock and records
 * removals.
 */
package syvafen;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;

import org.junit.Test;

import robocode.AdvancedRobot;
import robocode.Condition;

public class GFTWaveTest {

    long time;
    Condition removed;
    AdvancedRobot robot = new AdvancedRobot() {
        public long getTime() {
            return time;
        }

        public void removeCustomEvent(Condition condition) {
            removed = condition;
        }
    };

    GFTWave wave(double lateralDirection, double distance) {
        GFTWave wave = new GFTWave(robot);
        wave.gunLocation = new Point2D.Double(400, 300);
        wave.lateralDirection = lateralDirection;
        wave.bulletPower = 2;
        // Speed 8 with no change gives velocity index 4 and acceleration index 1; distance 280
        // gives index 1, 500 gives index 3.
        wave.setSegmentations(distance, 8, 8);
        return wave;
    }

    @Test
    public void countsWhereTheEnemyWentAndAimsThere() {
        GFTWave.statBuffers = new int[6][5][3][GFTWave.BINS];
        GFTWave wave = wave(1, 280);
        double halfEscapeAngle = wave.maxEscapeAngle() / 2;
        // bearing stays 0, so the offset is half the escape angle: guess factor 0.5, bin round(0.5
        // * 12) + 12 = 18.
        GFTWave.targetLocation = Basilisk.vectorToLocation(halfEscapeAngle, 280, wave.gunLocation);

        // At 14 a tick the wave needs 20 ticks to reach 280.
        time = 19;
        assertFalse(wave.test());
        assertNull(removed);
        assertEquals(0, wave(1, 280).mostVisitedBearingOffset(), 0);
        time = 21;
        assertFalse(wave.test());
        assertSame(wave, removed);

        // (18 - 12) / 12 gives half the angle; direction -1 shares the buffer and mirrors it.
        assertEquals(halfEscapeAngle, wave(1, 280).mostVisitedBearingOffset(), 1e-9);
        assertEquals(-halfEscapeAngle, wave(-1, 280).mostVisitedBearingOffset(), 1e-9);
        assertEquals(0, wave(1, 500).mostVisitedBearingOffset(), 0);
    }
}
