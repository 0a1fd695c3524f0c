/*
 * Builds sprite-sheet settings for character moods, and each call produces a new Config with
 * freshly randomized timing. Most presets rest 4000, 5000 or 6000 ms between loops (nextInt(3)
 * gives 0 to 2). They also hold 0 to 2800 ms, in 200 ms steps, before starting, so several
 * characters on screen fall out of step. Every preset plays forward then backward. All asset paths
 * start with "character/", which makes SpriteSheetAnimation decode them synchronously and cache
 * the bitmap by path. Some paths embed the variant, so each variant needs its own file.
 */
package com.belvinix.ui.components.animation.character;

import com.belvinix.Utilities;
import com.belvinix.ui.components.animation.sprite.SpriteSheetAnimation;

public class CharacterPresets {
    /**
     * Number spliced into the asset name of presets that have several versions; for example,
     * variant 2 gives character/boy_sad_2.png.
     */
    private int variant;
    public CharacterPresets(int variant) {
        this.variant = variant;
    }

    /**
     * Four frames at 15 fps (66 ms each), played 0,1,2,3,2,1,0, take about 400 ms before the rest.
     */
    public SpriteSheetAnimation.Config boyAngry() {
        SpriteSheetAnimation.Config.ConfigBuilder builder = new SpriteSheetAnimation.Config.ConfigBuilder();
        builder.loopDelay(4000 + Utilities.random.nextInt(3) * 1000);
        builder.holdTime(Utilities.random.nextInt(15) * 200);
        builder.reverseOnEnd(true);
        builder.assetPath("character/boy_angry.png");
        // size() is not the drawn size: SpriteFrame.draw uses it as the sprite's top-left offset,
        // measured in a 400-unit-wide space scaled to the bounds.
        builder.size(132, 186);
        builder.frameCount(4);

        builder.frameRate(15);
        return builder.build();
    }

    /**
     * Five frames at 20 fps (50 ms each); the file chosen depends on variant.
     */
    public SpriteSheetAnimation.Config boyConfused() {
        SpriteSheetAnimation.Config.ConfigBuilder builder = new SpriteSheetAnimation.Config.ConfigBuilder();
        builder.loopDelay(4000 + Utilities.random.nextInt(3) * 1000);
        builder.holdTime(Utilities.random.nextInt(15) * 200);
        builder.reverseOnEnd(true);
        builder.assetPath("character/boy_confused_" + variant + ".png");
        builder.size(138, 179);
        builder.frameCount(5);

        builder.frameRate(20);
        return builder.build();
    }

    /**
     * Each builder call sets a separate field, so setting frameRate first, as here, gives the same
     * Config as setting it last.
     */
    public SpriteSheetAnimation.Config boyCute() {
        SpriteSheetAnimation.Config.ConfigBuilder builder = new SpriteSheetAnimation.Config.ConfigBuilder();
        builder.frameRate(40);
        builder.loopDelay(4000 + Utilities.random.nextInt(3) * 1000);
        builder.holdTime(Utilities.random.nextInt(15) * 200);
        builder.reverseOnEnd(true);
        builder.assetPath("character/boy_cute_" + variant + ".png");
        builder.size(135, 168);
        builder.frameCount(5);

        return builder.build();
    }

    /**
     * Uses one fixed file for all variants; its 4 frames at 40 fps step every 25 ms.
     */
    public SpriteSheetAnimation.Config boyLaugh() {
        SpriteSheetAnimation.Config.ConfigBuilder builder = new SpriteSheetAnimation.Config.ConfigBuilder();
        builder.frameRate(40);
        builder.loopDelay(4000 + Utilities.random.nextInt(3) * 1000);
        builder.holdTime(Utilities.random.nextInt(15) * 200);
        builder.reverseOnEnd(true);
        builder.assetPath("character/boy_laugh.png");
        builder.size(135, 169);
        builder.frameCount(4);
        return builder.build();
    }

    /**
     * Seven frames at 20 fps: a forward-and-back pass is 12 steps of 50 ms, about 600 ms.
     */
    public SpriteSheetAnimation.Config boyLovestruck() {
        SpriteSheetAnimation.Config.ConfigBuilder builder = new SpriteSheetAnimation.Config.ConfigBuilder();
        builder.loopDelay(4000 + Utilities.random.nextInt(3) * 1000);
        builder.holdTime(Utilities.random.nextInt(15) * 200);
        builder.reverseOnEnd(true);
        builder.assetPath("character/boy_lovestruck_" + variant + ".png");
        builder.size(135, 190);
        builder.frameCount(7);

        builder.frameRate(20);
        return builder.build();
    }

    /**
     * Overlay that loops without pause. A loop delay of 0 makes isLoopDelayZero true, so no rest
     * is taken, and no hold applies because the Config default is 0.
     */
    public SpriteSheetAnimation.Config boyLovestruckHeart() {
        SpriteSheetAnimation.Config.ConfigBuilder builder = new SpriteSheetAnimation.Config.ConfigBuilder();
        builder.resetLoopDelay();
        builder.reverseOnEnd(true);

        builder.frameCount(7);
        builder.assetPath("character/boy_lovestruck_heart.png");
        builder.size(96, 99);
        builder.frameRate(30);
        return builder.build();
    }

