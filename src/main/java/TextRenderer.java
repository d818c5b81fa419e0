/*
 * Holds one small monospace font and draws text with it one character at a time, wrapping at a
 * fixed width and stopping at a fixed height and screen bottom. split cuts a string into an
 * ordered array of pieces around a delimiter, which MenuCanvas uses to turn guide texts into
 * lines. drawText returns the y of the last line drawn so callers can stack calls.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{
	private Font font;
	private int fontHeight;
	
	public TextRenderer() {
		this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.fontHeight = this.font.getHeight();
	}
	
	public static String[] split(final String delimiter, final String text) {
		final Vector parts = splitIntoVector(delimiter, text);
		final String[] result = new String[parts.size()];
		int i = 0;
		// Taking elements from the front keeps the pieces in order.
		while (!parts.isEmpty()) {
			result[i++] = (String)parts.firstElement();
			parts.removeElementAt(0);
		}
		return result;
	}
	
	/**
	 * Pieces keep their order. The loop runs at most as many times as the text is long up to its
	 * last non-blank character, so blank text gives no pieces and "a\n" gives only "a".
	 */
	private static Vector splitIntoVector(final String delimiter, final String text) {
		String remaining = text;
		final Vector<String> parts = new Vector<String>();
		for (int i = remaining.indexOf(remaining.trim()) + remaining.trim().length(); i != 0; --i) {
			final int index = remaining.indexOf(delimiter);
			if (index < 0) {
				parts.addElement(remaining);
				break;
			}
			parts.addElement(remaining.substring(0, index));
			// Skips the whole delimiter, so multi-character delimiters work; two delimiters in a
			// row give an empty piece.
			remaining = remaining.substring(index + delimiter.length(), remaining.length());
		}
		return parts;
	}
	
	public final int drawText(final Graphics graphics, final String text, final int x, final int y) {
		// Defaults: font line height, the fixed colour, wrapping at 90 pixels and stopping 80
		// pixels below y.
		return this.drawWrappedText(graphics, text, x, y, -1, 7405427, 90, 80);
	}
	
	// Draws char by char, wrapping at maxWidth; returns the y of the last line drawn
	private int drawWrappedText(final Graphics g, final String text, final int x, final int y, final int lineSpacing, final int color, final int maxWidth, final int maxHeight) {
		int lineHeight;
		if (lineSpacing != -1) {
			lineHeight = lineSpacing;
		}
		else {
			lineHeight = this.font.getHeight();
		}
		if (color != -1) {
			g.setColor(color);
		}
		final int length = text.length();
		// Empty text draws nothing and returns 0 rather than y.
		if (length == 0) {
			return 0;
		}
		int offsetX = 0;
		int offsetY = 0;
		int index = 0;
		while (index < length) {
			final char ch = text.charAt(index);
			if (ch == '\n') {
				offsetY += lineHeight;
				offsetX = 0;
				if (offsetY >= maxHeight) {
					break;
				}
			}
			else if (offsetX + this.font.charWidth(ch) > maxWidth) {
				offsetY += lineHeight;
				offsetX = 0;
				--index;
				if (offsetY >= maxHeight) {
					break;
				}
			}
			else {
				// Drawing stops once a line would start below screen y 100, whatever maxHeight
				// allows.
				if (y + offsetY > 100) {
					break;
				}
				g.drawChar(ch, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
				// Glyphs advance by their width plus 2. With 10-pixel glyphs, the eighth would
				// start at 84 and end at 94, past 90, so each line holds seven.
				offsetX += this.font.charWidth(ch) + 2;
			}
			++index;
		}
		return offsetY + y;
	}
	
	public final int getStringWidth(final String str) {
		return this.font.stringWidth(str);
	}
	
	public final int getFontHeight() {
		return this.fontHeight;
	}
	
	public final int getLineHeight() {
		return this.fontHeight;
	}
}
