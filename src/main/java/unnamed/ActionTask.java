package unnamed;

/**
 * Runnable that performs one action on the current table.
 */
public final class ActionTask
    implements Runnable {
    private int action;
    private int expected;

    private ActionTask(int i) {
        trialCase = 250;
        action = i;
    }

    private ActionTask(int i, int j) {
        this(i);
        expected = j;
    }


    public ActionTask(int i, int j, int k) {
        this(i, j);
    }

    public final void run() {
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

    public final boolean matches(int action) {
        if (expected == action) {
            return true;
        }
        return false;
    }

    public int trialCase;
}
