/*
 * Full-screen translucent dialog without a title bar that dims what lies behind it to 60 percent
 * and starts its progress wheel spinning as soon as it is built. Back cannot cancel it, so its
 * owner must dismiss it.
 */
package net.ixmezo.games.musicflash.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import net.ixmezo.games.musicflash.ProgressWheel;
import net.ixmezo.games.musicflash.R;

public class LoadingDialog extends Dialog{
	
	public LoadingDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar ) ;
		
		this.setContentView(R.layout.dialog_loading);
		
		this.getWindow().getAttributes().dimAmount=0.6f;
	    this.getWindow().addFlags(WindowManager.LayoutParams. FLAG_DIM_BEHIND);
	    // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog window to the windows behind it.
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    // The lookup works only because setContentView ran above.
	    ProgressWheel loadingProgress = (ProgressWheel)this.findViewById(R.id.loadingProgress);
	    loadingProgress.spin();
		
		
		this.setCancelable(false);
	}
	
}
