/*
 * A scene2d actor labelled "Save" that, when a touch on it is released, asks the request handler
 * held in GameManager to store the current note delay. It follows the same press flow as the delay
 * +/- buttons: touch-down sets isPressed for the tint applied in draw, and touch-up plays the
 * sound at 0.7 volume and clears the flag before saving.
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

public class DelaySaveButton extends Actor {
	private boolean isPressed ;
	private BitmapFont smallFont;
	
		
	public DelaySaveButton (final Sound touchSound, FreeTypeFontGenerator generator){
		isPressed = false;		
		// A width of 140 with x at half the screen width minus 70 centres the button horizontally,
		// on the same row as the two delay buttons.
		setBounds( (GameManager.WIDTH / 2f) -70, GameManager.VIEW_HEIGHT - 200, 140,60);
		
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = 38;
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
					 
					 // With no handler set, the tap still gives sound and tint feedback but
					 // nothing is stored.
					 if(GameManager.myRequestHandler != null)
						 GameManager.myRequestHandler.saveNoteDelayTime();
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
		// Centres the label across the width; adding half the cap height centres it vertically.
		smallFont.draw(batch, "Save", getX(), getY() + (getHeight() / 2) + smallFont.getCapHeight() / 2,  getWidth(), Align.center, false);
	    super.draw(batch, parentAlpha);
	}
	

}
