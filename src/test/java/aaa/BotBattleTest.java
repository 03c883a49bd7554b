/*
 * Runs a two-round Robocode battle of our robot against a sample robot. It checks that our bullets
 * did damage, that each round printed hit statistics once, and that the output names no exception
 * or error. A listener copies our robot's output every turn and keeps the results when the battle
 * completes.
 */
package aaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSpecification;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * A short battle in Robocode of the real robot, from the compiled classes, against a sample robot
 * that fires back.
 */
public class BotBattleTest
{
	@Test
	public void aimsFiresAndPrintsHitStatistics() throws Exception
	{
		final Path home = Paths.get("target", "robocode-home").toAbsolutePath();
		final Path robots = home.resolve("robots");
		Files.createDirectories(robots);
		// Each link is made only when absent, since createSymbolicLink fails on a name that
		// already exists, as after an earlier run.
		if (!Files.exists(robots.resolve("aaa")))
			Files.createSymbolicLink(robots.resolve("aaa"), Paths.get("target", "classes", "aaa").toAbsolutePath());
		if (!Files.exists(robots.resolve("sample")))
			Files.createSymbolicLink(robots.resolve("sample"), Paths.get("/usr/share/games/robocode/robots/sample"));

		final StringBuilder output = new StringBuilder();
		// A one-element array lets the anonymous listener store the results through a variable
		// that stays effectively final.
		final BattleResults[][] results = new BattleResults[1][];
		final RobocodeEngine engine = new RobocodeEngine(home.toFile());
		engine.addBattleListener(new BattleAdaptor()
		{
			@Override
			public void onTurnEnded(TurnEndedEvent event)
			{
				for (IRobotSnapshot robot : event.getTurnSnapshot().getRobots())
					if (robot.getName().startsWith("aaa.Bot"))
						output.append(robot.getOutputStreamSnapshot());
			}


			@Override
			public void onBattleCompleted(BattleCompletedEvent event)
			{
				results[0] = event.getIndexedResults();
			}
		});
		final RobotSpecification[] selected = engine.getLocalRepository("aaa.Bot*,sample.Crazy");
		// With true the call waits for the battle to end, so the output and results are filled in
		// before the checks.
		engine.runBattle(new BattleSpecification(2, new BattlefieldSpecification(800, 600), selected), true);
		engine.close();

		// In the next check, the split pieces less one count the round-end statistic lines; limit
		// -1 keeps trailing empty pieces.
		assertTrue(results[0][0].getBulletDamage() > 0);
		// Hit statistics at the end of each round, and nothing thrown.
		assertEquals(2, output.toString().split("onRoundEnded: hit = \\d+, missed = \\d+, hitBullet = \\d+\\s+hitRate = ", -1).length - 1);
		// (?s) lets the dot cross line breaks, so Exception or Error anywhere in the output fails,
		// with the whole output as the message.
		assertFalse(output.toString(), output.toString().matches("(?s).*(Exception|Error)\\b.*"));
	}
}
