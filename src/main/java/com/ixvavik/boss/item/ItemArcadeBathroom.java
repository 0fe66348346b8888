/*
 * A restroom version of the vending machine. Interacting is refused with the player's blocked cue
 * when the room doesn't match the saved player type. Otherwise it floats a "-1" in a random colour
 * above the machine, unlocks an achievement and plays the toilet sound.
 */
package com.ixvavik.boss.item;

import android.graphics.Bitmap;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.SaveGame;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.google.Achievements;

public class ItemArcadeBathroom extends ItemArcadeVending {

    private final boolean mMens;

    public ItemArcadeBathroom(WorldContainer container, float x, float y, Bitmap bitmap, int colors[], boolean mens) {
        super(container, x, y, bitmap, colors);

        mMens = mens;
    }

    @Override
    public void onInteract() {
        // The men's room blocks a girl player and the other room blocks any other type, so each
        // player gets through only one of the two doors.
        if (mMens == (mWorldContainer.getSave().getPlayerType() == SaveGame.PLAYER_TYPE_GIRL)) {
            mWorldContainer.getWorld().getHuman().showBlocked();
        } else {
            // Picks a random index from 0 to mColors.length - 1, so colors must not be empty.
            int color = (int) (Math.random() * mColors.length);
            mWorldContainer.getWorld().getSpawnList().add(new StringUp(this, "-1", mColors[color], -mBitmap.getHeight() / 2).setUp(false));
            Achievements.unlock(mWorldContainer.getActivity(), R.string.achievement_bodily_functions);
            mWorldContainer.getSoundManager().playSound(SoundManager.FX_TOILET);
        }
    }
}
