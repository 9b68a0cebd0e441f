/*
 * Unchecked Error with a fixed "internal error" message, optionally wrapping a cause.
 */
package app.render;

public final class GameError extends Error
{
	public GameError()
	{
		super("internal error");
	}

	public GameError(Throwable cause)
	{
		super("internal error", cause);
	}
}
