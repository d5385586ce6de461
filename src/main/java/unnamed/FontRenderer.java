package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A utility class for rendering text using a sprite-based font.
 * 
 * This class provides methods to load a font image, measure the size of
 * strings, and draw them onto a Graphics object. It supports custom
 * positioning, alignment, and letter spacing.
 */
public final class FontRenderer {

    /**
     * Determines if a wider font is used.
     */
    public static boolean wide = false;

    /**
     * Loads and initializes the raster font from a PNG resource.
     */
    public static void loadFont() {
        try { 
            fontImage = Image.createImage("/chars.png");
            // Sheets wider than 130 pixels use the wide layout: 8-pixel rows and 40-pixel color
            // bands.
            if (fontImage.getWidth() > 130) {
                wide = true;
            }
        } catch(Exception e) {
        	// Font image not found
        }
    }

    /**
     * Get the height of a character in the font.
     * 
     * @return The height of a character.
     */
    public static int charHeight() {
    	return wide ? 8 : 7;
    }
    
    /**
     * Measures the size of a string in the font.
     * 
     * @param string The string to measure.
     * @return The width of the string in pixels.
     */
    public static int measure(String string) {
        return measureString(string, 0);
    }
    
    /**
     * Measures the size of a string in the font with letter spacing.
     * 
     * @param string The string to measure.
     * @param letterSpace The space between each character.
     * @return The width of the string in pixels.
     */
    private static int measureString(String string, int letterSpace) {
        return measureChars(string.toCharArray(), letterSpace);
    }

    /**
     * Measures the size of a character array in the font with letter spacing.
     * Lower case letters in the array are turned into upper case.
     * 
     * @param chars The character array to measure.
     * @param letterSpace The space between each character.
     * @return The width of the character array in pixels.
     */
    private static int measureChars(char chars[], int letterSpace) {
        int width = 0;
        if (wide) {
        	for (int i = 0; i < chars.length; i++) {
        		// Codes above 96 are moved down by 32, which turns lower case into upper case;
        		// this changes the caller's array.
        		if (chars[i] > 96) {
        			chars[i] = (char) (chars[i] - 32);
        		}
        		// Widths: 6, 4, 3 or 2 pixels for the listed characters, 5 for the rest of '!' to
        		// 'Z', 2 for anything else; "AI" is 5+2 = 7.
        		width += (chars[i] == '#' || chars[i] == '$' || chars[i] == '%' || chars[i] == 'M' || chars[i] == 'V' || chars[i] == 'W' || chars[i] == 'Y' ? 6 : (chars[i] == '(' || chars[i] == ')' || chars[i] == '<' || chars[i] == '>' || chars[i] == 'J' || chars[i] == 'L' || chars[i] == 'T' ? 4 : (chars[i] == '!' || chars[i] == '\'' || chars[i] == '1' || chars[i] == ':' || chars[i] == ';' || chars[i] == ' ' ? 3 : (chars[i] == ',' || chars[i] == '.' || chars[i] == 'I' ? 2 : (chars[i] >= '!' && chars[i] <= 'Z' ? 5 : 2))))) + letterSpace;
        	}
        } else {
        	for (int i = 0; i < chars.length; i++) {
        		if (chars[i] > 96) {
        			chars[i] = (char) (chars[i] - 32);
        		}
        		// Same width table as in the wide layout.
        		width += (chars[i] == '#' || chars[i] == '$' || chars[i] == '%' || chars[i] == 'M' || chars[i] == 'V' || chars[i] == 'W' || chars[i] == 'Y' ? 6 : (chars[i] == '(' || chars[i] == ')' || chars[i] == '<' || chars[i] == '>' || chars[i] == 'J' || chars[i] == 'L' || chars[i] == 'T' ? 4 : (chars[i] == '!' || chars[i] == '\'' || chars[i] == '1' || chars[i] == ':' || chars[i] == ';' || chars[i] == ' ' ? 3 : (chars[i] == ',' || chars[i] == '.' || chars[i] == 'I' ? 2 : (chars[i] >= '!' && chars[i] <= 'Z' ? 5 : 2))))) + letterSpace;
        	}    	
        }
        return width;
    }

    /**
     * Draws a string at a specific location.
     * 
     * @param string The string to draw.
     * @param x The x coordinate.
     * @param y The y coordinate.
     * @param g The Graphics object to draw on.
     * @param color The color of the text.
     * @param anchor The anchor point of the text.
     */
    public static void drawStringAt(String string, int x, int y, Graphics g, int color, int anchor) {
        drawString(string, x, y, g, color, anchor, 0);
    }
    
    /**
     * Draws a string at a specific location with configurable alignment and spacing.
     * 
     * @param string The string to draw.
     * @param x The initial x coordinate.
     * @param y The y coordinate.
     * @param g The Graphics object to draw on.
     * @param color The color of the text.
     * @param align The alignment of the text.
     * @param letterSpace The space between each character.
     */
    public static void drawString(String string, int x, int y, Graphics g, int color, int align, int letterSpace) {
        char[] c = string.toCharArray();
        drawCharsAligned(c, x, y, g, color, align, letterSpace);
    }
    
    /**
     * Draws a character array at a specific location.
     * 
     * @param chars The character array to draw.
     * @param x The initial x coordinate.
     * @param y The y coordinate.
     * @param g The Graphics object to draw on.
     * @param color The color of the text.
     * @param align The alignment of the text.
     */
    public static void drawChars(char[] chars, int x, int y, Graphics g, int color, int align) {
    	drawCharsAligned(chars, x, y, g, color, align, 0);
    }
    