    /**
     * Variant-specific sad pose, with 4 frames at 20 fps.
     */
    public SpriteSheetAnimation.Config boySad() {
        SpriteSheetAnimation.Config.ConfigBuilder builder = new SpriteSheetAnimation.Config.ConfigBuilder();
        builder.frameRate(20);
        builder.loopDelay(4000 + Utilities.random.nextInt(3) * 1000);
        builder.holdTime(Utilities.random.nextInt(15) * 200);
        builder.reverseOnEnd(true);
        builder.assetPath("character/boy_sad_" + variant + ".png");
        builder.size(134, 185);
        builder.frameCount(4);
        return builder.build();
    }


    /**
     * Same timing as boyAngry, but with a different file and offset.
     */
    public SpriteSheetAnimation.Config girlAngry() {
        SpriteSheetAnimation.Config.ConfigBuilder builder = new SpriteSheetAnimation.Config.ConfigBuilder();
        builder.loopDelay(4000 + Utilities.random.nextInt(3) * 1000);
        builder.holdTime(Utilities.random.nextInt(15) * 200);
        builder.reverseOnEnd(true);
        builder.assetPath("character/girl_angry.png");
        builder.size(138, 189);
        builder.frameCount(4);
        builder.frameRate(15);
        return builder.build();
    }

    /**
     * Unlike boyConfused, this uses 4 frames at 15 fps.
     */
    public SpriteSheetAnimation.Config girlConfused() {
        SpriteSheetAnimation.Config.ConfigBuilder builder = new SpriteSheetAnimation.Config.ConfigBuilder();
        builder.loopDelay(4000 + Utilities.random.nextInt(3) * 1000);
        builder.holdTime(Utilities.random.nextInt(15) * 200);
        builder.reverseOnEnd(true);
        builder.assetPath("character/girl_confused_" + variant + ".png");
        builder.size(127, 192);
        builder.frameCount(4);
        builder.frameRate(15);
        return builder.build();
    }

    /**
     * Five frames at 40 fps, with the file chosen by variant.
     */
    public SpriteSheetAnimation.Config girlCute() {
        SpriteSheetAnimation.Config.ConfigBuilder builder = new SpriteSheetAnimation.Config.ConfigBuilder();
        builder.frameRate(40);
        builder.loopDelay(4000 + Utilities.random.nextInt(3) * 1000);
        builder.holdTime(Utilities.random.nextInt(15) * 200);
        builder.reverseOnEnd(true);
        builder.assetPath("character/girl_cute_" + variant + ".png");
        builder.size(128, 195);
        builder.frameCount(5);
        return builder.build();
    }

    /**
     * Uses one fixed file for all variants, with 5 frames at 40 fps rather than boyLaugh's 4.
     */
    public SpriteSheetAnimation.Config girlLaugh() {
        SpriteSheetAnimation.Config.ConfigBuilder builder = new SpriteSheetAnimation.Config.ConfigBuilder();
        builder.frameRate(40);
        builder.loopDelay(4000 + Utilities.random.nextInt(3) * 1000);
        builder.holdTime(Utilities.random.nextInt(15) * 200);
        builder.reverseOnEnd(true);
        builder.assetPath("character/girl_laugh.png");
        builder.size(127, 188);
        builder.frameCount(5);

        return builder.build();
    }

    /**
     * Seven variant-specific frames at 20 fps, matching boyLovestruck.
     */
    public SpriteSheetAnimation.Config girlLovestruck() {
        SpriteSheetAnimation.Config.ConfigBuilder builder = new SpriteSheetAnimation.Config.ConfigBuilder();
        builder.loopDelay(4000 + Utilities.random.nextInt(3) * 1000);
        builder.holdTime(Utilities.random.nextInt(15) * 200);
        builder.reverseOnEnd(true);
        builder.assetPath("character/girl_lovestruck_" + variant + ".png");
        builder.size(132, 189);
        builder.frameCount(7);

        builder.frameRate(20);
        return builder.build();
    }

    /**
     * Loops without rest like boyLovestruckHeart. holdTime(0) matches the default, and the
     * animation constructor ignores values not above 0.
     */
    public SpriteSheetAnimation.Config girlLovestruckHeart() {
        SpriteSheetAnimation.Config.ConfigBuilder builder = new SpriteSheetAnimation.Config.ConfigBuilder();
        builder.resetLoopDelay();
        builder.reverseOnEnd(true);
        builder.holdTime(0);

        builder.frameCount(7);
        builder.assetPath("character/girl_lovestruck_heart.png");
        builder.size(93, 105);
        builder.frameRate(20);
        return builder.build();
    }

    /**
     * Uses one fixed file for all variants, with 5 frames at 20 fps.
     */
    public SpriteSheetAnimation.Config girlSad() {
        SpriteSheetAnimation.Config.ConfigBuilder builder = new SpriteSheetAnimation.Config.ConfigBuilder();
        builder.loopDelay(4000 + Utilities.random.nextInt(3) * 1000);
        builder.holdTime(Utilities.random.nextInt(15) * 200);
        builder.reverseOnEnd(true);

        builder.assetPath("character/girl_sad.png");
        builder.size(128, 196);
        builder.frameCount(5);

        builder.frameRate(20);
        return builder.build();
    }
}
