/*
 * A Sprite that also carries two integers, x and y, stored as given and kept apart from the float
 * position pX, pY passed to the sprite.
 */
package com.cyvitec.colorhero;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Place extends Sprite {

    public int x;
    public int y ;

    public Place(final float pX, final float pY,
                 int x, int y,
            final ITextureRegion pTextureRegion,
            final VertexBufferObjectManager pVertexBufferObjectManager)
    {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        this.x = x;
        this.y = y;
    }

}
