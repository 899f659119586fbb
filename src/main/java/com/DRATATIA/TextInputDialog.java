/*
 * Shows a full-screen dialog with one text field at the bottom and the soft keyboard forced open,
 * and reports the result to the owning Activity. A caller constructs it, calls buildView to create
 * the field, may call configureEdit, then calls show. close hides the keyboard before dismissing,
 * and destroy detaches the Activity. Accepting with the keyboard's done or send action emits the
 * text, and cancel or dismiss emit a dismiss notification. Every notification goes through
 * runOnUiThread, which attaches the stored Activity to a RunOnUiThread and does nothing once
 * destroy has cleared it.
 */
package com.DRATATIA;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputDialog extends Dialog {
	private static final String TAG = "TextInput";
	private Activity            m_activity;

	/**
	 * Fixed view id given to the field in buildView, so close, configureEdit and show can find it
	 * with findViewById. Before buildView runs, those lookups return null.
	 */
	private static final int    TEXT_INPUT_EDIT_ID = 12345;
	
	/**
	 * run() calls runWithActivity only when activity has been set, and runOnUiThread sets it just
	 * before posting.
	 */
	public abstract class RunOnUiThread implements Runnable {
		public Activity activity = null;
		
		public void run() {
			if (activity != null)
				runWithActivity(activity);
		}
		
		public void runWithActivity(Activity activity) {
				
		}
	}
	
	public TextInputDialog(Activity activity){
		// The theme is fixed in the superclass constructor, and instance methods cannot run before
		// super, so the style lookup is a static method taking the Activity.
		super(activity, getStyle(activity));
		m_activity = activity;
		
	    setCancelable(true);
	    setCanceledOnTouchOutside(true);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// A cancel in Dialog is followed by a dismiss, and accepting text calls dismiss, so the
		// dismiss listener also runs on both of those paths.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface dialog){
		    	Log.i(TAG, "text input window onCancel");
		    	runOnUiThread(new RunOnUiThread() {
		    		@Override
		    		public void runWithActivity(Activity activity) {
		    			activity.emitOnTextInputDismiss();
		    		}
		    	});
		    }    
		});
		
		setOnDismissListener(new DialogInterface.OnDismissListener() {
		    public void onDismiss(DialogInterface dialog){
		    	Log.i(TAG, "text input window onDismiss");
		    	runOnUiThread(new RunOnUiThread() {
		    		@Override
		    		public void runWithActivity(Activity activity) {
		    			activity.emitOnTextInputDismiss();
		    		}
		    	});
		    }    
		});		
	}
	
	public static int getStyle(Activity activity) {
		String   package_name = activity.getPackageName();
	    Resources resources = activity.getResources();
	    
	    // getIdentifier looks the style up by name in the app's own package and returns 0 when it
	    // is absent, in which case the Dialog constructor uses the default dialog theme.
	    int style = resources.getIdentifier("GHLTextInputDialog", "style", package_name);
	    Log.i(TAG, "Loaded GHLTextInputDialog style:" + style);
	    return style;
	}
	
	public void buildView() {
		// Keeping the keyboard visible and resizing the window for it, together with the layout's
		// bottom gravity, places the field directly above the keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE 
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		EditText input = new EditText(getContext());
		input.setTag("text_input");
		input.setId(TEXT_INPUT_EDIT_ID);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		// configureEdit later replaces these options and keeps only IME_FLAG_NO_FULLSCREEN from
		// here.
		input.setImeOptions( EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE );
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only done and send accept. The text is emitted before dismiss(), so the Activity
				// receives the accepted text first and the dismiss notification after it.
				// Returning false leaves any other action to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE)
				{
					final String text = v.getText().toString();

					runOnUiThread(new RunOnUiThread() {
						public void runWithActivity(Activity activity) {
							activity.emitOnTextInputAccepted(text);
						}
					});

					dismiss();
					return true;
				}
				return false;
			}
		});

		input.setFocusable(true);
		
		final LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.BOTTOM);
		linearLayout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// The layout fills the window, so a tap anywhere outside the field cancels the dialog.
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel();
			}
		});

		setContentView(linearLayout);
	}
	
	public void close() {
		// The keyboard is hidden explicitly because the soft input mode forced it visible. If
		// buildView never ran, the field is null and only the dismiss happens.
		EditText input = findViewById(TEXT_INPUT_EDIT_ID);
		if (input != null)
		{
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		}
	    super.dismiss();
	}
	
	public void configureEdit(int imeOptions, String hint, String value, int maxCharacters) {
		final EditText text_input = findViewById(TEXT_INPUT_EDIT_ID);
		if (text_input != null)
		{
			Log.v(TAG, "Activate text input");

			text_input.setTextIsSelectable(true);

			// The action part now comes entirely from imeOptions, but the editor listener still
			// accepts only done or send.
			int options = EditorInfo.IME_FLAG_NO_FULLSCREEN | imeOptions;
			text_input.setImeOptions(options);

			// A value of 0 means no limit, and the empty array removes any earlier LengthFilter.
			// The filter is installed before setText, so with maxCharacters 8 the value
			// "abcdefghij" is stored as "abcdefgh".
			if(maxCharacters != 0) {
				text_input.setFilters( new InputFilter[] { new InputFilter.LengthFilter(maxCharacters) });
			} else {
				text_input.setFilters(new InputFilter[]{});
			}
			
			if (hint != null) {
				text_input.setHint(hint);
			} else {
				text_input.setHint("");                        
			}
			
			if(value != null) {
				text_input.setText(value);
			} else {
				text_input.setText("");                        
			}
			
			// Puts the cursor after the last character, for example at position 3 for "abc", so
			// that typing appends.
			text_input.setSelection(text_input.getText().length());

			final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			
			// Tapping the field refocuses it and reopens the keyboard after it has been hidden.
			text_input.setOnClickListener( new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        text_input.requestFocus();
			     	imm.showSoftInput(text_input, 0);
			    }
			});	
			
		}
		
	}
	
	public void destroy() {
	    // With m_activity cleared, show() refuses to open and runOnUiThread drops every
	    // notification, including those from listeners that run after this point.
	    super.dismiss();
        m_activity = null;		
	}
	
	/**
	 * Activity.runOnUiThread runs the runnable immediately when already on the UI thread and posts
	 * it otherwise.
	 */
	public void runOnUiThread(RunOnUiThread runnable) {
		if (m_activity != null) {
			runnable.activity = m_activity;
			m_activity.runOnUiThread(runnable);
		}
	}
	
	@Override
	public void show() {
		if (m_activity == null) {
			Log.e(TAG, "dialog destroyed");
			return;
		}
	    super.show();
	    
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT); 
		
		final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		Handler handle = new Handler(Looper.getMainLooper());

		final EditText text_input = findViewById(TEXT_INPUT_EDIT_ID);

		// A zero delay still defers the focus and keyboard request until the current main-thread
		// message, which is showing the window, has finished. The field must already exist, so
		// buildView has to run before show.
		handle.postDelayed(new Runnable() {
			  public void run() {
					text_input.requestFocus();
					imm.showSoftInput(text_input, 0);
			  }
			}, 0);
		
	}

}