    /**
     * Draws a character array at a specific location with alignment and spacing.
     * 
     * @param chars The character array to draw.
     * @param xPos The initial x coordinate.
     * @param yPos The y coordinate.
     * @param g The Graphics object to draw on.
     * @param color The color of the text.
     * @param align The alignment of the text.
     * @param letterSpace The space between each character.
     */
    private static void drawCharsAligned(char[] chars, int xPos, int yPos, Graphics g, int color, int align, int letterSpace) {
    	// Centered text starts half its width to the left; "AI" (7 pixels) at x=50 starts at 47.
    	if(align == Graphics.HCENTER) {
        	int width = measureChars(chars, letterSpace);
        	xPos -= width / 2;
        } else if(align == Graphics.RIGHT) {
        	int width = measureChars(chars, letterSpace);
        	xPos -= width;
        }
        
        // The advance after each glyph must match measureChars, or the alignment above ends up
        // off.
        if (wide) {
        	for (int i = 0; i < chars.length; i++) {
        		if (chars[i] > 96) {
        			chars[i] = (char) (chars[i] - 32);
        		}
        		drawChar(chars[i], xPos, yPos, g, color);
        		xPos += (chars[i] == '#' || chars[i] == '$' || chars[i] == '%' || chars[i] == 'M' || chars[i] == 'V' || chars[i] == 'W' || chars[i] == 'Y' ? 6 : (chars[i] == '(' || chars[i] == ')' || chars[i] == '<' || chars[i] == '>' || chars[i] == 'J' || chars[i] == 'L' || chars[i] == 'T' ? 4 : (chars[i] == '!' || chars[i] == '\'' || chars[i] == '1' || chars[i] == ':' || chars[i] == ';' || chars[i] == ' ' ? 3 : (chars[i] == ',' || chars[i] == '.' || chars[i] == 'I' ? 2 : (chars[i] >= '!' && chars[i] <= 'Z' ? 5 : 2))))) + letterSpace;
        	}
        } else {
        	for (int i = 0; i < chars.length; i++) {
        		if (chars[i] > 96) {
        			chars[i] = (char) (chars[i] - 32);
        		}
        		drawChar(chars[i], xPos, yPos, g, color);
        		xPos = xPos + (chars[i] == '#' || chars[i] == '$' || chars[i] == '%' || chars[i] == 'M' || chars[i] == 'V' || chars[i] == 'W' || chars[i] == 'Y' ? 6 : (chars[i] == '(' || chars[i] == ')' || chars[i] == '<' || chars[i] == '>' || chars[i] == 'J' || chars[i] == 'L' || chars[i] == 'T' ? 4 : (chars[i] == '!' || chars[i] == '\'' || chars[i] == '1' || chars[i] == ':' || chars[i] == ';' || chars[i] == ' ' ? 3 : (chars[i] == ',' || chars[i] == '.' || chars[i] == 'I' ? 2 : (chars[i] >= '!' && chars[i] <= 'Z' ? 5 : 2))))) + letterSpace;
        	}
        }
    }
    
    /**
     * Draws a single character at a specific location.
     * 
     * @param character The character to draw.
     * @param xPos The x coordinate.
     * @param yPos The y coordinate.
     * @param g The Graphics object to draw on.
     * @param color The color of the text.
     */
    public static void drawChar(char character, int xPos, int yPos, Graphics g, int color) {
    	if (wide) {
	        // The clip keeps only one 7-pixel-wide cell of the font sheet visible.
	        g.setClip(xPos, yPos, 7, 8);
	        // Colors whose band lies beyond the sheet fall back to color 0.
	        if (color * 40 > fontImage.getHeight() - charHeight()) {
	            color = 0;
	        }
	        // The sheet has 17 glyphs per row starting at code 31; 'A' (65) is index 34, row 2,
	        // column 0, so the offset is 20 down plus 40 per color.
	        g.drawImage(fontImage, xPos - ((character - 31) % 17) * 7, yPos - ((character - 31) / 17) * 10 - color * 40, Graphics.TOP | Graphics.LEFT);
    	} else {
    		g.setClip(xPos, yPos, 7, 7);
	        if (color * 32 > fontImage.getHeight() - charHeight()) {
	            color = 0;
	        }
	        // Narrow layout: rows are 8 pixels apart and each color band is 32 pixels tall.
	        g.drawImage(fontImage, xPos - ((character - 31) % 17) * 7, yPos - ((character - 31) / 17) * 8 - color * 32, Graphics.TOP | Graphics.LEFT);
    	}
    }

    /**
     * Draws a “multi-line” string token-by-token into an inline clipping area.
     * The token "\n" forces a new line. Wrapping is done conservatively by
     * comparing the accumulated line width to (xPos + maxWidth - 1).
     *
     * @return number of line breaks (needed to calc row heights / scrolling)
     */
    public static int drawLines(String strArray[], int xPos, int yPos, Graphics g, int color, int padding, int topPos, int height, int maxWidth, int letterSpace) {
    	int widthOfLine = 0;
        int row = 0;
        for(int i = 0; i < strArray.length; i++) {
            // Compared by reference, so only the same "\n" instance counts as a break.
            if(strArray[i] == "\n") {
            	widthOfLine = 0;
                yPos += charHeight() + padding;
                ++row;
                // The break itself is not drawn.
                continue;
            } else if(xPos + widthOfLine + measureString(strArray[i], letterSpace) >= xPos + (maxWidth - 1)) {
            	widthOfLine = 0;
                yPos += charHeight() + padding;
                ++row;
            }
            // Only rows inside the visible band from topPos to topPos + height are drawn; the rest
            // are still counted.
            if(yPos >= topPos && yPos < topPos + height)
                drawString(strArray[i], xPos + widthOfLine, yPos, g, color, Graphics.LEFT, letterSpace);
            widthOfLine += measureString(strArray[i], letterSpace);
        }
        return row;
    }
    
    public static Image fontImage = null;
}
