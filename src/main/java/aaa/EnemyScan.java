package aaa;

/**
 * Snapshot of one scan. Every field is set once in the constructor and only read after that.
 */
final class EnemyScan
{
	/**
	 * Time of the scan.
	 */
	private final double time;
	/**
	 * Position of the robot on which this scan was made.
	 */
	private final double x;
	/**
	 * Position of the robot on which this scan was made.
	 */
	private final double y;
	/**
	 * Position of the enemy.
	 */
	private final double enemyX;
	/**
	 * Position of the enemy.
	 */
	private final double enemyY;
	/**
	 * latVel = sin(heading - bearing) * velocity
	 */
	private final double latVel;
	/**
	 * Lateral direction of this robot, seen from the enemy.
	 */
	private final double latDir;
	/**
	 * Distance between the enemy and this robot.
	 */
	private final double distance;
	/**
	 * Enemy velocity.
	 */
	private final double velocity;
	/**
	 * Time since this robot last started decelerating.
	 */
	private final double timeSinceDecel;


	/**
	 * Stores each argument as given, with no range checks. x and y are this robot's position and
	 * enemyX and enemyY the enemy's, both at time.
	 */
	EnemyScan(double time, double x, double y, double enemyX, double enemyY,
			double latVel, double latDir, double distance, double velocity, double timeSinceDecel)
	{
		this.time = time;
		this.x = x;
		this.y = y;
		this.enemyX = enemyX;
		this.enemyY = enemyY;
		this.latVel = latVel;
		this.latDir = latDir;
		this.distance = distance;
		this.velocity = velocity;
		this.timeSinceDecel = timeSinceDecel;
	}


	double getTime()
	{
		return time;
	}


	double getX()
	{
		return x;
	}


	double getY()
	{
		return y;
	}


	double getLatVel()
	{
		return latVel;
	}


	double getLatDir()
	{
		return latDir;
	}


	double getEnemyX()
	{
		return enemyX;
	}


	double getEnemyY()
	{
		return enemyY;
	}


	double getDistance()
	{
		return distance;
	}


	double getVelocity()
	{
		return velocity;
	}


	double getTimeSinceDecel()
	{
		return timeSinceDecel;
	}
}
