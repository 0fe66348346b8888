/*
 * Draws the in-game heads-up display and routes key and touch input to three stacked dialogs and
 * to on-screen buttons. Each frame onUpdate advances the fading damage trails, the blinking
 * blocked indicator and only the topmost visible dialog, and draw then paints from that state. The
 * quit dialog sits above the options dialog, which sits above the general dialog: updates, key
 * presses and touches are offered to them in that order. The two damage lists are written by
 * onUpdate and read by drawHealthBar, so both sides lock on mRecentDamageHealth. Button presses
 * from keys and touches all end in onButtonHit, keyed by the index into mButtonBounds.
 */
package com.ixvavik.boss.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixvavik.boss.R;
import com.ixvavik.boss.app.AppBoss;
import com.ixvavik.boss.core.BitmapManager;
import com.ixvavik.boss.core.PaintShop;
import com.ixvavik.boss.core.Screen;
import com.ixvavik.boss.core.SoundManager;
import com.ixvavik.boss.core.Util;
import com.ixvavik.boss.item.Gumball;
import com.ixvavik.boss.item.Player;
import com.ixvavik.boss.item.WorldObject;
import com.ixvavik.boss.level.Level;
import com.ixvavik.boss.mini.MiniGame;
import com.ixvavik.boss.weapons.Weapon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

