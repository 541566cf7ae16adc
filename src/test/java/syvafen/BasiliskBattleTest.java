/*
 * Runs 10-round Robocode battles on an 800 by 600 field between Basilisk and a sample robot. While
 * its battle runs, the test instance is registered as a listener that records the first robot's
 * final results, the distance it moved in each round and how many turns it spent hitting a wall.
 * The last test bypasses the engine and calls onScannedRobot through a stub peer.
 */
package syvafen;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.ScannedRobotEvent;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

public class BasiliskBattleTest extends BattleAdaptor {

    /**
     * Static, so the one engine built in startEngine serves every test; each test gets a fresh
     * instance, so the counters below start at zero.
     */
    static RobocodeEngine engine;

    BattleResults basilisk;
    double[] travelled = new double[10];
    IRobotSnapshot last;
    int turns;
    int wallTurns;

    /** Lays out the working directory as ./battle does. */
    @BeforeClass
    public static void startEngine() throws Exception {
        File dir = new File("target/robocode").getAbsoluteFile();
        new File(dir, "config").mkdirs();
        // Copies the installed sample robots so getLocalRepository can find the opponents; waitFor
        // holds the setup until the copy is done.
        new ProcessBuilder("cp", "-r", "/usr/share/games/robocode/robots", dir.getPath()).inheritIO().start().waitFor();
        Files.writeString(new File(dir, "config/robocode.properties").toPath(),
                "robocode.options.development.path=" + new File("target/classes").getAbsolutePath() + "\n");
        engine = new RobocodeEngine(dir);
    }

    BattleResults fight(String opponent) {
        engine.addBattleListener(this);
        // The true argument blocks until the battle is over, so basilisk is already set when it is
        // returned.
        engine.runBattle(new BattleSpecification(10, new BattlefieldSpecification(800, 600),
                engine.getLocalRepository("syvafen.Basilisk*," + opponent)), true);
        // Removing the listener stops later battles on the shared engine from writing into this
        // instance.
        engine.removeBattleListener(this);
        return basilisk;
    }

    // Basilisk is the first contestant.
    public void onBattleCompleted(BattleCompletedEvent event) {
        basilisk = event.getIndexedResults()[0];
    }

    public void onTurnEnded(TurnEndedEvent event) {
        IRobotSnapshot robot = event.getTurnSnapshot().getRobots()[0];
        // Turn 1 and earlier are skipped because last is never reset and would still hold the
        // previous round's final position.
        if (event.getTurnSnapshot().getTurn() > 1) {
            travelled[event.getTurnSnapshot().getRound()] += Math.hypot(robot.getX() - last.getX(), robot.getY() - last.getY());
        }
        turns++;
        wallTurns += robot.getState() == RobotState.HIT_WALL ? 1 : 0;
        last = robot;
    }

    @Test
    public void winsEveryRoundAgainstSittingDuck() {
        BattleResults results = fight("sample.SittingDuck");
        assertEquals(10, results.getFirsts());
        assertTrue(results.getBulletDamage() > 0);
    }

    @Test
    public void orbitsWithoutHittingWalls() {
        fight("sample.SpinBot");
        for (double distance : travelled) {
            assertTrue(distance > 1000);
        }
        // Integer division: with 5000 turns in total, at most 49 may be spent against a wall.
        assertTrue(wallTurns < turns / 100);
    }

    @Test
    public void waveAimWinsAgainstWalls() {
        assertTrue(fight("sample.Walls").getFirsts() >= 8);
    }

    @Test
    public void readsEnemyFirePowerFromItsEnergyDrop() {
        Basilisk robot = new Basilisk();
        // A peer that answers 0 to every question, so Basilisk has no energy to fire with.
        robot.setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IAdvancedRobotPeer.class},
                (proxy, method, args) -> method.getReturnType() == long.class ? (Object) 0L : method.getReturnType() == double.class ? (Object) 0.0 : null));
        for (double energy : new double[] {100, 100, 98}) {
            robot.onScannedRobot(new ScannedRobotEvent("enemy", energy, 0, 400, 0, 0, false));
        }
        // The 2-point drop between the second and third scans should read as power 2, and 20 - 3 *
        // 2 = 14.
        assertEquals(14, Basilisk.enemyBulletVelocity, 0);
    }
}
