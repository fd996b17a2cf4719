/**
 * Holds current and previous positions plus c1 to c3; Copy overwrites every field from another
 * Block and returns this for chaining.
 */
public class Block
{
	public int x;
	public int y;
	public int oldx;
	public int oldy;
	public int c1;
	public int c2;
	public int c3;

	public Block()
	{
		x = 0;
		y = 0;
		oldx = 0;
		oldy = 0;
		c1 = 0;
		c2 = 0;
		c3 = 0;
	}
	public Block Copy(Block r)
	{
		x = r.x;
		y = r.y;
		oldx = r.oldx;
		oldy = r.oldy;
		c1 = r.c1;
		c2 = r.c2;
		c3 = r.c3;
		return this;
	}
}
