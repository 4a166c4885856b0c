/*
 * Runs a three-round battle on an 800 by 600 field between the robots that the repository pattern
 * selects. A listener gathers, every turn, the printed output of robots whose names start with
 * selsalix, and stores the sorted results when the battle completes. The test then checks for two
 * results, positive bullet damage for the selsalix entry and the "pOne - " text in the output.
 */
package selsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * A real battle in Robocode's engine, in the home that the build lays out under target/.
 */
public class SelsaLixBattleTest
{
	StringBuilder output_ = new StringBuilder();
	BattleResults[] results_;

	@Test
	public void FightsAndPrintsItsPowerTable()
	{
		// The robocode.home system property must name an installed engine home, or the engine
		// cannot start.
		RobocodeEngine engine = new RobocodeEngine(new File(System.getProperty("robocode.home")));
		engine.addBattleListener(new BattleAdaptor()
		{
			public void onTurnEnded(TurnEndedEvent event)
			{
				for (IRobotSnapshot robot : event.getTurnSnapshot().getRobots())
					if (robot.getName().startsWith("selsalix"))
						output_.append(robot.getOutputStreamSnapshot());
			}

			public void onBattleCompleted(BattleCompletedEvent event)
			{
				results_ = event.getSortedResults();
			}
		});
		// The true argument makes runBattle wait until the battle ends, so results_ is filled
		// before the assertions read it.
		engine.runBattle(new BattleSpecification(3, new BattlefieldSpecification(800, 600), engine.getLocalRepository("selsalix.SelsaLix*,sample.Crazy")), true);
		engine.close();

		assertEquals(2, results_.length);
		for (BattleResults result : results_)
			if (result.getTeamLeaderName().startsWith("selsalix"))
				assertTrue("bullet damage " + result.getBulletDamage(), result.getBulletDamage() > 0);
		assertTrue(output_.toString(), output_.toString().contains("pOne - "));
	}
}
