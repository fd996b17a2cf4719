/*
 * Draws bitmap text on GameCanvas.graphics and runs a modal on-screen keyboard for typing a
 * string. The static block fills both glyph arrays with 1x1 placeholders, then font_init cuts the
 * real glyphs from two PNG strips and leaves font_image holding the small sheet, which
 * input_drawfont shows as the keyboard. write, centered and paragraph lay text out at fixed cell
 * widths of 6 px (small) and 14 px (large). input polls keys and commands, edits its text with
 * insertchar, removechar and trim, and restores the screen band it covered.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class text
{
	public static int margin;
	public static Command cmdselect;
	public static Command cmdexit;
	public static Image font_image;

	public static Command clickedcmd;

	public static Image[] font_small;
	public static Image[] font_large;

	static
	{
		try
		{
			margin = 0;
			cmdselect = new Command(new String(),Command.SCREEN,1);
			cmdexit = new Command(new String(),Command.SCREEN,1);
			clickedcmd = new Command(new String(),Command.SCREEN,1);
			font_small = new Image[128];
			for(GameCanvas.counters[0] = 0; GameCanvas.counters[0]<=127; GameCanvas.counters[0]++)font_small[GameCanvas.counters[0]] = Image.createImage(1, 1);
			font_large = new Image[41];
			for(GameCanvas.counters[0] = 0; GameCanvas.counters[0]<=40; GameCanvas.counters[0]++)font_large[GameCanvas.counters[0]] = Image.createImage(1, 1);
			font_image = Image.createImage(1, 1);
			font_init();
			cmdselect = new Command("Select",Command.OK,1);
			cmdexit = new Command("Exit",Command.BACK,2);
		}
		catch(Throwable e)
		{
			// A static initializer cannot throw checked exceptions, so any other Throwable is
			// rethrown wrapped in a RuntimeException.
			if(e instanceof Error) throw (Error)e;
			if(e instanceof RuntimeException) throw (RuntimeException)e;
			throw new RuntimeException(e.toString());
		}
	}

	public static void font_init()throws Exception
	{
		int i = 0;
		font_image = Image.createImage("/font_large(16).png");
		for(i=0;i<=40;i++)
		{
			Image img = Util.subImage(font_image,16*i,0,12,14);
			font_large[i] = img;
		}
		font_image = Image.createImage("/font_small(8).png");
		// The small sheet has four rows of 32 cells spaced 8 px across and 6 px down, each holding
		// a 5x5 glyph. Row r, column c goes to index r*32+c, which covers char codes 33 to 160 in
		// order. For example, 'A' (65) is index 32: row 1, column 0.
		for(i=0;i<=31;i++)
		{
			Image img = Util.subImage(font_image,8*i,0,5,5);
			font_small[i] = img;
			img = Util.subImage(font_image,8*i,0+6,5,5);
			font_small[i+32] = img;
			img = Util.subImage(font_image,8*i,0+12,5,5);
			font_small[i+64] = img;
			img = Util.subImage(font_image,8*i,0+18,5,5);
			font_small[i+96] = img;
		}
	}

	public static void write(String str, int x,int y, int big)throws Exception
	{
		int i = 0;
		int a = 0;
		GameCanvas.graphics.setColor(0,0,0);
		// The whole run is cleared to black first, so a character without a glyph, such as a
		// space, still leaves a blank cell.
		if(big!=0)GameCanvas.graphics.fillRect(x,y,str.length()*14-2,14);
		else GameCanvas.graphics.fillRect(x,y,str.length()*6-1,5);
		for(i=0;i<str.length();i++)
		{
			a = str.charAt(i);
			if(big!=0)
			{
				// The large font ignores case: 'a' and 'A' both map to 0, and '0' maps to 26. Any
				// other character gets -1 and is skipped, but it still takes up its 14 px cell.
				if((a>=48)&(a<=57)) a = a-48+26;
				else if((a>=65)&(a<=90)) a = a-65;
				else if((a>=97)&(a<=122)) a = a-97;
				else a = -1;
			}
			else
			{
				if((a<33)|(a>160)) a = -1;
				else a = a-33;
			}
			// The mask is -1 only for a valid index. So with a nonzero big and a = -1, both tests
			// fail and nothing is drawn. Anchor 20 is TOP|LEFT.
			if((big & ((a>=0)?-1:0))!=0) GameCanvas.graphics.drawImage(font_large[a],x+i*14,y,20);
			else if(a>=0) GameCanvas.graphics.drawImage(font_small[a],x+i*6,y,20);
		}
	}

	public static void centered(String str, int y)throws Exception
	{
		// On a 128 px screen, "HELLO" starts at 64-15=49. A line is drawn only when its y is above
		// -5 and below the screen height.
		if((y<GameCanvas.screen.getHeight())&(y>(-5))) write(str,GameCanvas.screen.getWidth()/2-str.length()*3,y,0);
	}

	/**
	 * Wraps str into lines that fit the screen minus margin on each side, at 6 px per character.
	 * Each line is centered, and the method returns the y just below the last line.
	 */
	public static int paragraph(String str, int y)throws Exception
	{
		int a = 0;
		String word = new String("");
		// Each outer pass starts a new line with the word held over from the previous pass,
		// because the inner loop stops as soon as the next word does not fit.
		do
		{
			String line = new String("");
			String b;
			do
			{
				if(line.compareTo("")!=0)
				{b = new StringBuffer().append(line).append(((char)32)).toString();
				line = new String(b);}
				b = new StringBuffer().append(line).append(word).toString();
				line = new String(b);
				a = str.indexOf(String.valueOf(((char)32)));
				if(a>=0)
				{
					String t = str.substring(0,a);
					word = new String(t);
					// A word wider than a whole line is cut. With 128 px and margin 0 the limit is
					// 21 characters, so on an empty line a = 21-1-1 = 19. The first 20 characters
					// become the word, and the rest stays in str.
					if(word.length()*6>(GameCanvas.screen.getWidth()-margin*2))
					{
						a = (GameCanvas.screen.getWidth()-margin*2)/6-new StringBuffer().append(line).append(((char)32)).toString().length()-1;
						t = str.substring(0,a+1);
						word = new String(t);
					}
					t = str.substring(a+1,str.length());
					str = new String(t);
				}
				else
				{
					// Once no space is left, the rest of str is the last word. The next fetch then
					// yields an empty word, which ends both loops.
					word = new String(str);
					if(word.length()*6>(GameCanvas.screen.getWidth()-margin*2))
					{
						a = (GameCanvas.screen.getWidth()-margin*2)/6-(new StringBuffer().append(line).append(((char)32)).toString().length());
						String t = str.substring(0,a);
						word = new String(t);
						t = str.substring(a,str.length());
						str = new String(t);
					}
					else
					{
						str = new String("");
					}
				}
				b = new StringBuffer().append(line).append(((char)32)).toString();
			}while(((b+word).length()*6<=(GameCanvas.screen.getWidth()-margin*2))&(word.compareTo("")!=0));
			centered(line,y);
			y = y+6;
		}while(word.compareTo("")!=0);
		return y;
	}

	public static void input_drawfont(int i,int j)throws Exception
	{
		int x = 0;
		int y = 0;
		int k = 0;
		y = (GameCanvas.screen.getHeight()-(6*5+2))/2+7;
		// If the 256 px sheet is too wide for the screen, it shifts left in proportion to the
		// selected column, so column 0 shows its left edge and column 31 its right edge.
		if(GameCanvas.screen.getWidth()-2>=32*8) x = GameCanvas.screen.getWidth()/2-128;
		else
		{
			x = (GameCanvas.screen.getWidth()-32*8)*i/31;
			k = Calc.fromInt(0,50000);
			x = Calc.toInt(Calc.fromInt(x)+k);
		}
		GameCanvas.graphics.setClip(1,y,GameCanvas.screen.getWidth()-2,24);
		GameCanvas.graphics.drawImage(font_image,x,y,20);
		GameCanvas.graphics.setColor(255,0,0);
		// The red frame outlines cell (i,j) of the grid of 8x6 px cells.
		GameCanvas.graphics.drawRect(x+i*8-1,y+j*6-2,8,8);
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
	}

	/**
	 * Inserts code a before index i. A negative i prepends, an i past the end appends, and an
	 * empty s yields just that character.
	 */
	public static String insertchar(String s, int a, int i)throws Exception
	{
		String result;
		if(s.compareTo("")!=0)
		{
			if(i<0)
			{
				String b = String.valueOf(((char)a));
				String str = new StringBuffer().append(b).append(s).toString();
				result = new String(str);
			}
			else if(i>s.length())
			{
				String b = new StringBuffer().append(s).append(((char)a)).toString();
				result = new String(b);
			}
			else
			{
				String temp1 = s.substring(0,i);
				temp1 = new StringBuffer().append(temp1).append(((char)a)).toString();
				String temp2 = s.substring(i,s.length());
				temp1 = new StringBuffer().append(temp1).append(temp2).toString();
				result = new String(temp1);
			}
		}
		else
		{
			String b = String.valueOf(((char)a));
			result = new String(b);
		}
		return result;
	}

	/**
	 * An index out of range, or an empty s, returns the text unchanged.
	 */
	public static String removechar(String s, int i)throws Exception
	{
		String result;
		if(s.compareTo("")==0)
		{
			result = new String("");
		}
		else if((i<0)|(i>=s.length()))
		{
			result = new String(s);
		}
		else
		{
			String temp1 = s.substring(0,i);
			String temp2 = s.substring(i+1,s.length());
			temp1 = new StringBuffer().append(temp1).append(temp2).toString();
			result = new String(temp1);
		}
		return result;
	}

	/**
	 * Strips only spaces (code 32); a string made only of spaces becomes empty.
	 */
	public static String trim(String str)throws Exception
	{
		int i2 = 0;
		int i3 = str.length();
		while((i2<str.length())&&(str.charAt(i2)==32)) i2++;
		while((i3>i2)&&(str.charAt(i3-1)==32)) i3--;
		String temp = str.substring(i2,i3);
		String result = new String(temp);
		return result;
	}

	/**
	 * Blocks until the finish cell is chosen or Exit is pressed, and in both cases returns the
	 * trimmed text typed so far.
	 */
	public static String input(String preline)throws Exception
	{
		Image screenshot = Image.createImage(1,1);
		int i = 0;
		int i1 = 0;
		int i2 = 0;
		int i3 = 0;
		int keys = 0;
		int h = 0;
		AppFrame.display.addCommand(cmdselect);
		AppFrame.display.addCommand(cmdexit);
		int cursor = 0;
		int i5 = 0;
		int i6 = 0;
		h = 6*5+2;
		i2 = (GameCanvas.screen.getHeight()-h)/2;
		screenshot = Util.subImage(0,i2,GameCanvas.screen.getWidth(),h);
		GameCanvas.graphics.setColor(0,0,0);
		GameCanvas.graphics.fillRect(0,i2,GameCanvas.screen.getWidth(),h);
		GameCanvas.graphics.setColor(128,0,0);
		GameCanvas.graphics.drawRect(0,i2,GameCanvas.screen.getWidth()-1,h-1);
		GameCanvas.graphics.drawLine(1,i2+6,GameCanvas.screen.getWidth()-1,i2+6);
		centered(new StringBuffer().append(preline).append(((char)154)).toString(),i2+1);
		input_drawfont(0,0);
		String answer = new String("");
		do
		{
			{i1 = GameCanvas.lastKey;
			GameCanvas.lastKey = 0;
			i3 = i1;}
			{Command c1 = AppFrame.lastCommand;
			AppFrame.lastCommand = null;
			clickedcmd = c1;}
			if((i3!=0)&&(GameCanvas.instance.getGameAction(i3)==Canvas.LEFT)) {
				i5--;
				if(i5<0)i5 = 31;
				input_drawfont(i5,i6);
			}
			else if((i3!=0)&&(GameCanvas.instance.getGameAction(i3)==Canvas.RIGHT)) {
				i5++;
				if(i5>31)i5 = 0;
				input_drawfont(i5,i6);
			}
			else if((i3!=0)&&(GameCanvas.instance.getGameAction(i3)==Canvas.UP)) {
				i6--;
				if(i6<0)i6 = 3;
				input_drawfont(i5,i6);
			}
			else if((i3!=0)&&(GameCanvas.instance.getGameAction(i3)==Canvas.DOWN)) {
				i6++;
				if(i6>3)i6 = 0;
				input_drawfont(i5,i6);
			}
			else if(((i3!=0)&&(GameCanvas.instance.getGameAction(i3)==Canvas.FIRE))|(clickedcmd==cmdselect)) {
				// character code of the selected cell in the font grid
				i = 33+i6*32+i5;
				// Codes run from 33 at the top-left to 160 at the bottom-right, and 155 to 160 are
				// editing cells. For example, row 3, column 31 gives 33+96+31=160, which finishes
				// input.
				if(i==158) {
					// cursor right
					cursor++;
					if(cursor>answer.length())cursor = answer.length();
				}
				else if(i==157) {
					// cursor left
					cursor--;
					if(cursor<0)cursor = 0;
				}
				else if(i==156) {
					// cursor to end
					cursor = answer.length();
				}
				else if(i==155) {
					// cursor to start
					cursor = 0;
				}
				else if(i==159) {
					// backspace
					cursor--;
					if(cursor<0)cursor = 0;
					String b = removechar(answer,cursor);
					answer = new String(b);
				}
				else if(i==160) {
					// finish input
					keys = 1;
				}
				else {
					// Other codes above 134, as well as 127 and 128, are entered as spaces.
					if(((i>134)|(i==127)|(i==128))) {
						i = 32;
					}
					String b = insertchar(answer,i,cursor);
					answer = new String(b);
					cursor++;
				}
				GameCanvas.graphics.setClip(1,i2+1,GameCanvas.screen.getWidth()-2,5);
				GameCanvas.graphics.setColor(0,0,0);
				GameCanvas.graphics.fillRect(1,i2+1,GameCanvas.screen.getWidth()-2,5);
				// If the line is too wide, it shifts left in proportion to cursor/length: cursor 0
				// starts at x 0, and a cursor at the end right-aligns the text. Math.max avoids
				// dividing by zero when the answer is empty.
				if((new StringBuffer().append(preline).append(answer).toString().length()+1)*6>GameCanvas.screen.getWidth())
				{
					String add = insertchar(answer,154,cursor);
					write(new StringBuffer().append(preline).append(add).toString(),(GameCanvas.screen.getWidth()-(new StringBuffer().append(preline).append(answer).toString().length()+1)*6)*cursor/Math.max(answer.length(),1),i2+1,0);
				}
				else
				{
					String add = insertchar(answer,154,cursor);
					centered(new StringBuffer().append(preline).append(add).toString(),i2+1);
				}
				GameCanvas.instance.repaint();
				GameCanvas.instance.serviceRepaints();
			}
			Thread.sleep(100);
		}while((keys==0)&(clickedcmd!=cmdexit));
		// The clip is widened first because the keyboard and text redraws left it set to smaller
		// bands.
		GameCanvas.graphics.setClip(0,0,GameCanvas.screen.getWidth(),GameCanvas.screen.getHeight());
		GameCanvas.graphics.drawImage(screenshot,0,i2,20);
		String result = trim(answer);
		String result2 = new String(result);
		AppFrame.display.removeCommand(cmdselect);
		AppFrame.display.removeCommand(cmdexit);
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
		return result2;
	}

}
