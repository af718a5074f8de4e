/*
 * Switches the game between screens for the activity passed in. Each load method follows the same
 * steps: it logs a screen event to Analytics (level selection and the chrono games skip this) and
 * builds the scene with the activity and this manager, so the scene can call back for the next
 * switch. It then calls showScene, records the new type in base.currentScene, and posts a
 * UI-thread task that refreshes the banner ad view and shows it, or hides it for the two chrono
 * games.
 */
package com.cyvitec.colorhero;

import android.view.View;

public class SceneManager {

	/**
	 * The activity that owns the engine, the ad view and the currentScene and gameScene fields
	 * that the load methods update.
	 */
	private StartActivity base;
	
	public SceneManager(StartActivity base) {
		this.base = base;
	}
	
	/**
	 * currentScene is assigned only after showScene returns, so while the new scene is built the
	 * activity still reports the previous type. The ad view is an Android view, so its state is
	 * changed inside runOnUiThread rather than on the calling thread.
	 */
	public void loadMenuScene() {
		Analytics.logScreenWasDisplayedEvent("Main menu");
		MenuScene scene = new MenuScene(base, this);
		scene.showScene();
		base.currentScene = StartActivity.SceneType.MAIN;
		
		base.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				base.adView.refreshDrawableState();
				base.adView.setVisibility(View.VISIBLE);
			}
		});
	}
	public void loadOptionsScene() {
		Analytics.logScreenWasDisplayedEvent("Options");
		OptionsScene scene = new OptionsScene(base, this);
		scene.showScene();
		base.currentScene = StartActivity.SceneType.OPTIONS;
		
		base.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				base.adView.refreshDrawableState();
				base.adView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void loadHelpScene() {
		Analytics.logScreenWasDisplayedEvent("Help");
		HelpScene scene = new HelpScene(base, this);
		scene.showScene();
		base.currentScene = StartActivity.SceneType.HELP;
		
		base.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				base.adView.refreshDrawableState();
				base.adView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void loadWorldSelectionScene() {
		Analytics.logScreenWasDisplayedEvent("Puzzle mode");
		WorldSelectionScene scene = new WorldSelectionScene(base, this);
		scene.showScene();
		base.currentScene = StartActivity.SceneType.WORLD_SELECTION;
		
		base.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				base.adView.refreshDrawableState();
				base.adView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void loadModeSelectionScene() {
		Analytics.logScreenWasDisplayedEvent("Select mode");
		ModeSelectionScene scene = new ModeSelectionScene(base, this);
		scene.showScene();
		base.currentScene = StartActivity.SceneType.MODE_SELECTION;
		
		base.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				base.adView.refreshDrawableState();
				base.adView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void loadPlayersSelectionScene() {
		Analytics.logScreenWasDisplayedEvent("Chrono mode");
		PlayersSelectionScene scene = new PlayersSelectionScene(base, this);
		scene.showScene();
		base.currentScene = StartActivity.SceneType.PLAYERS_SELECTION;
		
		base.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				base.adView.refreshDrawableState();
				base.adView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Any players value other than 1, such as 0 or 3, takes the two-player branch for both the
	 * logged event and the scene class: 1 builds TimeSelectionScene, anything else builds
	 * TimeSelectionScene2.
	 */
	public void loadTimeSelectionScene(int players) {
		if (players == 1) {
			Analytics.logScreenWasDisplayedEvent("Chrono mode 1 player");
		} else {
			Analytics.logScreenWasDisplayedEvent("Chrono mode 2 players");
		}
		if (players == 1) {
			TimeSelectionScene scene = new TimeSelectionScene(base, this, players);
			scene.showScene();
			
		} else {
			TimeSelectionScene2 scene = new TimeSelectionScene2(base, this, players);
			scene.showScene();
		}
		base.currentScene = StartActivity.SceneType.TIME_SELECTION;
		
		base.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				base.adView.refreshDrawableState();
				base.adView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void loadLevelSelectionScene() {
		LevelSelectionScene scene = new LevelSelectionScene(base, this);
		scene.showScene();
		base.currentScene = StartActivity.SceneType.LEVEL_SELECTION;
		
		base.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				base.adView.refreshDrawableState();
				base.adView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * level is zero-based: for level 0 the screen event reads "Puzzle mode, level: 1" while the
	 * selection event logs "0". base.gameScene is set before showScene runs, so it already points
	 * at this scene during setup.
	 */
	public void loadGameScene(int level) {
		Analytics.logScreenWasDisplayedEvent("Puzzle mode, level: " + String.valueOf(level + 1));
		Analytics.logLevelWasSelectedEvent(String.valueOf(level));
		GameScene scene = new GameScene(base, this, level);
		base.gameScene = scene;
		scene.showScene();
		base.currentScene = StartActivity.SceneType.GAME;
		
		base.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				base.adView.refreshDrawableState();
				base.adView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * time is narrowed to a byte, which keeps only the low 8 bits: the 1 and 2 passed by
	 * TimeSelectionScene arrive unchanged, while 200 would arrive as -56. The ad view is set to
	 * GONE here, so it takes no layout space during play.
	 */
	public void loadChronoGameScene1(int time) {
		
		GameSceneChrono1 scene = new GameSceneChrono1(base, this, (byte) time);
		scene.showScene();
		base.currentScene = StartActivity.SceneType.CHRONO_GAME;
		
		base.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				base.adView.refreshDrawableState();
				base.adView.setVisibility(View.GONE);
			}
		});
	}
	

	/**
	 * Same steps as loadChronoGameScene1 with the two-player game; both record CHRONO_GAME, so
	 * currentScene alone does not tell them apart.
	 */
	public void loadChronoGameScene2(int time) {
		
		GameSceneChrono2 scene = new GameSceneChrono2(base, this, (byte) time);
		scene.showScene();
		base.currentScene = StartActivity.SceneType.CHRONO_GAME;
		
		base.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				base.adView.refreshDrawableState();
				base.adView.setVisibility(View.GONE);
			}
		});
	}
}
