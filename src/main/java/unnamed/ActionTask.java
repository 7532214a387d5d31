/*
 * Runs one of seven actions on the table returned by GameCore.currentTable(), picked by an action
 * index from 0 to 6, and reports whether it is bound to a given key code. Any other index does
 * nothing when run.
 */
package unnamed;

/**
 * Runnable that performs one action on the current table.
 */
public final class ActionTask
    implements Runnable {
    private int action;
    private int keyCode;

    private ActionTask(int action) {
        // Every task starts with a 250 ms repeat interval, which callers can change through the
        // public field.
        repeatMillis = 250;
        this.action = action;
    }

    private ActionTask(int action, int keyCode) {
        this(action);
        this.keyCode = keyCode;
    }


    public ActionTask(int action, int keyCode, int k) {
        this(action, keyCode);
    }

    public final void run() {
        // Index 0 is left tap, 1 right tap, 2 scroll up, 3 scroll down, 4 open, 5 close and 6
        // selection. The table is fetched again on every run, so a task follows whichever table is
        // current.
        switch (action) {
            case 0:
                GameCore.currentTable().onTapLeft();
                break;

            case 1:
                GameCore.currentTable().onTapRight();
                break;

            case 2:
                GameCore.currentTable().scrollUp();
                break;

            case 3:
                GameCore.currentTable().scrollDown();
                break;

            case 4:
                GameCore.currentTable().openTable();
                break;

            case 5:
                GameCore.currentTable().closeTable();
                break;

            case 6:
                GameCore.currentTable().handleSelection();
                break;

            default:
                break;
        }
    }

    /**
     * True only when the code equals the key code given at construction.
     */
    public final boolean matches(int keyCode) {
        if (this.keyCode == keyCode) {
            return true;
        }
        return false;
    }

    public int repeatMillis;
}
