package com.ixvavik.boss.ui;

import android.graphics.Canvas;

import com.ixvavik.boss.core.PaintShop;

import java.util.Arrays;

/**
 * Given a string of characters, renders to the given canvas at a location so
 * that the string appears to scroll across the screen. Currently, the string
 * is organized into a collection of rows, where string overflow specifies rows.
 * Text can also be internally word wrapped.
 */
public abstract class ScrollingText {
	/** Time between each letter being drawn */
	private static final int CHARACTER_DELAY = 25;	
	/** Default row space is 9 rows */
	protected static final int LINE_COUNT_DEFAULT = 9;
	/** Default characters on a line */
	protected static final int LINE_LENGTH_DEFAULT = 25;
	/** Time till the next character should be renered */
	private int mCharacterTimer = 0;
	/** How many lines are populated */
	private int mPopulatedLineCount = 0;
	/** Current length of line for word wrapping, default of 25 */
	private int mLineLength = LINE_LENGTH_DEFAULT;
	/** Word wrapped lines of the message */
	private final String[] mLines;
	/** The current character index for the scrolling text state */
	private int mCharacterIndex;
	
	/** Raw string of message. */
	private String mMessage;
	
	/** Default to 9 lines */
	public ScrollingText() {
		this(LINE_COUNT_DEFAULT);
	}
	
	/** Sets the number of displayable lines */
	public ScrollingText(int maxLines) {
		// Every row starts as an empty string, so no row is ever null when drawMessage or a caller
		// reads it.
		mLines = new String[maxLines];
		Arrays.fill(mLines, "");
	}
	
	/** Controls amount of characters shown on one line (before wrap) */
	public void setLineLength(int length) {
		mLineLength = length;
	}
	
	public boolean isFinishedScrolling() {
		// A null message counts as finished, so updates do nothing before the first setMessage.
		return mMessage == null || mCharacterIndex == mMessage.length();
	}
	
	public void jumpToEnd() {
		// Needs a message to have been set first.
		mCharacterIndex = mMessage.length();
	}
	
	/** Set raw text (will be word wrapped automatically) */
	public void setMessage(String rawMessage) {
		mMessage = rawMessage;
		populateLines();
		resetScrollingText();
	}
	
	/** Reset the text to scroll (as if it never had) */
	public void resetScrollingText() {
		mCharacterIndex = 0;
	}
	
	/** How many lines contain content - Use for positioning etc */
	public int getPopulatedLineCount() {
		return mPopulatedLineCount;
	}
	
	/** Fill rows with word wrap applied */
	private void populateLines() {
		String message = mMessage;
		StringBuffer buffer = new StringBuffer();
		int currentCharacterIndex = 0;
		int lineIndex = 0;
		String curString;
		char curChar;
		int lastSpaceIndex;
		
		/* Cycle characters from top left to bottom right */
		while(currentCharacterIndex < message.length()) {
			curChar = message.charAt(currentCharacterIndex);
			currentCharacterIndex++;

			/* Hard line break */
			if(curChar == '\n') {
				// The newline is stored as a space so each row's length equals the message
				// characters it used up. drawMessage depends on this to map mCharacterIndex onto
				// rows.
				buffer.append(" ");
				curString = buffer.toString();
				
			} else {
				buffer.append(curChar);
				curString = buffer.toString();
				/* Check for word wrap requirement */
				if(buffer.length() >= mLineLength) {
					/* Fall back on character break if there are no spaces */
					lastSpaceIndex = curString.lastIndexOf(" ");
					// With a length of 25, "the quick brown fox jumps over" fills to "the quick
					// brown fox jumps". The last space is at 19, so the row keeps 20 characters,
					// including the trailing space, and the index rewinds from 25 to 20,
					// restarting at "jumps". With no space, the full buffer becomes the row, cut
					// mid-word.
					if(lastSpaceIndex > -1) {						
						/* Realign current character index and render message */
						/* Increase because we want the space after the index */
						lastSpaceIndex++;
						/* Difference between this line and the substring pos */
						currentCharacterIndex -= curString.length() - lastSpaceIndex;
						/* This line contains only up to the last full word */
						curString = curString.substring(0, lastSpaceIndex);
					}
				} 
				/* Not filled yet*/
				else {
					continue;
				}
			}
			
			mLines[lineIndex] = curString;
			buffer.setLength(0);
			lineIndex++;
			
			/* Fail the loop when the last displayable line is filled */
			if(lineIndex == mLines.length) {
				// Characters past the last row are never stored.
				mPopulatedLineCount = lineIndex;
				return;
			}
		}
		// Leftover partial row. It is empty when the message ends exactly on a break.
		mLines[lineIndex] = buffer.toString();
		mPopulatedLineCount = lineIndex + 1;
	}
	
	/** Adds text to the display string, on an interval */
	public void onUpdate(int delta) {
		writeText(delta);
	}
	
	/** Handles time between characters being rendered */
	private synchronized final void writeText(int delta) {
		if(!isFinishedScrolling()) {
			mCharacterTimer -= delta;
			// At most one character is revealed per update, however large delta is, and then the
			// 25 ms delay restarts.
			if(mCharacterTimer < 0) {
				mCharacterIndex++;			
				mCharacterTimer = CHARACTER_DELAY;
			}
		}
	}
	
	/** Render part of the message, based on the internal scroller */
	protected void drawMessage(Canvas canvas, int left, int top, int lineHeight) {
		/* Caching & Tracking */
		int accumulator = 0;
		int coordinateX = 0;
		int lineIndex = 0;
		int yPos = top;
		String curString;
		char curChar;
		StringBuffer buffer = new StringBuffer();
		// Walks mCharacterIndex characters through the rows. Each completed row is drawn whole
		// here, and the unfinished one is drawn after the loop.
		while(accumulator < mCharacterIndex) {
			curString = mLines[lineIndex];
			curChar = curString.charAt(coordinateX);
			
			buffer.append(curChar);
			yPos = top + lineIndex*lineHeight;
			
			/* Line end check */
			if(++coordinateX >= curString.length()) {
				coordinateX = 0;
				Interface.drawShadowText(canvas, buffer.toString(), left, yPos, 
						1, PaintShop.TEXT_PAINT);
				buffer.setLength(0);
				lineIndex++;
			}
			
			// Stops once every row is drawn, since the index can pass the stored characters when
			// overflow was dropped.
			if(lineIndex == mLines.length) {
				break;
			}
			
			accumulator++;
		}
		
		/* Currently building line */
		Interface.drawShadowText(canvas, buffer.toString(), left, top+lineIndex*lineHeight, 
				1, PaintShop.TEXT_PAINT);
		
	}
}