//__________________________________________________________________________________
public class Interface
   {
   /**
    * Callback shape for a button press that carries an arbitrary payload object.
    */
   public interface ButtonListener { void onButtonHit(Object obj); }

   /**
    * Colours are ARGB; each _LOW colour replaces the normal one once its bar's fraction drops
    * below 0.2, and the reload pair marks a reloading weapon against a ready one.
    */
   private static final int   COLOR_HEALTH         = 0xffffffff;
   private static final int   COLOR_HEALTH_LOW     = 0xffcf0000;
   private static final int   COLOR_JUMP           = 0xff004ecf;
   private static final int   COLOR_JUMP_LOW       = 0xffffcc00;
   private static final int   COLOR_HEALTH_DAMAGE  = 0xffff7200;
   private static final int   COLOR_RELOAD         = 0xffcf0000;
   private static final int   COLOR_RELOAD_READY   = 0xff49cf00;

   /**
    * Lifetime of one damage trail, in the same units as onUpdate's delta; the trail's alpha fades
    * with its remaining timer divided by this value.
    */
   private static final int   RECENT_HEALTH_TIMER    = 500;
   /**
    * Half-period of the blocked blink: the flash timer runs from 200 down to -200 and the icon
    * shows only while it is positive, so it is on for 200 and off for 200.
    */
   private static final int   BLOCKED_INDICATOR_FLASH_TIMER = 200;
   /**
    * Horizontal gap in pixels between neighbouring weapon boxes.
    */
   private static final int   WEAPON_BOX_SPACING     = 8;
   /**
    * Pixel width of both the health bar and the hover bar, each centred on the canvas.
    */
   private static final int   BAR_WIDTH              = 136;

   private final Screen       mScreen;
   /**
    * Hit areas indexed by button id: 0 is next, continue or restart, 1 is quit and 2 is pause;
    * onButtonHit takes the same indices.
    */
   private Rect[]             mButtonBounds;

   /**
    * Replaced by a DialogWin on a win and by a fresh Dialog on restart or next level, so callers
    * should not keep the reference returned by getDialog.
    */
   private Dialog             mDialog;
   private DialogOptions    mDialogOptions;
   private Dialog             mDialogQuit;
   /**
    * Remaining time of the blocked indicator; draw shows it only while this and the flash timer
    * are both positive.
    */
   private int                mBlockedIndicatorTimer        = 0;
   private int                mBlockedIndicatorFlashTimer   = 0;
   /**
    * Parallel lists: entry i of each describes one trail, holding the health before the hit and
    * its remaining timer; they must change together under the lock on this list.
    */
   private final List<Integer>mRecentDamageHealth;
   private final List<Integer>mRecentDamageTimer;
   /**
    * Button pressed on ACTION_DOWN, or -1; a press fires only when ACTION_UP lands on the same
    * button.
    */
   private int                mButtonDownIndex = -1;
   /**
    * Health seen at the previous update, used to detect a drop.
    */
   private int                mLastHealth;
   /**
    * Player type seen at the previous update; a change means the trails no longer fit the current
    * player.
    */
   private int                mLastType;

   //__________________________________________________________________________________
   public Interface(Screen screen)
      {
      mScreen              = screen;
      mDialog              = new Dialog(screen);
      mDialogOptions         = new DialogOptions(screen);
      mDialogQuit            = new Dialog(screen);
      mRecentDamageHealth  = Collections.synchronizedList(new ArrayList<Integer>());
      mRecentDamageTimer   = Collections.synchronizedList(new ArrayList<Integer>());

      Bitmap bm = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_BUTTON_SLIM);
      mButtonBounds = new Rect[3];
      // Both slim buttons anchor to the bottom-right of a 430 by 240 area, 8 pixels apart; with a
      // 60 by 20 bitmap, button 1 spans x 362 to 422 and button 0 spans x 294 to 354, both y 217
      // to 237.
      mButtonBounds[0] = new Rect(430 - bm.getWidth() * 2 - 16, 240 - bm.getHeight() - 3, 430 - bm.getWidth() - 16, 240 - 3);
      mButtonBounds[1] = new Rect(430 - bm.getWidth() - 8, 240 - bm.getHeight() - 3, 430 - 8, 240 - 3);

      // Pause button
      bm = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_BUTTON_PAUSE);
      // The pause area is the bitmap plus 8 pixels of padding, and draw centres the icon inside
      // it.
      mButtonBounds[2] = new Rect(60, 0, 60 + bm.getWidth() + 8, 0 + bm.getHeight() + 8);
      }

   //__________________________________________________________________________________
   public void reset()
      {
      mRecentDamageHealth.clear();
      mRecentDamageTimer.clear();
      mBlockedIndicatorTimer = 0;
      // Forces the next onUpdate to see a type change and resync mLastHealth, unless the player's
      // type is itself 0.
      mLastType = 0;
      }

   //__________________________________________________________________________________
   public Dialog getDialog()
      {
      return mDialog;
      }

   //__________________________________________________________________________________
   public Dialog getDialogOptions()
      {
      return mDialogOptions;
      }

   //__________________________________________________________________________________
   public Dialog getDialogQuit()
      {
      return mDialogQuit;
      }

   //__________________________________________________________________________________
   public void doWinDialog()
      {
      // The win dialog replaces the general one for the current level.
      DialogWin win = new DialogWin(mScreen);
      win.setLevel(mScreen.getWorldContainer().getWorld().getLevel());
      mDialog = win;
      mDialog.show(R.string.game_win, R.drawable.ui_dialog_icon_win, -1);
      }

   //__________________________________________________________________________________
   public void showBlocked(int time)
      {
      mScreen.getWorldContainer().getSoundManager().playSound(SoundManager.FX_BLOCKED);

      // The caller chooses how long the indicator lasts; the blink always starts in its visible
      // phase.
      mBlockedIndicatorTimer = time;
      mBlockedIndicatorFlashTimer = BLOCKED_INDICATOR_FLASH_TIMER;
      }

   //__________________________________________________________________________________
   public void onUpdate(int delta)
      {
      Player player = mScreen.getWorldContainer().getWorld().getPlayer();
      synchronized (mRecentDamageHealth)
         {
         // After a type change, old trails are dropped and the health is resynced so the switch
         // itself is not read as damage.
         if (player.getType() != mLastType)
            {
            mRecentDamageHealth.clear();
            mRecentDamageTimer.clear();
            mLastHealth = player.getHealth();
            }

         // A drop in health starts a trail that remembers the old value, so draw can paint the
         // lost segment; no trail starts while health is still at its maximum.
         if (player.getHealth() < mLastHealth && player.getHealth() < player.getHealthMax())
            {
            mRecentDamageHealth.add(mLastHealth);
            mRecentDamageTimer.add(RECENT_HEALTH_TIMER);
            }

         // t is the shared index into both lists; it advances only on kept entries because removal
         // shifts later ones down. Example: timers 30 and 400 with delta 50: the first becomes -20
         // and is removed from both lists, and the second is stored as 350 at index 0.
         int t = 0;
         for (Iterator<Integer> iter = mRecentDamageTimer.iterator(); iter.hasNext(); )
            {
            int timer = iter.next();

            timer -= delta;
            if (timer < 0)
               {
               iter.remove();
               mRecentDamageHealth.remove(t);
               }
            else
               {
               mRecentDamageTimer.set(t, timer);
               t++;
               }
            }
         }

      // Recorded after the block so the next frame compares against this one.
      mLastHealth = player.getHealth();
      mLastType   = player.getType();

      if (mBlockedIndicatorTimer > 0)
         {
         // The blocked timer only counts down while positive; the flash timer wraps from below
         // -200 back to 200 to keep blinking.
         mBlockedIndicatorTimer -= delta;
         mBlockedIndicatorFlashTimer -= delta;
         if (mBlockedIndicatorFlashTimer < -BLOCKED_INDICATOR_FLASH_TIMER)
            {
            mBlockedIndicatorFlashTimer = BLOCKED_INDICATOR_FLASH_TIMER;
            }
         }

      // Only the topmost visible dialog is advanced: quit, then options, then the general dialog.
      mDialogQuit.onUpdate(delta);
      if (!mDialogQuit.isVisible())
         {
         mDialogOptions.onUpdate(delta);
         if (!mDialogOptions.isVisible()) mDialog.onUpdate(delta);
         }
      }

   //__________________________________________________________________________________
   public void draw(Canvas canvas, InputHandler inputHandler, MiniGame miniGame)
      {
      // Blocked indicator
      if (mBlockedIndicatorTimer > 0 && mBlockedIndicatorFlashTimer > 0)
         {
         Bitmap bm = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_BLOCKED);
         canvas.drawBitmap(bm, 4, 28, PaintShop.BITMAP_PAINT);
         }

      if (miniGame != null)
         {
         miniGame.draw(canvas);
         }

      // TEXT_PAINT is a shared static paint, so its settings are restored here each frame before
      // any text is drawn.
      PaintShop.TEXT_PAINT.setAntiAlias(false);
      PaintShop.TEXT_PAINT.setTextSize(8);
      PaintShop.TEXT_PAINT.setColor(0xffffffff);
      PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.CENTER);

      drawTopBar(canvas, miniGame);
      drawBottomBar(canvas, miniGame);

		// On-screen controls are drawn only outside a minigame and when no game controller is
		// connected.
		if (miniGame == null && !mScreen.getWorldContainer().getActivity().hasConnectedController())
			{
			inputHandler.draw(mScreen, canvas);
			}

      // The pause icon switches to its paused variant while the options dialog is open.
      Bitmap bm = mScreen.getWorldContainer().getBitmapManager().get(mDialogOptions.isVisible() ? BitmapManager.UI_BUTTON_PAUSED : BitmapManager.UI_BUTTON_PAUSE);
      canvas.drawBitmap(bm, mButtonBounds[2].centerX() - bm.getWidth() / 2, mButtonBounds[2].centerY() - bm.getHeight() / 2, null);

      if (miniGame != null)
         {
         miniGame.drawOverUI(canvas);
         }

      if (mScreen.getWorldContainer().getWorld().getLevel().isFail())
         mScreen.getWorldContainer().getWorld().getLevel().drawGameOver(mScreen, canvas);

      if (mScreen.isActiveTutorial()) mScreen.getActiveTutorial().draw(mScreen, canvas);

      mDialog.draw(canvas);
      mDialogOptions.draw(canvas);
      mDialogQuit.draw(canvas);
      }

   //__________________________________________________________________________________
   private void drawTopBar(Canvas canvas, MiniGame miniGame)
      {
      Gumball gumball = null;
      Player player = mScreen.getWorldContainer().getWorld().getPlayer();
      // Supercharge applies only when the unmasked type is a gumball; its band is drawn before the
      // top bar bitmap, so the bitmap paints over it where they overlap.
      if (player.getTypeUnmasked() == WorldObject.TYPE_GUMBALL)
         {
         gumball = (Gumball)player;
         
         if (gumball.isSuperCharged()) drawSuperCharged(canvas, gumball);
         }


      // UI top bar
      Bitmap bm = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_TOP_BAR);
      canvas.drawBitmap(bm, 0, 0, null);

      // Timer
      int time = mScreen.getWorldContainer().getWorld().getLevel().getTimer() / 1000;
      // The level timer is in milliseconds here: 125000 gives 125 seconds and the text "02:05"; a
      // minigame string replaces it.
      String timeString = String.format(Locale.getDefault(),"%02d:%02d", time / 60, time % 60);
      if (miniGame != null && miniGame.getTimerString() != null)
         timeString = miniGame.getTimerString();

      drawShadowText(canvas, timeString, 30, 15 + 1, 1, PaintShop.TEXT_PAINT);

      // Points
      String pointsString = String.format(Locale.getDefault(),"%05d", mScreen.getWorldContainer().getWorld().getLevel().getPoints());
      if (miniGame != null && miniGame.getPointsString() != null)
         pointsString = miniGame.getPointsString();

      drawShadowText(canvas, pointsString, 400, 15 + 1, 1, PaintShop.TEXT_PAINT);

      // Hover
      int barX = (canvas.getWidth() - BAR_WIDTH) / 2;
      float p = 0.0f;

      // The bar shows the gumball's hover fraction, a minigame's sub-bar fraction clamped at 0
      // replaces it, and with neither it stays empty.
      if (gumball != null) p = (float)gumball.getHover() / (float)gumball.getHoverMax();

      if (miniGame != null)
         {
         p = miniGame.getSubBarPercentage();
         if (p < 0) p = 0;
         }

      // A fraction of 0.5 fills 68 pixels; below 0.2 the bar turns to the low colour.
      int size = (int)(BAR_WIDTH * p);
      PaintShop.STANDARD_PAINT.setColor(p < 0.2f ? COLOR_JUMP_LOW : COLOR_JUMP);
      canvas.drawRect(barX, 15, barX + size, 19, PaintShop.STANDARD_PAINT);

      // HEALTH
      drawHealthBar(canvas, player, miniGame, barX);
      }

   //__________________________________________________________________________________
   private void drawSuperCharged(Canvas canvas, Gumball gumball)
      {
      float hue = gumball.getSuperChargedHue();
      PaintShop.SCRATCH_DRAW_FLOAT_HSV[0] = hue;
      PaintShop.SCRATCH_DRAW_FLOAT_HSV[1] = 1.0f;
      PaintShop.SCRATCH_DRAW_FLOAT_HSV[2] = 1.0f;
      // A fully saturated colour at the gumball's current hue with alpha 170 fills a band across
      // the canvas, behind the centred label.
      PaintShop.STANDARD_PAINT.setColor(Color.HSVToColor(170, PaintShop.SCRATCH_DRAW_FLOAT_HSV));
      canvas.drawRect(0, 24, canvas.getWidth(), 34, PaintShop.STANDARD_PAINT);

      String txtPart = mScreen.getResources().getString(R.string.game_supercharged);
      drawShadowText(canvas, txtPart, canvas.getWidth() / 2, 33, 1, PaintShop.TEXT_PAINT);
      }

   //__________________________________________________________________________________
   private void drawHealthBar(Canvas canvas, Player player, MiniGame miniGame, int barX)
      {
		int color;
      float percentHealth = (float)player.getHealth() / (float)player.getHealthMax();

      // size is the right edge of the filled health bar in canvas pixels, not a width.
      int size = barX + (int)(BAR_WIDTH * percentHealth);

      if (miniGame == null)
         {
         // Trails are painted first, from the current health edge out to the old health edge, so
         // the main bar drawn later covers any overlap. Example: max 100, health 60 and a trail at
         // 80 span barX+81 to barX+108.
         synchronized(mRecentDamageHealth)
            {
            for (int i = 0; i < mRecentDamageHealth.size(); i++)
               {
               float percentDamaged = (float)mRecentDamageHealth.get(i) / (float)player.getHealthMax();

               color = percentDamaged < 0.2f ? COLOR_HEALTH_LOW : COLOR_HEALTH_DAMAGE;
               PaintShop.STANDARD_PAINT.setColor(color);

               // Alpha comes from Util.alpha with the fraction of trail time left, so each trail
               // fades as its timer runs down.
               PaintShop.STANDARD_PAINT.setAlpha(Util.alpha(255, (float) mRecentDamageTimer.get(i) / RECENT_HEALTH_TIMER));
               canvas.drawRect(size, 4, barX + (int) (BAR_WIDTH * percentDamaged), 11, PaintShop.STANDARD_PAINT);
               }
            }
         }

      // In a minigame its main-bar fraction replaces health, clamped at 0, and no trails are
      // drawn.
      if (miniGame != null)
         {
         percentHealth = miniGame.getMainBarPercentage();
         if (percentHealth < 0) percentHealth = 0;
         size = barX + (int)(BAR_WIDTH * percentHealth);
         }

      color = percentHealth < 0.2f ? COLOR_HEALTH_LOW : COLOR_HEALTH;
      PaintShop.STANDARD_PAINT.setColor(color);

      canvas.drawRect(barX, 4, size, 11, PaintShop.STANDARD_PAINT);
      }

   //__________________________________________________________________________________
   private void drawBottomBar(Canvas canvas, MiniGame miniGame)
      {
      // UI bottom bar
      Bitmap bm = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_BOTTOM_BAR);
      canvas.drawBitmap(bm, 0, canvas.getHeight() - bm.getHeight(), null);

      // Precedence: failure or an open quit or options dialog shows restart and quit; a finished
      // level shows next or continue and quit; otherwise weapons show only outside a minigame.
      if (mScreen.getWorldContainer().getWorld().getLevel().isFail() || mDialogQuit.isVisible() || mDialogOptions.isVisible())
         {
         drawBottomButtons(canvas, true);
         }
      else if (mScreen.getWorldContainer().getWorld().getLevel().isFinished())
         {
         drawBottomButtons(canvas, false);
         }
      else if (miniGame == null)
         {
         drawWeapons(canvas);
         }
      }

   //__________________________________________________________________________________
   private void drawBottomButtons(Canvas canvas, boolean failGame)
      {
      // Draw the buttons
      Level level = mScreen.getWorldContainer().getWorld().getLevel();

      PaintShop.TEXT_PAINT.setTextAlign(Paint.Align.CENTER);
      PaintShop.TEXT_PAINT.setColor(0xffffffff);

      Dialog dialog = mScreen.getInterface().getDialog();

      Bitmap bm = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_BUTTON_SLIM_RED);
      // The source rectangle covers the red bitmap and is reused for the blue one; each bitmap is
      // scaled into its button bounds.
      PaintShop.SCRATCH_DRAW_RECT_SRC.set(0, 0, bm.getWidth(), bm.getHeight());

      canvas.drawBitmap(bm, PaintShop.SCRATCH_DRAW_RECT_SRC, mButtonBounds[1], null);

      String buttonText = mScreen.getResources().getString(R.string.ui_dialog_quit);
      drawShadowText(canvas, buttonText, mButtonBounds[1].centerX(),mButtonBounds[1].centerY() + 4, 1, PaintShop.TEXT_PAINT);

      // Do not show next button once level 16 is finished
      if (level.getID() == Level.LEVEL_ID_EPILOGUE && level.isFinished())
         return;

      // Reached except after the epilogue is finished, where onButtonHit also ignores button 0.
      bm = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_BUTTON_SLIM_BLUE);
      canvas.drawBitmap(bm, PaintShop.SCRATCH_DRAW_RECT_SRC, mButtonBounds[0], null);

      // Label: restart on failure, otherwise continue once the dialog has finished scrolling,
      // otherwise next.
      buttonText = mScreen.getResources().getString(failGame ? R.string.ui_dialog_restart : (dialog.isFinishedScrolling() ? R.string.ui_dialog_continue : R.string.ui_dialog_next));
      drawShadowText(canvas, buttonText, mButtonBounds[0].centerX(), mButtonBounds[0].centerY() + 4, 1, PaintShop.TEXT_PAINT);
      }

   //__________________________________________________________________________________
   private void drawWeapons(Canvas canvas)
      {
      // Draw the weapon boxes
      ArrayList<Weapon> weapons = mScreen.getWorldContainer().getWorld().getPlayer().getWeapons();

      Bitmap bm         = mScreen.getWorldContainer().getBitmapManager().get(BitmapManager.UI_WEAPON_BOX);
      int boxSize       = bm.getWidth();
      // The row is centred: with 32-pixel boxes and three weapons the width is 3 * 40 - 8 = 112,
      // spacing between boxes but not after the last.
      int totalWidth    = (boxSize + WEAPON_BOX_SPACING) * weapons.size() - WEAPON_BOX_SPACING;
      int startX        = (canvas.getWidth() - totalWidth) / 2;
      // The row sits 2 pixels above the bottom edge of the canvas.
      int startY        = canvas.getHeight() - bm.getHeight() - 2;

      for (int i = 0; i < weapons.size(); i++)
         {
         drawWeaponBox(canvas,weapons.get(i), startX + i * (boxSize + WEAPON_BOX_SPACING), startY);
         }
      }

   //__________________________________________________________________________________
   private void drawWeaponBox(Canvas canvas, Weapon weapon, int x, int y)
      {
      BitmapManager bitmapManager  = mScreen.getWorldContainer().getBitmapManager();
      Bitmap boxBitmap      = bitmapManager.get(BitmapManager.UI_WEAPON_BOX);

      canvas.drawBitmap(boxBitmap, x, y, null);

      PaintShop.STANDARD_PAINT.setColor(weapon.isReloading() ? COLOR_RELOAD : COLOR_RELOAD_READY);
      // A 3-pixel strip inset 1 pixel inside the bottom of the box grows with the reloaded amount;
      // a 34-pixel box at 0.5 gives 16 pixels.
      int width = (int)((boxBitmap.getWidth() - 2) * weapon.getReloadedAmount());
      canvas.drawRect(x + 1, y + boxBitmap.getHeight() - 3 - 1, x + 1 + width, y + boxBitmap.getHeight() - 1, PaintShop.STANDARD_PAINT);

      Bitmap weaponBitmap = bitmapManager.get(weapon.getBitmapRes());
      int bx = (boxBitmap.getWidth() - weaponBitmap.getWidth()) / 2 + x;
      // The weapon icon is centred in the box and raised 2 pixels to clear the reload strip.
      int by = (boxBitmap.getHeight() - weaponBitmap.getHeight()) / 2 + y - 2;

      canvas.drawBitmap(weaponBitmap, bx, by, null);

      // Identity comparison: the selection frame goes on the exact weapon instance the player
      // holds.
      if (mScreen.getWorldContainer().getWorld().getPlayer().getSelectedWeapon() == weapon)
         {
         boxBitmap = bitmapManager.get(BitmapManager.UI_WEAPON_SELECT);
         canvas.drawBitmap(boxBitmap, x + 1, y + 1, null);
         }
      }

   //__________________________________________________________________________________
   public static void drawShadowText(Canvas canvas, String text, int x, int y, int shadow, Paint paint)
      {
      // Draws a black copy offset by shadow pixels with the text's own alpha, then the text in its
      // original colour, leaving the paint's colour as it was.
      int color = paint.getColor();

      // Shadow
      paint.setColor(0xff000000);
      paint.setAlpha(Color.alpha(color));
      canvas.drawText(text, x + shadow, y + shadow, paint);

      paint.setColor(color);
      canvas.drawText(text, x, y, paint);
      }

	//__________________________________________________________________________________
   public boolean isDialogVisible()
      {
      // True when any of the three dialogs is showing.
      if (mDialogQuit.isVisible() || mDialogOptions.isVisible() || mDialog.isVisible()) return true;

      return false;
      }

   //__________________________________________________________________________________
   public boolean onKeyDown(int keyCode, KeyEvent msg)
      {
      switch (keyCode)
         {
         // Menu and start both act as the pause button.
         case KeyEvent.KEYCODE_MENU:
         case KeyEvent.KEYCODE_BUTTON_START:
            {
            onButtonHit(2);
            return true;
            }

         case KeyEvent.KEYCODE_BUTTON_A:
            {
            // A confirms the first visible dialog in stacking order; the short-circuit stops after
            // the first that takes it.
            if (dialogOk(mDialogQuit) || dialogOk(mDialogOptions) || dialogOk(mDialog)) return true;
            }
            break;

         case KeyEvent.KEYCODE_BUTTON_B:
            {
            // B goes to the first visible dialog with an alternate; a visible dialog without one
            // passes it to the dialogs below.
            if (dialogAlternate(mDialogQuit) || dialogAlternate(mDialogOptions) || dialogAlternate(mDialog)) return true;
            }
            break;

			case KeyEvent.KEYCODE_BACK:
				{
				// With the quit dialog open, or after failure, false lets the caller handle back;
				// otherwise back closes options or opens the quit prompt and switches to menu
				// music.
				if (mDialogQuit.isVisible()) return false;
				if (mDialogOptions.isVisible())
					{
					mDialogOptions.dismiss();
					}
            else if (mScreen.getWorldContainer().getWorld().getLevel().isFail())
               {
               // Let it quit
               return false;
               }
				else
					{
					mDialogQuit.show(R.string.ui_dialog_quit_msg, R.drawable.ui_dialog_icon_warn, R.string.ui_dialog_cancel);
					AppBoss.setMusic(AppBoss.MUSIC_MENU);
					}
				}
				return true;
         }

      return false;
      }

   //__________________________________________________________________________________
   private boolean dialogOk(Dialog dialog)
      {
      // Returns whether the press was consumed, letting onKeyDown chain the dialogs.
      if (!dialog.isVisible()) return false;

      dialog.onOkButton();

      return true;
      }

   //__________________________________________________________________________________
   private boolean dialogAlternate(Dialog dialog)
      {
      if (dialog.isVisible() && dialog.hasAlternate())
         {
         dialog.onAlternateButton();

         return true;
         }

      return false;
      }

   //__________________________________________________________________________________
   public boolean isRestartVisible()
      {
      // Same condition under which drawBottomBar draws the bottom buttons, so hit tests follow
      // what is on screen.
      return mScreen.getWorldContainer().getWorld().getLevel().isFail() ||
             mScreen.getWorldContainer().getWorld().getLevel().isFinished() ||
             mDialogQuit.isVisible() ||
             mDialogOptions.isVisible();
      }

   //__________________________________________________________________________________
   public boolean onTouchEvent(MotionEvent event)
      {
      // Dialogs get touches first in stacking order, and a consumed touch never reaches the
      // buttons.
      if (mDialogQuit.onTouchEvent(event)) return true;
      if (mDialogOptions.onTouchEvent(event)) return true;
      if (mDialog.onTouchEvent(event)) return true;

      boolean showRestartQuit = isRestartVisible();

      // The pressed index is saved before ACTION_UP clears it, so the release can be matched to
      // its press.
      int oldDown = mButtonDownIndex;
      if (event.getAction() == MotionEvent.ACTION_UP)
         {
         mButtonDownIndex = -1;
         }

      // Touch coordinates are converted into the space in which mButtonBounds is defined.
      int x = mScreen.reverseX(event.getX());
      int y = mScreen.reverseY(event.getY());

      for (int i = 0; i < mButtonBounds.length; i++)
         {
         // If the restart/quit buttons are not visible, don't test the bottom buttons
         if (i < 2 && !showRestartQuit) continue;

         if (mButtonBounds[i].contains(x, y))
            {
            // A tap fires only when press and release land on the same button; releasing elsewhere
            // cancels it.
            if (event.getAction() == MotionEvent.ACTION_UP && i == oldDown)
               {
               onButtonHit(i);
               return true;
               }
            else if (event.getAction() == MotionEvent.ACTION_DOWN)
               {
               mButtonDownIndex = i;
               return true;
               }
            }

         }

      // While a button is held, later events are still consumed.
      return mButtonDownIndex == -1 ? false : true;
      }

   //__________________________________________________________________________________
   private void onButtonHit(int buttonID)
      {
      Level level = mScreen.getWorldContainer().getWorld().getLevel();
      // Quit plays the select sound and finishes the activity.
      if (buttonID == 1)
         {
         // Quit
         AppBoss.getSoundManagerUI().playSound(SoundManager.UI_SELECT);
         mScreen.getWorldContainer().getActivity().finish();
         }
      else if (buttonID == 0)
         {
         // Button 0 does nothing once the epilogue is finished, matching its hidden state.
         if (level.getID() != Level.LEVEL_ID_EPILOGUE || !level.isFinished())
            {
            AppBoss.getSoundManagerUI().playSound(SoundManager.UI_SELECT);

            // On a finished level, the first press jumps the dialog's scrolling to its end and a
            // later press advances: all dialogs close, the next level loads and the trails reset.
            if (level.isFinished() && !mDialogOptions.isVisible())
               {
               if (!mScreen.getInterface().getDialog().isFinishedScrolling())
                  {
                  mScreen.getInterface().getDialog().jumpToEnd();
                  }
               else
                  {
                  // Next level
                  mDialog.dismiss();
                  mDialogOptions.dismiss();
                  mDialogQuit.dismiss();
                  mScreen.getWorldContainer().getWorld().nextLevel();
                  mDialog = new Dialog(mScreen);
                  reset();
                  }
               }
            else
               {
               // Restart
               mDialog.dismiss();
               mDialogOptions.dismiss();
               mDialogQuit.dismiss();
               mDialog = new Dialog(mScreen);
               level.queueReset();
               }
            }
         }
      else if (buttonID == 2 && !mDialogQuit.isVisible())
         {
         if (mDialogOptions.isVisible())
            {
            mDialogOptions.dismiss();
            }
         else
            {
            mDialogOptions.show();
            AppBoss.setMusic(AppBoss.MUSIC_MENU);
            }
         AppBoss.getSoundManagerUI().playSound(SoundManager.UI_SELECT);
         }
      }

   /**
    * When the app pauses, the options dialog is forced open with menu music, so play resumes
    * paused.
    */
   public void onPause()
      {
      mDialogOptions.show();
      AppBoss.setMusic(AppBoss.MUSIC_MENU);
      }
   }
