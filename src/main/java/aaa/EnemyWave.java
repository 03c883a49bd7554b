package aaa;

/**
 * Wave fired by the enemy. Fire time, source and power are final. The gfs array can be replaced
 * through setGFs.
 */
final class EnemyWave
{
	/**
	 * Time the bullet was fired.
	 */
	private final double timeFired;
	private final double sourceX;
	private final double sourceY;
	private final double power;
	/**
	 * Heading between this bot and the enemy when fired.
	 */
	private double heading;
	private double latDir;
	private double[] gfs;
	private EnemyScan scan;


	EnemyWave(double timeFired, double sourceX, double sourceY, double power, double heading,
			double latDir, double[] gfs, EnemyScan scan)
	{
		this.timeFired = timeFired;
		this.sourceX = sourceX;
		this.sourceY = sourceY;
		this.power = power;
		this.heading = heading;
		this.latDir = latDir;
		this.gfs = gfs;
		this.scan = scan;
	}


	double getTimeFired()
	{
		return timeFired;
	}


	double getSourceX()
	{
		return sourceX;
	}


	double getSourceY()
	{
		return sourceY;
	}


	double getPower()
	{
		return power;
	}


	double getHeading()
	{
		return heading;
	}


	double getLatDir()
	{
		return latDir;
	}


	/**
	 * Returns the held array itself, so a caller's changes to it show in this wave.
	 */
	double[] getGFs()
	{
		return gfs;
	}


	void setGFs(double[] gfs)
	{
		this.gfs = gfs;
	}


	EnemyScan getScan()
	{
		return scan;
	}
}
