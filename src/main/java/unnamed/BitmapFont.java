/*
 * Draws text with a bitmap font whose glyphs sit side by side in one image strip. The strip's top
 * pixel row holds marker pixels; construction reads that row into ascending glyph start columns,
 * and the glyph for character c spans from column c-32 to column c-31 of those starts. Measurement
 * uses the scanned image, while drawing blits the source image once per glyph under a clip sized
 * to the glyph cell. Style flags add bold, italic and underline passes. Clipped drawing stores a
 * clip rectangle in instance fields that drawGlyph reads during the call, so one instance must not
 * draw from two threads at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	public int styleFlags;
	public Image sourceImage;
	public Image renderedImage;
	public int height;
	public int baseline;

	/**
	 * Ascending x columns of the marker pixels in the top row. At least two entries are needed,
	 * because every lookup reads a start column and the one after it.
	 */
	private int[] glyphOffsets = null;
	/**
	 * Set only while a clipped draw is running. When set, drawGlyph intersects each glyph cell
	 * with the clipX/clipY/clipWidth/clipHeight rectangle.
	 */
	private boolean clipping = false;
	private int clipX, clipY, clipWidth, clipHeight;

	/**
	 * Any failure while loading, including a missing resource, is printed and then rethrown as
	 * IllegalArgumentException with the path in the message.
	 */
	public static BitmapFont load(String path, int flags, boolean isOpaquePng) {
		Image img;
		try {
			img = GameCore.loadImage(path);
		} catch (Throwable e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Could not locate font: " + path + " : " + e);
		}
		return new BitmapFont(img, flags, isOpaquePng);
	}

	private BitmapFont(Image img, int flags, boolean isOpaquePng) {
		this.sourceImage = img;

		// With mutable images on, the source is copied into a new mutable image and the pixel
		// scans read that copy. Drawing still uses sourceImage.
		if (GameCore.useMutableImages) {
			this.renderedImage = Image.createImage(img.getWidth(), img.getHeight());
			Graphics g = this.renderedImage.getGraphics();
            g.drawImage(this.sourceImage,
			            0,
			            0,
			            Graphics.LEFT | Graphics.TOP);
		} else {
            this.renderedImage = this.sourceImage;
		}

		this.styleFlags = flags;

        try {
			if (this.renderedImage == null) {
				return;
			}
			// The top row is markers only, so glyph height is one less than the image height.
			this.height = this.renderedImage.getHeight() - 1;

			// The first pixel row marks where each glyph starts.
			int[] line = new int[this.renderedImage.getWidth()];
			this.renderedImage.getRGB(line, 0, this.renderedImage.getWidth(), 0, 0, this.renderedImage.getWidth(), 1);
			// Opaque strips mark glyph starts with any pixel that is not opaque white. Other
			// strips mark them with pixels that match the colour of the first marker pixel, so
			// column 0 always counts as a glyph start.
			if (isOpaquePng) {
				this.indexOpaquePixels(line);
			} else {
				this.indexMatchingPixels(line);
			}

			// The baseline is only used to place the underline, two pixels below this row.
			this.baseline = this.findBaseline();
		} catch (Throwable e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Specified font is invalid: " + e);
		}

		return;
	}

	/**
	 * Makes two passes: the first counts matching pixels to size the array exactly, the second
	 * records their columns. The result is in ascending order. Example: with row colours
	 * A,x,x,A,x,A, the offsets are 0,3,5.
	 */
	private void indexMatchingPixels(int[] data) {
		int transparentColor = data[0];

		int count = 0;
		int n = 0;
		while (n < data.length) {
			if (data[n] == transparentColor) {
                ++count;
			}
            ++n;
		}

		this.glyphOffsets = new int[count];
		int columnCount = 0;
		int column = 0;
		while (column < data.length) {
			if (data[column] == transparentColor) {
				this.glyphOffsets[columnCount++] = column;
			}
			++column;
		}
		return;
	}

	/**
	 * Works like indexMatchingPixels, except that every pixel that differs from 0xFFFFFFFF counts
	 * as a glyph start.
	 */
	private void indexOpaquePixels(int[] data) {
		int count = 0;
		int n = 0;
		while (n < data.length) {
			if (data[n] != 0xFFFFFFFF) {
                ++count;
			}
			++n;
		}

        this.glyphOffsets = new int[count];
		int columnCount = 0;
		int column = 0;
		while (column < data.length) {
			if (data[column] != 0xFFFFFFFF) {
				this.glyphOffsets[columnCount++] = column;
			}
			++column;
		}
		return;
	}

	// Picks the row in the lower half with the most non-background pixels.
	private int findBaseline() {
		// Starts at height, which is returned if no scanned row has any pixel that differs from
		// the background. Rows height/2 up to height-1 are scanned. Because the test is strictly
		// greater, the first row with the highest count wins ties. Example: height 12 scans rows 6
		// to 11.
		int row = this.height;
		int width = this.renderedImage.getWidth();
		int best = 0;
		int[] line = new int[width];
		this.renderedImage.getRGB(line, 0, 1, 0, 0, 1, 1);
		// The background is the pixel at (0,0), which lies in the marker row.
		int background = line[0];
		int start = this.height / 2;
		int y = start;
		while (y < this.height) {
			int contrast = 0;
			this.renderedImage.getRGB(line, 0, width, 0, y, width, 1);
			int x = 0;
			while (x < width) {
				if (line[x] != background) {
					++contrast;
				}
                ++x;
			}
			if (contrast > best) {
				best = contrast;
				row = y;
			}
			++y;
		}
		return row;
	}

	public final int stringWidth(String text) {
		int n = 0;
		int total = 0;
		while (n < text.length()) {
			total += this.charWidth(text.charAt(n));
			++n;
		}
		return total;
	}

	public final int charWidth(char ch) {
		int left;
		// Any character below space, or past the last glyph, falls back to the space glyph (index
		// 0). Example: offsets 0,4,9 give ' ' width 4 and '!' width 5, while '"' is out of range
		// and measures 4.
		int right = (left = ch - 32) + 1;
		if (left >= 0 && right < this.glyphOffsets.length) {
		} else {
			right = (left = 0) + 1;
		}
        
		int width = this.glyphOffsets[right] - this.glyphOffsets[left];
		return width;
	}

	public final int textWidth(String s) {
		return stringWidth(s);
	}

	private void drawTextRun(Graphics g, String text, int offset, int visibleChars, int textDrawX, int textDrawY, int alignment) {
        int origin;
		int shift;
		// Alignment moves the start point by the width of the whole text, not only of the visible
		// characters. RIGHT moves it left by the full width and HCENTER by half. Example: width 40
		// at x=100 with HCENTER starts at 80. BOTTOM and VCENTER move it up by height or height/2.
		if ((alignment & Graphics.RIGHT) != 0) {
			origin = textDrawX;
			shift = this.stringWidth(text);
			textDrawX = origin - shift;
		} else if ((alignment & Graphics.HCENTER) != 0) {
			origin = textDrawX;
			shift = this.stringWidth(text) / 2;
			textDrawX = origin - shift;
		}
		if ((alignment & Graphics.BOTTOM) != 0) {
            origin = textDrawY;
			shift = this.height;
			textDrawY = origin - shift;
		} else if ((alignment & Graphics.VCENTER) != 0) {
            origin = textDrawY;
			shift = this.height / 2;
			textDrawY = origin - shift;
		}

        // drawGlyph overwrites the clip for every glyph, so the caller's clip is saved here and
        // restored after the loop.
        int savedClipX = g.getClipX();
		int savedClipY = g.getClipY();
		int savedClipW = g.getClipWidth();
		int savedClipH = g.getClipHeight();

        int charIndex = 0;
		while (charIndex < visibleChars) {
            char currentChar = text.charAt(offset + charIndex);
            this.drawGlyph(g, currentChar, textDrawX, textDrawY, Graphics.TOP | Graphics.LEFT);
			// Each glyph advances the pen by its own width, which is the same width stringWidth
			// summed.
			textDrawX += this.charWidth(currentChar);
            ++charIndex;
		}

		g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
		return;
	}

	public final void drawString(Graphics g, String text, int textDrawX, int textDrawY, int alignment) {
        this.drawTextRun(g, text, 0, text.length(), textDrawX, textDrawY, alignment);
		return;
	}

	public final void drawStringClipped(
	Graphics g,
	String text,
	int textDrawX,
	int textDrawY,
	int alignment,
	int startX,
	int startY,
	int width,
	int height) {
		// The clip rectangle only lives for this call. drawGlyph reads these fields while clipping
		// is true, and the flag is cleared afterwards.
		this.clipX = startX;
		this.clipY = startY;
		this.clipWidth = width;
		this.clipHeight = height;
		this.clipping = true;
		this.drawTextRun(g, text, 0, text.length(), textDrawX, textDrawY, alignment);
		this.clipping = false;

		return;
	}

	private void drawGlyph(Graphics g, char ch, int x, int y, int anchor) {
		// Uses the same fallback as charWidth, so drawn and measured widths agree.
		int offset = ch - 32;
		int next = offset + 1;
		if (offset < 0 || next >= this.glyphOffsets.length) {
			offset = 0;
			next = offset + 1;
		}
		int clipStartX = this.glyphOffsets[offset];
		int clipEndX = this.glyphOffsets[next];
		int glyphWidth = clipEndX - clipStartX;

		// Italic draws the top half shifted one pixel right and the bottom half unshifted, which
		// gives a one-step slant. Each half has its own clip, intersected with the requested area
		// through setGlyphClip.
		if ((this.styleFlags & BitmapFont.ITALIC) != 0) {

			this.setGlyphClip(g, x + 1, y, glyphWidth, this.height / 2);
			// Offsetting by -clipStartX puts the glyph's strip column at x. The -1 lifts the
			// marker row above y, where the clip hides it.
			g.drawImage(this.sourceImage,
			            x - clipStartX + 1,
			            y - 1,
			            anchor);

			this.setGlyphClip(g, x, y + this.height / 2, glyphWidth, this.height / 2);
			g.drawImage(this.sourceImage,
			            x - clipStartX,
			            y - 1,
			            anchor);

			if ((this.styleFlags & BitmapFont.BOLD) != 0) {
				this.setGlyphClip(g, x, y, glyphWidth, this.height / 2);
				g.drawImage(this.sourceImage, x - clipStartX + 2, y - 1, anchor);
				this.setGlyphClip(g, x, y + this.height / 2, glyphWidth, this.height / 2);
				g.drawImage(this.sourceImage, x - clipStartX + 1, y - 1, anchor);
			}
		} else {
			int cx;
			int cy;
			int cw;
			int ch2;
			if (this.clipping) {
				// Intersect the glyph cell with the requested clip area.
				cx = this.clipX < x ? x : this.clipX;
				cy = this.clipY < y ? y : this.clipY;
				int right = this.clipX + this.clipWidth;
				right = right < x + glyphWidth ? right : x + glyphWidth;
				int bottom = this.clipY + this.clipHeight;
				bottom = bottom < y + this.height ? bottom : y + this.height;
				// An empty intersection skips the glyph, and with it any underline. A zero-sized
				// result still falls through to setClip and draws nothing.
				if (right - cx < 0 || bottom - cy < 0) {
					return;
				}
				cw = right - cx;
				ch2 = bottom - cy;
			} else {
				cx = x;
				cy = y;
				cw = glyphWidth;
				ch2 = this.height;
			}
			g.setClip(cx, cy, cw, ch2);
			g.drawImage(this.sourceImage, x - clipStartX, y - 1, anchor);

			// Bold draws a second copy one pixel to the right, inside the same clip, so the extra
			// column is cut at the cell's right edge.
			if ((this.styleFlags & BitmapFont.BOLD) != 0) {
				g.drawImage(this.sourceImage, x - clipStartX + 1, y - 1, anchor);
			}
		}
		// The underline spans the glyph width at baseline+2. It is drawn in the current colour and
		// under whatever clip the glyph left in place.
		if ((this.styleFlags & BitmapFont.UNDERLINED) != 0) {
			g.drawLine(x, y + this.baseline + 2, x + glyphWidth, y + this.baseline + 2);
		}

		return;
	}

	// Sets a glyph's clip, kept inside the requested clip area when there is one.
	private void setGlyphClip(Graphics g, int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
		if (this.clipping) {
			g.clipRect(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
		}
	}

	public final void drawCharClipped(
	Graphics g,
	char ch,
    int textDrawX,
	int textDrawY,
    int alignment,
	int startX,
	int startY,
	int width,
	int height) {
        int origin;
        int savedClipX = g.getClipX();
		int savedClipY = g.getClipY();
		int savedClipW = g.getClipWidth();
		int savedClipH = g.getClipHeight();
		// Alignment here uses the single character's width. The caller's clip is saved above
		// because this method calls drawGlyph directly, without drawTextRun.
		if ((alignment & Graphics.RIGHT) != 0) {
			origin = textDrawX;
			int shift = this.charWidth(ch);
			textDrawX = origin - shift;
		} else if ((alignment & Graphics.HCENTER) != 0) {
			origin = textDrawX;
			int shift = this.charWidth(ch) / 2;
			textDrawX = origin - shift;
		}
		if ((alignment & Graphics.BOTTOM) != 0) {
			origin = textDrawY;
			int shift = this.height;
			textDrawY = origin - shift;
		} else if ((alignment & Graphics.VCENTER) != 0) {
			origin = textDrawY;
			int shift = this.height / 2;
			textDrawY = origin - shift;
		}
		this.clipX = startX;
		this.clipY = startY;
		this.clipWidth = width;
		this.clipHeight = height;
		this.clipping = true;
		this.drawGlyph(g, ch, textDrawX, textDrawY, Graphics.TOP | Graphics.LEFT);
		this.clipping = false;
		g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
		return;
	}

	/**
	 * Bit flags that can be combined in styleFlags. Example: BOLD | UNDERLINED is 5.
	 */
	public static final int BOLD = 1;
	public static final int ITALIC = BOLD * 2;
	public static final int UNDERLINED = ITALIC * 2;
}
