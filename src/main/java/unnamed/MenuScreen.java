/*
 * Shows a vertical menu of items under a title, over a background image. Items are stacked at
 * fixed row positions from listTop, and when more items exist than fit, a visible window marked by
 * each item's checked flag follows the selection. The layout values, fonts and item image are
 * static and shared by every menu, so they must be set before a menu is built or laid out. Each
 * paint advances a frame counter that switches between the centred title and a message scrolling
 * across the title line. Description lines of the selected item are centred on listBottom.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseScreen {
	/**
	 * Set by layout when the items do not fit. visibleCount is then the window size.
	 */
	private boolean scrollable = false;
	private int visibleCount = 0;
	private static boolean loadingEnabled = true;
	public static Image backgroundImage = null;
	
	public static BitmapFont itemFont;
	public static BitmapFont titleFont;

	public static final String[] EMPTY_LABELS = new String[0];

	/**
	 * One blink timer is shared by all menus. The first menu constructed creates and schedules it.
	 */
	public static TimerTask blinkTimer = null;

	private String message;
	private int frame = 0;
	private int messageWidth = 0;

	public static int itemHeight;
	public static int itemGap = 0;
	public static int itemWidth;
	public static int listTop;
	public static int listBottom;
	public static int titleY;

	public static Image itemImage;

	public MenuScreen(String targetName, String title, int width, int height) {
		super(targetName, title, width, height);

		if (blinkTimer == null) {
			blinkTimer = new TimerTask(TimerTask.TIMER_BLINK);
			GameCore.timers().schedule(500, blinkTimer);
		}
	}

	/**
	 * titleFont must already be set and the value must not be null, because its width is measured
	 * here for scrolling.
	 */
	public final void setMessage(String value) {
		this.message = value;
		this.messageWidth = titleFont.textWidth(this.message);
	}

	public final DisplayablePanel addScreenItem(String key, String caption, 
	String description, Displayable instance) {
        DisplayablePanel item = new DisplayablePanel(key, caption, description, instance);
		addItem(item);
		return item;
	}

	public final CyclingTextPanel addChoiceItem(String key, String caption, String description,
	String[] values, boolean delayOnMove) {
        CyclingTextPanel item = new CyclingTextPanel(key, caption, description, values, delayOnMove);
		addItem(item);
		return item;
	}

	public final LinkItem addLinkItem(String key, String caption, String link,
	String description) {
		LinkItem item = new LinkItem(key, caption, link, description);
		addItem(item);
		return item;
	}

	public final ArrowButton addLabelItem(String key, String caption, String description) {
        ArrowButton item = new ArrowButton(key, caption, description);
		addItem(item);
		return item;
	}

	public final void addItem(MenuItem item) {
		// An item's row comes from how many items exist before it is added. Example: the third
		// item lands at listTop + 2*(itemHeight+itemGap).
		item.y = listTop + (itemHeight + itemGap) * list.getCount();
		super.addItem(item);
	}

	public final void layout() {
		GameCore.loadBackground("/menuBG.png");
		backgroundImage = GameCore.getBackgroundImage();

		setSelected(0);

		if (loadingEnabled) {
			GameCore.flushImages();
		}

        super.layout();

	    // Leaves the same margin above listBottom as below it. Example: screen 320, listBottom 280
	    // and listTop 60 give 320-80-60 = 180. A negative result falls back to listBottom-listTop.
	    int containerHeight = GameCore.getHeight() - (GameCore.getHeight() - listBottom) * 2 - listTop;
        if (containerHeight < 0) {
            containerHeight = listBottom - listTop;
        }
		// Example: 180 / (30+0) = 6 items per page. The first six are marked visible and moved
		// into place.
		int perPage = containerHeight / (itemHeight + itemGap);

		if (perPage < list.getCount()) {
            scrollable = true;
            visibleCount = perPage;
			int n = 0;
			while (n < list.getCount()) {
				list.getItem(n).checked = n < perPage;
				++n;
			}

			this.repositionChecked();
		} else {
			visibleCount = list.getCount();
		}

		return;
	}

	// Stacks the visible items from the top of the list area.
	private void repositionChecked() {
        int line = 0;
        int n = 0;
        for(; n < list.getCount(); ++n) {
			MenuItem mi;
			if ((mi = list.getItem(n)).checked) {
				mi.y = listTop + (itemHeight + itemGap) * line++;
			}
		}
		return;
	}

	public final void scrollDown() {
		super.scrollDown();
		if (!scrollable) {
			return;
		}
		MenuItem mi = list.getSelected();
		// Moving to the last item shows the final visibleCount items. If the newly selected item
		// is off-screen, the window restarts at it. Example: window 0..3 with the selection moving
		// to 4 gives window 4..7.
		if (list.selectedIndex == list.getCount() - 1) {
			int n = 0;
			while (n < list.getCount()) {
				list.getItem(n).checked = list.getCount() - n <= visibleCount;
				++n;
			}
		} else if(!(mi.checked)) {
			int n = 0;
			while (n < list.getCount()) {
				list.getItem(n).checked = false;
				++n;
			}

			int cur = list.selectedIndex;
			while (cur < list.selectedIndex + visibleCount && cur < list.getCount()) {
				list.getItem(cur).checked = true;
				++cur;
			}
		}

		this.repositionChecked();

		return;
	}

	public final void scrollUp() {
		super.scrollUp();
		if (!scrollable) {
			return;
		}
		MenuItem mi = list.getSelected();
		// This mirrors scrollDown: selecting the first item shows the first visibleCount items,
		// and an off-screen selection becomes the bottom of the window. Example: window 4..7 with
		// the selection moving to 3 gives window 0..3.
		if (list.selectedIndex == 0) {
			int n = 0;
			while (n < list.getCount()) {
				list.getItem(n).checked = n < visibleCount;
                ++n;                
			}
		} else if(!(mi.checked)) {
			int n = 0;
			while (n < list.getCount()) {
				list.getItem(n).checked = false;
				++n;
			}

			int cur = list.selectedIndex;
			while (cur > list.selectedIndex - visibleCount && cur >= 0) {
				list.getItem(cur).checked = true;
                --cur;
			}
		}

        repositionChecked();

		return;
	}

	public static void setItemImage(Image img) {
		itemImage = img;
		itemWidth = itemImage.getWidth();
		// The item image holds three rows of equal height, and one row sets the item height.
		itemHeight = itemImage.getHeight() / 3;
		return;
	}

	public static void setItemFont(BitmapFont f) {
		itemFont = f;
		return;
	}

	public static void setTitleFont(BitmapFont f) {
		titleFont = f;
	}

	public static void setLoadingEnabled(boolean choice) {
		loadingEnabled = choice;
		return;
	}

	public static void setTitleY(int y) {
		titleY = y;
		return;
	}

	public static void setListTop(int y) {
		listTop = y;
		return;
	}

	public static void setListBottom(int y) {
		listBottom = y;
		return;
	}

	// Advances the counter that alternates between the title and the scrolling message.
	private void tick() {
		// While the message scrolls, frame falls by 2 each paint until it drops to 20 or below,
		// then restarts at 0. Otherwise it counts up to 20 while the title shows.
		if (this.frame > 20) {
			this.frame -= 2;
			if (this.frame > 20) {
				return;
			}
			this.frame = 0;
		} else {
            ++this.frame;
		}
		return;
	}

	public final void paint(Graphics g) {
		this.tick();
		GameCore.clearScreen(g, 0, 0, 0);
		if (backgroundImage != null) {
            g.drawImage(GameCore.getBackgroundImage(),
			            0,
			            0,
			            0);
		}

		super.paint(g);

		int centerX = GameCore.getWidth() / 2;
		// The message x is frame-messageWidth-20, so it starts near the right edge (width-20) and
		// moves left until it has passed the left edge.
		if (this.message != null && this.frame > 20) {
			titleFont.drawString(g, this.message, this.frame - this.messageWidth - 20, titleY, Graphics.VCENTER | Graphics.LEFT);
		} else {
			titleFont.drawString(g, this.title, centerX, titleY, Graphics.VCENTER | Graphics.HCENTER);
			// When the title phase reaches 20 and a message is set, the scroll starts from
			// width+messageWidth.
			if (this.frame == 20 && this.message != null) {
				this.frame = GameCore.getWidth() + this.messageWidth;
			}
		}
		String[] lines = this.currentLabels();
		// Centres the block of lines on listBottom. Example: at font height 10, three lines sit at
		// -10, 0 and +10, and two lines at -5 and +5.
		int lineOffset = itemFont.height * (lines.length / 2);
		if (lines.length % 2 == 0) {
			lineOffset -= itemFont.height / 2;
		}
		int i = 0;
		while (i < lines.length) {
			itemFont.drawString(g, lines[i], centerX, listBottom - lineOffset + i * itemFont.height, Graphics.VCENTER | Graphics.HCENTER);
			++i;
		}

		return;
	}

	private String[] currentLabels() {
		MenuItem mi;
		if ((mi = this.currentItem()) instanceof WrappedTextPanel) {
			return ((WrappedTextPanel)mi).lines;
		}
		return EMPTY_LABELS;
	}

	public final void pressSelected() {
		MenuItem mi = this.currentItem();
		// Press and release only step choice items, forward and backward. Other item types ignore
		// them.
		if (mi instanceof CyclingTextPanel) {
			mi.next();
		}
		return;
	}

	public final void releaseSelected() {
		MenuItem mi;
		if ((mi = this.currentItem()) instanceof CyclingTextPanel) {
			mi.previous();
		}
		return;
	}

	public final void handlePointer(int x, int y) {
		this.list.handlePointer(x, y);
		return;
	}
}
