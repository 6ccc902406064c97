/*
 * A scene2d actor that shows a "-" sign and lowers the shared NoteManager.noteDelayTime by 50 each
 * time a touch on it is released. Touch-down sets isPressed, which draw reads to tint the sign
 * light cyan. The release handler plays the sound, clears the flag and applies the change, so the
 * tint and the adjustment both depend on that one flag. The font is generated once from the passed
 * generator.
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

public class DelayMinusButton extends Actor {
	private boolean isPressed ;
	private BitmapFont smallFont;
	
		
	public DelayMinusButton (final Sound touchSound, FreeTypeFontGenerator generator){
		isPressed = false;		
		// Placed a sixth of the screen width in from the left and 200 units below the top of the
		// view, 80 wide and 60 tall.
		setBounds(GameManager.WIDTH / 6f, GameManager.VIEW_HEIGHT - 200, 80,60);
		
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
					 NoteManager.noteDelayTime -= 50;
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
		smallFont.draw(batch, "-", getX(), getY() + (getHeight() / 2) + smallFont.getCapHeight() / 2,  getWidth(), Align.center, false);
	    super.draw(batch, parentAlpha);
	}
	

}
