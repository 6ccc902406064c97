package net.ixmezo.games.musicflash;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

/**
 * The main screen's background: a dark screen on which a few coloured spots fade in at a random
 * place and fade out again, one after another.
 */
public class MainBack extends ApplicationAdapter {

	private static final String[] SPOT_IMAGES = {
		"image/main_back_blue.png",
		"image/main_back_pink.png",
		"image/main_back_green.png"
	};
	// Milliseconds, as SpriteAlphaAnimator takes them
	private static final long FADE_TIME = 1500;

	private SpriteBatch batch;
	private Texture[] textures = new Texture[SPOT_IMAGES.length];
	private Sprite[] sprites = new Sprite[SPOT_IMAGES.length];
	private SpriteAlphaAnimator[] animators = new SpriteAlphaAnimator[SPOT_IMAGES.length];
	private float[] spotX = new float[SPOT_IMAGES.length];
	private float[] spotY = new float[SPOT_IMAGES.length];
	private boolean[] isShown = new boolean[SPOT_IMAGES.length];
	/**
	 * Seconds until a spot's next fade; at start 0, 0.75 and 1.5 s for the three spots.
	 */
	private float[] waitTime = new float[SPOT_IMAGES.length];

	@Override
	public void create() {
		batch = new SpriteBatch();
		for (int i = 0; i < SPOT_IMAGES.length; i++) {
			textures[i] = new Texture(Gdx.files.internal(SPOT_IMAGES[i]));
			sprites[i] = new Sprite(textures[i]);
			animators[i] = new SpriteAlphaAnimator();
			// The spots start one after another, half a fade apart
			waitTime[i] = i * FADE_TIME / 2000f;
		}
	}

	@Override
	public void resize(int width, int height) {
		// Projection in screen pixels, so positions taken from getWidth() and getHeight() map one
		// to one.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
	}

	@Override
	public void render() {
		float delta = Gdx.graphics.getDeltaTime();

		Gdx.gl.glClearColor(0.08f, 0.08f, 0.1f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		batch.begin();
		for (int i = 0; i < SPOT_IMAGES.length; i++) {
			// delta is in seconds, so waitTime is in seconds while FADE_TIME is in milliseconds.
			waitTime[i] -= delta;
			// Each spot fades in at a new place, then fades out where it is
			if (waitTime[i] <= 0) {
				if (isShown[i]) {
					animators[i].add(FADE_TIME, 1f, 0f, spotX[i], spotY[i]);
				} else {
					// The range keeps the whole sprite on the screen.
					spotX[i] = MathUtils.random(0f, Gdx.graphics.getWidth() - sprites[i].getWidth());
					spotY[i] = MathUtils.random(0f, Gdx.graphics.getHeight() - sprites[i].getHeight());
					animators[i].add(FADE_TIME, 0f, 1f, spotX[i], spotY[i]);
				}
				isShown[i] = !isShown[i];
				// 1500 / 1000 = 1.5 s, the length of a fade, so a spot turns only after its fade
				// has run its time.
				waitTime[i] = FADE_TIME / 1000f;
			}
			animators[i].step(delta, batch, sprites[i]);
		}
		batch.end();
	}

	@Override
	public void dispose() {
		batch.dispose();
		for (int i = 0; i < textures.length; i++) {
			textures[i].dispose();
		}
	}
}
