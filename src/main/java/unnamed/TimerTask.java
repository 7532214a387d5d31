/*
 * Runs one of several timed jobs chosen by the type given at construction, with an unknown type
 * throwing IllegalStateException. Action tasks register a creation-time token in
 * GameCore.pendingTasks under their action, and keep repeating while that token remains
 * registered. Registering a newer task for the same action replaces the token, which stops the
 * older task after its next run. Show-state tasks open a screen whose name is resolved from the
 * current state, and blink tasks toggle blinkOn.
 */
package unnamed;

import app.GameApp;

import javax.microedition.lcdui.Display;

public final class TimerTask implements Runnable {
	private int taskId;
	private long intervalMillis;
	private long nextRunTime;
	private ActionTask action;
	private String argument;
    private Long scheduledToken;

    private boolean firstRun = true;

	public boolean blinkOn = false;

	public TimerTask(int type) {
		this.taskId = type;
	}

	public TimerTask(int type, String argument) {
        this(type);
        this.argument = argument;
	}

	public TimerTask(int type, long intervalMillis, ActionTask action) {
        this(type);
		this.action = action;
        // The creation time acts as this task's identity in pendingTasks, overwriting any earlier
        // entry for the same action.
        this.scheduledToken = new Long(System.currentTimeMillis());
        GameCore.pendingTasks.put(this.action,
		                            this.scheduledToken);
		this.intervalMillis = intervalMillis;
		this.nextRunTime = System.currentTimeMillis();
	}

	public final void run() {
		switch (this.taskId) {
			case TIMER_NOP: {
                return;
			}
			case TIMER_RESET_GAME: {
				GameCore.stopAll();
				GameCore.startAll();
				return;
			}
			case TIMER_EXIT: {
                GameCore.flushImages();
				GameApp.show(Display.getDisplay(GameCore.app()), null);
				GameCore.app()
                        .exit();
				return;
			}
			case TIMER_SHOW_STATE: {
                String resolvedName;
                // When no resolved name is returned for the current state, the raw argument is
                // used as the screen name.
                if ((resolvedName = GameCore.app().resolveState(GameCore.getCurrentState(), this.argument)) == null) {
                    resolvedName = this.argument;
                }
                GameCore.showScreen(resolvedName);
				return;
			}
            case TIMER_ACTION_TASK: {
                // Repeats only while this task's token is still the one registered for the action.
                Object token = GameCore.pendingTasks.get(this.action);
                // The first run always executes, even if the token has already been replaced. Each
                // executed run reschedules the next one intervalMillis from now.
                if (this.firstRun || token != null && this.scheduledToken.equals(token)) {
                    this.action.run();
                    this.nextRunTime = System.currentTimeMillis() + this.intervalMillis;

                    GameCore.timers().reschedule(this.nextRunTime, this);
                }

                this.firstRun = false;
                return;
            }
			case TIMER_BLINK: {
				this.blinkOn = !this.blinkOn;
				return;
			}
			default: {
				throw new IllegalStateException("Task is not defined:" + this.taskId);
			}
		}
	}

	public static final int TIMER_NOP = -1;
	public static final int TIMER_RESET_GAME = 0;
	public static final int TIMER_EXIT = 1;
	public static final int TIMER_SHOW_STATE = 2;
	public static final int TIMER_ACTION_TASK = 3;
	public static final int TIMER_BLINK = 4;
}
