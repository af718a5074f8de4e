package com.appbrain.d;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LevelListDrawable;

import cmn.z;

/**
 * A drawable that loads an image from a URL and displays it.
 */
public final class AsyncImageDrawable extends LevelListDrawable {
  Context context;
  int currentLevel;
  private int state;
  Runnable onLoaded;

  public AsyncImageDrawable(Context context, String url) {
    this.context = context;
    state = 0;
    // Levels 0 to 2 show a transparent placeholder until the bitmap arrives.
    addLevel(0, 2, new ColorDrawable(Color.TRANSPARENT));
    this.currentLevel = 1;
    setLevel(1);
    // The callback adds the bitmap level and switches to it once it is invoked.
    z.a(null, url, new BitmapCallback(this));
  }

  @Override
  protected boolean onLevelChange(int level) {
    if (level != currentLevel) {
      // Keep the drawable pinned to currentLevel.
      setLevel(currentLevel);
    }
    // Always reports currentLevel, so a level set from outside snaps back.
    return super.onLevelChange(currentLevel);
  }
}
