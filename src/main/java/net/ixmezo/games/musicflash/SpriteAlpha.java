/*
 * Steps one alpha value linearly from a start to a target over a given time. It carries a draw
 * position and flags when the target is reached.
 */
package net.ixmezo.games.musicflash;

public class SpriteAlpha {

    public float curAlpha;
    public float toAlpha;
    public float alpha1s;
    public boolean isEnd;
    public boolean isIncrease;

    public float x;
    public float y;

    /**
     *
     * @param animationTime 动画时间
     * @param from 开始alpha
     * @param to 最终alpha
     */
    public SpriteAlpha(long animationTime, float from, float to) {
        // This is the change per second of delta for a time in milliseconds. For example, 500 ms
        // from 0 to 1 gives 2, so a step of 0.1 adds 0.2.
        alpha1s = 1000.0f / animationTime * (to - from);
        curAlpha = from;
        toAlpha = to;
        isEnd = false;

        if(to > from)
            isIncrease = true;
        else
            isIncrease = false;
    }

    public void step(float delta) {
        if(isEnd)
            return;

        curAlpha += alpha1s * delta;
        if(isIncrease == true) {
            // Passing the target clamps the alpha to it and ends the animation, so later steps do
            // nothing.
            if(toAlpha < curAlpha) {
                curAlpha = toAlpha;
                isEnd = true;
            }
        }
        else {
            if(toAlpha > curAlpha) {
                curAlpha = toAlpha;
                isEnd = true;
            }
        }
    }

    public void setPosition (float x, float y) {
        this.x = x;
        this.y = y;
    }
}
