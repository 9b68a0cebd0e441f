/*
 * Parses command-line options, then builds the main window around an ExecTracer content pane that
 * is given the replay log name and the game seed.
 */
package app.render;

import java.util.Random;

import javax.swing.JApplet;
import javax.swing.JFrame;

public class OverworldZero extends JApplet
{
	// refuse to start when assertions are enabled
	static
	{
		if (OverworldZero.class.desiredAssertionStatus())
		{
			throw new AssertionError();
		}
	}

	public static void main(String[] args)
	{
		boolean bLookAndFeelDecorated = true;
		String strReplayLog = null;
		// The seed is random unless a seed option overrides it. A non-numeric value makes parseInt
		// throw NumberFormatException.
		int seed = new Random().nextInt();
		
		for (int i = 0; i < args.length; i++)
		{
			String strCommand = args[i];
			if (strCommand.equalsIgnoreCase("nojavagui"))
			{
				bLookAndFeelDecorated = false;
			}
			else if (strCommand.equalsIgnoreCase("replay") && i + 1 < args.length)
			{
				strReplayLog = args[++i];
			}
			else if (strCommand.equalsIgnoreCase("seed") && i + 1 < args.length)
			{
				seed = Integer.parseInt(args[++i]);
			}
			else
			{
				System.out.println("command line arguments:");
				System.out.println("  nojavagui - use native gui elements");
				System.out.println("  replay [filename] - replay logged game");
				System.out.println("  seed [integer] - game seed (ignored if owz.dat is present)");
				return;
			}
		}
		
		// This must run before the JFrame is created, because it only affects frames created
		// afterwards.
		JFrame.setDefaultLookAndFeelDecorated(bLookAndFeelDecorated);

		JFrame frame = new JFrame("Overworld Zero");
		// Closing does nothing at first, so WindowCloser can save before switching the frame to
		// exit.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowCloser(frame));
		frame.setIconImage(Assets.getGameIcon());
		
		// Create and set up the content pane.
		ExecTracer newContentPane = new ExecTracer(strReplayLog, seed);
		frame.setContentPane(newContentPane);
		
		// set custom cursor
		frame.setCursor(Assets.createCursor());
		
		// Display the window.
		frame.pack();
		frame.setLocationRelativeTo(null); //center
		frame.setVisible(true);
	}

}
