/*
 * Draws a "Share" text button on a scene2d stage. On release it plays a touch sound and asks
 * GameManager.myRequestHandler to show sharing. The touch listener and draw share the isPressed
 * flag: a press sets it and tints the text, and the release clears it.
 */
package net.ixmezo.games.musicflash;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Align;

public class ShareButton extends Actor {

    private BitmapFont smallFont;
    private boolean isPressed = false;

    public ShareButton(final Sound touchSound, FreeTypeFontGenerator generator) {
        // The button sits at a sixth of the width and a twelfth of the view height and is 140 by
        // 60 units. These bounds are also the area that receives touches.
        setBounds(GameManager.WIDTH / 6f, GameManager.VIEW_HEIGHT / 12f, 140, 60);

        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 32;
        smallFont = generator.generateFont(parameter);
        // Linear filtering smooths the glyph texture when the font is drawn scaled.
        smallFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                isPressed = true;
                // Returning true claims the touch, so this listener also receives the matching
                // touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if(isPressed) {
                    touchSound.play(0.7f);
                    isPressed = false;
                    // With no handler set, the sound still plays but nothing is shown.
                    if(GameManager.myRequestHandler != null) {
                        GameManager.myRequestHandler.showShare();
                    }
                }
            }
        });
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        if(isPressed) {
            smallFont.setColor(0.7f, 1, 1, 1);
        }
        else {
            smallFont.setColor(1, 1, 1, 1);
        }
        
        // Raising y by half the height plus half the cap height centres the capitals vertically.
        // The width with Align.center centres the word horizontally.
        smallFont.draw(batch, "Share", getX(), getY() + getHeight()/2f +
                smallFont.getCapHeight()/2f, getWidth(), Align.center, false);

        super.draw(batch, parentAlpha);
    }
}
