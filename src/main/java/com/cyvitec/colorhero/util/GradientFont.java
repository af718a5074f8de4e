/*
 * Font whose glyphs are painted with a vertical linear gradient instead of a flat colour. Each
 * constructor builds the base Font with white, then sets a LinearGradient shader and dithering on
 * the inherited paint. CLAMP repeats the end colours beyond the gradient's span. The Color-pair
 * constructor converts both colours to packed ARGB ints and delegates to the int-pair constructor.
 */
package com.cyvitec.colorhero.util;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;

import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.ITexture;
import org.andengine.util.color.Color;

public class GradientFont extends Font {

	public GradientFont(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface,
			final float pSize, final boolean pAntiAlias, final Color pcolorFrom, final Color pColorTo) {
		this(pFontManager,pTexture,pTypeface,pSize,pAntiAlias,pcolorFrom.getARGBPackedInt(),pColorTo.getARGBPackedInt());
	}
	
	public GradientFont(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface,
			final float pSize, final boolean pAntiAlias, final int pcolorFromARGBPackedInt, final int pColorToARGBPackedInt) {
		
		super(pFontManager, pTexture, pTypeface, pSize, pAntiAlias, Color.WHITE_ARGB_PACKED_INT);
		// The gradient spans y = 0 to half the text size, e.g. size 40 gives 0 to 20, so the lower
		// half takes the clamped end colour.
		final LinearGradient gradient = new LinearGradient(0, 0, 0, mPaint.getTextSize()/2, pcolorFromARGBPackedInt, pColorToARGBPackedInt,Shader.TileMode.CLAMP);
		mPaint.setDither(true);		
		mPaint.setShader(gradient);		
		
	}

	public GradientFont(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface,
			final float pSize, final boolean pAntiAlias, final Color [] pColors) {
		
		super(pFontManager, pTexture, pTypeface, pSize, pAntiAlias, Color.WHITE_ARGB_PACKED_INT);
		int [] colorsFromARGBPackedInts = new int [pColors.length];
		for (int i=0;i<pColors.length;i++) {
			colorsFromARGBPackedInts[i]=pColors[i].getARGBPackedInt();
		}
		// The end point is size - size/n * 0.2. For example, size 40 with 4 colours gives 40 - 10
		// * 0.2 = 38. The null positions spread the colours evenly.
		final LinearGradient gradient = new LinearGradient(0, 0, 0, mPaint.getTextSize()-mPaint.getTextSize()/colorsFromARGBPackedInts.length*0.2f,colorsFromARGBPackedInts,null,
                Shader.TileMode.CLAMP);
		mPaint.setDither(true);		
		mPaint.setShader(gradient);		
		
	}
	
	public GradientFont(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface,
			final float pSize, final boolean pAntiAlias, final int [] pColorsFromARGBPackedInt) {
		
		super(pFontManager, pTexture, pTypeface, pSize, pAntiAlias, Color.WHITE_ARGB_PACKED_INT);
		
		// The end point is size - size/n, e.g. size 40 with 4 colours ends at 30.
		final LinearGradient gradient = new LinearGradient(0, 0, 0, mPaint.getTextSize()-mPaint.getTextSize()/pColorsFromARGBPackedInt.length,pColorsFromARGBPackedInt,null,
                Shader.TileMode.CLAMP);
		mPaint.setDither(true);		
		mPaint.setShader(gradient);		
		
	}
	
}
