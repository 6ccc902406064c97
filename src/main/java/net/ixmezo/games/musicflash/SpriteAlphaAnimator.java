/*
 * Keeps a list of running SpriteAlpha fades. Each frame it draws one shared sprite once per fade,
 * at that fade's alpha and position.
 */
package net.ixmezo.games.musicflash;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

public class SpriteAlphaAnimator {

    private List<SpriteAlpha> spriteAlphaList = new ArrayList<>();

    public void step(float delta, SpriteBatch batch, Sprite sprite) {
        for(int i = 0; i < spriteAlphaList.size(); i++) {
            SpriteAlpha spriteAlpha = spriteAlphaList.get(i);
            // Finished fades are dropped on the next call, so the clamped final alpha is still
            // drawn once. The i-- keeps the following entry from being skipped after the removal.
            if(spriteAlpha.isEnd) {
                spriteAlphaList.remove(i);
                i--;
                continue;
            }
            spriteAlpha.step(delta);
            sprite.setAlpha(spriteAlpha.curAlpha);
            sprite.setPosition(spriteAlpha.x, spriteAlpha.y);
            sprite.draw(batch);
        }
    }

    public void add(long animationTime, float from, float to, float x, float y) {
        SpriteAlpha alpha = new SpriteAlpha(animationTime, from, to);
        alpha.setPosition(x, y);
        spriteAlphaList.add(alpha);
    }
}
