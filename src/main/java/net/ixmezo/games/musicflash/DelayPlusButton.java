/*
 * Mirrors the minus button: a scene2d actor showing "+" that raises NoteManager.noteDelayTime by
 * 50 on each released touch, so a plus tap followed by a minus tap leaves the delay unchanged. The
 * isPressed flag set on touch-down both tints the sign in draw and gates the sound and increment
 * on touch-up.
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

public class DelayPlusButton extends Actor {
	private boolean isPressed ;
	private BitmapFont smallFont;
	
		
	public DelayPlusButton (final Sound touchSound, FreeTypeFontGenerator generator){
		isPressed = false;		
		// Subtracting the 80-unit width puts the right edge a sixth of the width in from the
		// right. For a width of 480 that gives x = 320 and a right edge at 400, mirroring the
		// minus button at x = 80.
		setBounds(GameManager.WIDTH -(GameManager.WIDTH / 6f) - 80 , GameManager.VIEW_HEIGHT - 200, 80,60);
		
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = 48;
		smallFont = generator.generateFont(parameter);
		
		smallFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		addListener(new InputListener() {
			 public boolean touchDown (InputEvent event, float x, float y, int pointer, int button){
				 isPressed = true;
				 
		        return true;
		    }
			
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				 if(isPressed){
					 touchSound.play(0.7f);
					 isPressed = false;
					 NoteManager.noteDelayTime += 50;
				 }				
			}
		});
	}


	@Override
	public void draw (Batch batch, float parentAlpha){
		if( isPressed ){
			smallFont.setColor(0.7f, 1, 1, 1);
		}
		else {
			smallFont.setColor(1, 1, 1, 1);			
		}
		// Centres the glyph across the width; adding half the cap height centres it vertically.
		smallFont.draw(batch, "+", getX(), getY() + (getHeight() / 2) + smallFont.getCapHeight() / 2,  getWidth(), Align.center, false);
	    super.draw(batch, parentAlpha);
	}
	

}
