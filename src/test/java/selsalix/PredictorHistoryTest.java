package selsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import robocode.util.Utils;

public class PredictorHistoryTest
{
	Point2D.Double me_ = new Point2D.Double(400, 200);
	Point2D.Double enemy_ = new Point2D.Double(400, 500);

	@Test
	public void AimsWhereOurWavesFoundTheEnemy()
	{
		PredictorHistory history = new PredictorHistory();
		history.SetLimit(800, 600, 15);
		double[] status = StatusBuilder.GetStatusArray(8, 0.5, 20, 0.5, 0, 0);
		// the enemy was found at 0.8 of the arc in this status, and at 0.1 in others
		for (int i = 0; i < 60; i++)
			history.AddResult(0.1, StatusBuilder.GetStatusArray(i % 8 - 8, i * 0.1, 20, 0.5, i % 2, 0));
		for (int i = 0; i < 10; i++)
			history.AddResult(0.8, status);

		// an arc of 0.6 at 290 has 6 cells of 0.1 for a tank 30 wide; 0.8 lies in cell 5
		for (int i = 0; i < 20; i++)
			assertEquals(1.0 + 0.5, history.ChooseAngleToFire(1.0, 0.6, 290, status), 1e-9);
	}

	// An enemy wave as onScannedRobot builds it, fired at us from enemy_
	BulletFollower EnemyWave()
	{
		PredictFireablePositions predictions = new PredictFireablePositions(18, 782, 582, PowerSelector.pos_);
		predictions.CalculatePosiblePositions(me_, 0, Math.PI / 2, 3, enemy_, enemy_, 0, false, false);
		return new BulletFollower(enemy_, predictions.angleBegin_, predictions.angleArc_, predictions.distance_, 3, -18, 100, 0, me_, 0, Math.PI / 2, predictions.wallLeft_, predictions.wallRight_);
	}

	// run()'s choice of a safe place, with the strategic point where we stand
	Point2D.Double ChooseSavePlace(PredictorHistory history, BulletFollower wave)
	{
		PredictFireablePositions avoidance = new PredictFireablePositions(18, 782, 582, PowerSelector.pos_);
		avoidance.CalculatePosiblePositions(me_, 0, Math.PI / 2, wave.bulletPower_, wave.firePos_, wave.firePos_, 2, true, false);
		avoidance.CalculatePosiblePositions(me_, 0, Math.PI / 2, wave.bulletPower_, wave.firePos_, enemy_, 2, true, true);
		return history.ChooseSavePlace(avoidance.posiblePositions_, wave, me_);
	}

	@Test
	public void DodgesRecordedHitsUnlessOurBulletShadowsThem()
	{
		PredictorHistory history = new PredictorHistory();
		history.SetLimit(800, 600, 18);
		BulletFollower wave = EnemyWave();
		assertTrue(ChooseSavePlace(history, wave).distance(me_) < 10);

		// our bullet, fired at the same turn a little right of the enemy, crosses the wave
		BulletFollower shadowed = EnemyWave();
		// Fired at the same turn, 100, with power 3, so both fronts move at 11 a turn.
		shadowed.FoundBulletShadows(new BulletFollower(me_, 0, 1, 300, 3, 18, 100, 0.05, enemy_, 0, 0, 0, 0));
		assertEquals(1, shadowed.bulletShadows_.size());
		// The middle of the shadow, measured from the start of the wave's arc as a fraction of the
		// arc; normalAbsoluteAngle keeps it positive across north.
		double shadow = Utils.normalAbsoluteAngle(shadowed.bulletShadows_.get(0).first + shadowed.bulletShadows_.get(0).second / 2 - wave.angleBegin_) / wave.angleArc_;
		assertTrue(shadowed.IsValuePositionOnShadow(shadow));

		// a bullet that meets the front partway through a turn is shadowed from where it meets it
		BulletFollower crossed = EnemyWave();
		crossed.FoundBulletShadows(new BulletFollower(me_, 0, 1, 300, 3, 18, 100, 0.2, enemy_, 0, 0, 0, 0));
		// Steps the bullet in thousandths of a turn until the wave, which grows in whole turns of
		// 11, reaches it; the 1e-9 keeps ceil from rounding an integer t up.
		double t = 0;
		Point2D.Double met;
		do
		{
			t += 0.001;
			met = new Point2D.Double(me_.x + Math.sin(0.2) * 11 * t, me_.y + Math.cos(0.2) * 11 * t);
		} while (enemy_.distance(met) > 11 * Math.ceil(t - 1e-9));
		double edge = Math.atan2(met.x - enemy_.x, met.y - enemy_.y);
		double first = crossed.bulletShadows_.get(0).first;
		double last = first + crossed.bulletShadows_.get(0).second;
		// One end of the shadow must lie at the bearing where they met.
		assertEquals(0, Math.min(Math.abs(Utils.normalRelativeAngle(first - edge)), Math.abs(Utils.normalRelativeAngle(last - edge))), 1e-3);

		// hits recorded at the bearing where we stand, which is where the shadow falls
		for (int i = 0; i < 5; i++)
			history.AddResult(shadow, StatusBuilder.GetStatusArrayFromBulletFollower(wave));
		Point2D.Double place = ChooseSavePlace(history, wave);
		// The place must be more than 1.2 times 18 pixels from the shadow along the arc; e.g. an
		// arc of 0.6 at 300 is 180 pixels, so 21.6 / 180 = 0.12.
		assertTrue(Math.abs(wave.GetPosition(place) - shadow) > 1.2 * 18 / (wave.angleArc_ * wave.distance_));
		// With the hits shadowed, staying where we stand is still chosen.
		assertTrue(ChooseSavePlace(history, shadowed).distance(me_) < 10);
	}

	@Test
	public void PaintsWavesShadowsAndScoredPlaces()
	{
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		BulletFollower wave = EnemyWave();
		wave.FoundBulletShadows(new BulletFollower(me_, 0, 1, 300, 3, 18, 100, 0.05, enemy_, 0, 0, 0, 0));
		wave.onPaint(g, Color.RED, 110);
		assertTrue(Count(image, Color.RED) > 100);
		assertTrue(Count(image, Color.GREEN) > 100);

		image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		PredictorHistory history = new PredictorHistory();
		history.SetLimit(800, 600, 18);
		Point2D.Double place = ChooseSavePlace(history, wave);
		history.onPaint(image.createGraphics());
		// the safest place is green, the farthest from where we stand red
		Color safest = new Color(image.getRGB((int) place.x - 1, (int) place.y - 1));
		assertTrue(safest.getGreen() > 200 && safest.getRed() < 50);
		assertTrue(Count(image, Color.RED) > 0);
	}

	int Count(BufferedImage image, Color color)
	{
		int count = 0;
		// Only exact RGB matches count.
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == color.getRGB())
					count++;
		return count;
	}
}
