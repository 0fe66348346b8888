/*
 * Shows a dialog at most once per save. Each event carries a mark, and fire skips the dialog when
 * the saved dialog mark is already at or above it. Otherwise it shows the dialog in one of three
 * modes and saves the mark.
 */
package com.ixvavik.boss.level;

import android.util.Log;

import com.ixvavik.boss.R;
import com.ixvavik.boss.core.WorldContainer;
import com.ixvavik.boss.ui.Dialog;
import com.ixvavik.boss.ui.Interface;

public class LevelEventDialog extends LevelEvent
{
	/**
	 * The mode selects show, showMultiple, or a cancel/alternate pair.
	 */
	public static final int MODE_SINGLE		= 0;
	public static final int MODE_MULTIPLE	= 1;
	public static final int MODE_YES_NO		= 2;
	
	private final int			mMark;
	private final int			mDialogMode;
	private final int			mContentRes;
	private final int			mIconRes;
	private final int			mOkRes;
	
	private final Interface.ButtonListener mListener;
	
	public LevelEventDialog(int mark, int dialogMode, int contentRes, int iconRes, int okRes, Interface.ButtonListener listener)
	{
		mMark		= mark;
		mDialogMode	= dialogMode;
		mContentRes	= contentRes;
		mIconRes	= iconRes;
		mOkRes		= okRes;
		
		mListener	= listener;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fire(WorldContainer container)
	{
		Dialog dialog = container.getScreen().getInterface().getDialog();
		
		// The listener is set before the mark check, so it is in place even on the path where
		// done() is called.
		dialog.setDialogListener(mListener);

		Log.v("boss", "LevelEventDialog [mark = " + mMark + "] save mark = " + container.getSave().getMarkDialog());
		
		// If the saved mark is 3, an event with mark 2 calls done, while mark 4 shows the dialog
		// and saves 4. The saved mark can therefore only increase.
		if(container.getSave().getMarkDialog() >= mMark)
		{
			dialog.done();
		}
		else
		{
			if(mDialogMode == MODE_SINGLE)
			{
				dialog.show(mContentRes, mIconRes, mOkRes);
			}
			else if(mDialogMode == MODE_MULTIPLE)
			{
				dialog.showMultiple(mContentRes, mIconRes, mOkRes);
			}
			else if(mDialogMode == MODE_YES_NO)
			{
				// In yes/no mode the main button reads cancel, the OK text and listener go to the
				// alternate button, and the main dialog listener is cleared.
				dialog.show(mContentRes, mIconRes, R.string.ui_dialog_cancel);
				dialog.setAlternate(mOkRes, mListener);
				dialog.setDialogListener(null);
			}
			
			// A mode value outside the three shows nothing but still saves the mark, cast to
			// short.
			container.getSave().setMarkDialog((short) mMark);
			container.commitSave();
		}
	}
}
