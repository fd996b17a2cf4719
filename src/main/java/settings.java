/*
 * Keeps the game's options and best score in static fields and stores them as nine string records
 * in the "Dipol" record store through RS. load calls reset first, so any field whose record is
 * empty keeps its default, then reads records 1 to 9. save appends all nine in that same order
 * when the store is empty, and otherwise overwrites them by number, so save and load must agree on
 * the order. On/off options are ints where nonzero means on, and load turns them back into -1 or
 * 0.
 */
import javax.microedition.rms.RecordStore;

public class settings
{
	public static int scoreheight;
	public static int highscore;
	public static int blockshade;
	public static int blockborder;
	public static int firedrop;
	public static int monotiles;

	public static String highscorename;
	public static int shownext;
	public static int showspeed;

	static
	{
		scoreheight = 0;
		highscore = 0;
		blockshade = 0;
		blockborder = 0;
		shownext = 0;
		firedrop = 0;
		showspeed = 0;
		monotiles = 0;
		highscorename = new String();
	}

	/**
	 * Any nonzero value, -1 or 1 alike, is written as "on"; load reads "on" back as -1.
	 */
	public static String booltostring(int b) throws Exception
	{
		String s = (b!=0)?(new String("on")):(new String("off"));
		return s;
	}

	/**
	 * These are the defaults load starts from: firedrop and blockshade are on (-1) and the other
	 * flags are off.
	 */
	public static void reset() throws Exception
	{
		scoreheight = 16;
		highscore = 99;
		showspeed = 0;
		shownext = 0;
		firedrop = -1;
		blockborder = 0;
		highscorename = new String("");
		blockshade = -1;
		monotiles = 0;
	}

	public static void save() throws Exception
	{
		RecordStore rs = RS.open("Dipol");
		// Records are numbered from 1 in add order: 1 scoreheight, 2 highscore, 3 showspeed, 4
		// firedrop, 5 shownext, 6 blockborder, 7 highscorename, 8 blockshade, 9 monotiles.
		if(RS.isEmpty(rs)==1)
		{
			RS.add(rs, ""+(scoreheight));
			RS.add(rs, ""+(highscore));
			RS.add(rs, booltostring(showspeed));
			RS.add(rs, booltostring(firedrop));
			RS.add(rs, booltostring(shownext));
			RS.add(rs, booltostring(blockborder));
			RS.add(rs, highscorename);
			RS.add(rs, booltostring(blockshade));
			RS.add(rs, booltostring(monotiles));
		}
		else
		{
			RS.set(rs, ""+(scoreheight), 1);
			RS.set(rs, ""+(highscore), 2);
			RS.set(rs, booltostring(showspeed), 3);
			RS.set(rs, booltostring(firedrop), 4);
			RS.set(rs, booltostring(shownext), 5);
			RS.set(rs, booltostring(blockborder), 6);
			RS.set(rs, highscorename, 7);
			RS.set(rs, booltostring(blockshade), 8);
			RS.set(rs, booltostring(monotiles), 9);
		}
		RS.close(rs);
	}

	public static void load() throws Exception
	{
		reset();
		RecordStore rs = RS.open("Dipol");
		// A non-empty store is read as holding all nine records; for flags, any text other than
		// "on" counts as off.
		if(RS.count(rs)>0)
		{
			String s = RS.read(rs, 1);
			String line = new String(s);
			if(line.compareTo("")!=0) scoreheight = Integer.parseInt(line);
			s = RS.read(rs, 2);
			line = new String(s);
			if(line.compareTo("")!=0) highscore = Integer.parseInt(line);
			s = RS.read(rs, 3);
			line = new String(s);
			if(line.compareTo("")!=0) showspeed = (line.compareTo("on")==0)?-1:0;
			s = RS.read(rs, 4);
			line = new String(s);
			if(line.compareTo("")!=0) firedrop = (line.compareTo("on")==0)?-1:0;
			s = RS.read(rs, 5);
			line = new String(s);
			if(line.compareTo("")!=0) shownext = (line.compareTo("on")==0)?-1:0;
			s = RS.read(rs, 6);
			line = new String(s);
			if(line.compareTo("")!=0) blockborder = (line.compareTo("on")==0)?-1:0;
			s = RS.read(rs, 7);
			line = new String(s);
			if(line.compareTo("")!=0) highscorename = new String(line);
			s = RS.read(rs, 8);
			line = new String(s);
			if(line.compareTo("")!=0) blockshade = (line.compareTo("on")==0)?-1:0;
			s = RS.read(rs, 9);
			line = new String(s);
			if(line.compareTo("")!=0) monotiles = (line.compareTo("on")==0)?-1:0;
		}
		RS.close(rs);
	}
}
