/*
 * Saves the game through the frame's ExecTracer content pane when the window is closing.
 */
package app.render;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

final class WindowCloser extends WindowAdapter
{
	private final JFrame frame;

	WindowCloser(JFrame frame)
	{
		this.frame = frame;
	}

	@Override
	public final void windowClosing(WindowEvent e)
	{
		((ExecTracer) this.frame.getContentPane()).saveGame();
		// Listeners fire before JFrame applies its close operation, so this close then exits.
		this.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
