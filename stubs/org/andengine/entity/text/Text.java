/*
 * Stand-in for AndEngine's Text (org.andengine): a string in a font, sized from the font's
 * measure of its lines (wrapped at word boundaries when its options ask for it).
 */
package org.andengine.entity.text;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

/**
 * The pCharactersMaximum argument is ignored here, so any length of text is accepted; AndEngine's
 * Text throws OutOfCharactersException when setText gets more characters than that maximum.
 */
public class Text extends RectangularShape {

	private final Font mFont;
	private final TextOptions mTextOptions;
	private CharSequence mText;
	private float mLeading;

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pText.length(), new TextOptions(AutoWrap.NONE, 0, 0, HorizontalAlign.LEFT), pVertexBufferObjectManager);
	}

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final int pCharactersMaximum, final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 0, 0, pVertexBufferObjectManager);
		mFont = pFont;
		mTextOptions = pTextOptions;
		mLeading = pTextOptions.mLeading;
		setText(pText);
	}

	public CharSequence getText() {
		return mText;
	}

	public void setText(final CharSequence pText) {
		mText = pText;
		updateSize();
	}

	public void setLeading(final float pLeading) {
		mLeading = pLeading;
		updateSize();
	}

	private void updateSize() {
		final List<String> lines = getLines();
		float width = 0;
		for (final String line : lines) {
			width = Math.max(width, mFont.measureText(line));
		}
		setSize(width, lines.size() * mFont.getLineHeight() + (lines.size() - 1) * mLeading);
	}

	private List<String> getLines() {
		final List<String> lines = new ArrayList<String>();
		for (final String paragraph : mText.toString().split("\n", -1)) {
			if (mTextOptions.mAutoWrap != AutoWrap.WORDS) {
				lines.add(paragraph);
				continue;
			}
			String line = "";
			for (final String word : paragraph.split(" ")) {
				final String longer = line.isEmpty() ? word : line + " " + word;
				if (!line.isEmpty() && mFont.measureText(longer) > mTextOptions.mAutoWrapWidth) {
					lines.add(line);
					line = word;
				} else {
					line = longer;
				}
			}
			lines.add(line);
		}
		return lines;
	}
}
