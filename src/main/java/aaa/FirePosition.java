package aaa;

/**
 * Position of the enemy at one time. Every field is set once in the constructor and only read
 * after that.
 */
final class FirePosition
{
	private final long time;
	private final double x;
	private final double y;


	FirePosition(long time, double x, double y)
	{
		this.time = time;
		this.x = x;
		this.y = y;
	}


	long getTime()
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
}
