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

	public static String booltostring(int b) throws Exception
	{
		new String();
		String s = (b!=0)?(new String("on")):(new String("off"));
		return s;
	}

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
		RecordStore rs = RS.j("Dipol");
		if(RS.Lja(rs)==1)
		{
			RS.L(rs, ""+(scoreheight));
			RS.L(rs, ""+(highscore));
			RS.L(rs, booltostring(showspeed));
			RS.L(rs, booltostring(firedrop));
			RS.L(rs, booltostring(shownext));
			RS.L(rs, booltostring(blockborder));
			RS.L(rs, highscorename);
			RS.L(rs, booltostring(blockshade));
			RS.L(rs, booltostring(monotiles));
		}
		else
		{
			RS.L(rs, ""+(scoreheight), 1);
			RS.L(rs, ""+(highscore), 2);
			RS.L(rs, booltostring(showspeed), 3);
			RS.L(rs, booltostring(firedrop), 4);
			RS.L(rs, booltostring(shownext), 5);
			RS.L(rs, booltostring(blockborder), 6);
			RS.L(rs, highscorename, 7);
			RS.L(rs, booltostring(blockshade), 8);
			RS.L(rs, booltostring(monotiles), 9);
		}
		RS.L(rs);
	}

	public static void load() throws Exception
	{
		new String();
		reset();
		RecordStore rs = RS.j("Dipol");
		if(RS.j(rs)>0)
		{
			String s = RS.j(rs, 1);
			String line = new String(s);
			if(line.compareTo("")!=0) scoreheight = Integer.parseInt(line);
			s = RS.j(rs, 2);
			line = new String(s);
			if(line.compareTo("")!=0) highscore = Integer.parseInt(line);
			s = RS.j(rs, 3);
			line = new String(s);
			if(line.compareTo("")!=0) showspeed = (line.compareTo("on")==0)?-1:0;
			s = RS.j(rs, 4);
			line = new String(s);
			if(line.compareTo("")!=0) firedrop = (line.compareTo("on")==0)?-1:0;
			s = RS.j(rs, 5);
			line = new String(s);
			if(line.compareTo("")!=0) shownext = (line.compareTo("on")==0)?-1:0;
			s = RS.j(rs, 6);
			line = new String(s);
			if(line.compareTo("")!=0) blockborder = (line.compareTo("on")==0)?-1:0;
			s = RS.j(rs, 7);
			line = new String(s);
			if(line.compareTo("")!=0) highscorename = new String(line);
			s = RS.j(rs, 8);
			line = new String(s);
			if(line.compareTo("")!=0) blockshade = (line.compareTo("on")==0)?-1:0;
			s = RS.j(rs, 9);
			line = new String(s);
			if(line.compareTo("")!=0) monotiles = (line.compareTo("on")==0)?-1:0;
		}
		RS.L(rs);
	}
}
