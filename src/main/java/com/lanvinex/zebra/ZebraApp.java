/*
 * Runs the game screen, where a puzzle view and a rules view share the one Puzzle this activity
 * holds. Game state is written to a private file after every change, new game, reset and undo, and
 * onCreate reads it back, generating a fresh puzzle only when loading fails. Generation runs on a
 * background thread while a progress dialog shows, and generatedHandler hands the result to the
 * views on the main thread. Preferences are read once at start, and their changes are applied by a
 * listener that showPreferences registers before opening the settings screen.
 */
package com.lanvinex.zebra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.lanvinex.zebra.puzzle.Puzzle;
import com.lanvinex.zebra.ui.PuzzleView;
import com.lanvinex.zebra.ui.PuzzleView.PuzzleEventListener;
import com.lanvinex.zebra.ui.RulesView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ZebraApp extends Activity {
    
	private static final String PREFERENCE_PUZZLESIZE = "puzzleSize";
	private static final String PREFERENCE_GROUPRULES = "groupRules";
	private static final String PREFERENCE_NOTICEERRORS = "noticeErrors";
	private static final String PREFERENCE_COVEREDTOBACK = "coveredToBack";
	
	private static final String STATEFILENAME = "puzzle.save";
    private static final String STATEVARIABLE = "puzzle";
	
	// The current state
	private Puzzle puzzle;
	
	// UI Components
	private PuzzleView puzzleView;
	private RulesView rulesView;
	
	// Dialog
	private ProgressDialog generatingProgressDialog;
	
	// Options menu states
	private boolean undoEnabled;
	
	/**
	 * When set, every change is checked for solvability, and an unsolvable board prompts at once
	 * with an undo option.
	 */
	private boolean noticeErrors;
	
	// SharedPreferences holds its listeners weakly, so the activity keeps this one.
	private OnSharedPreferenceChangeListener preferenceListener;
	
	// Handler for when a new puzzle was generated
	private Handler generatedHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// The handler is created on the main thread along with the activity, so this runs
			// there and may touch the views; both views receive the new puzzle before they are
			// laid out and reset.
			generatingProgressDialog.dismiss();
			puzzleView.setPuzzle(puzzle);
			rulesView.setPuzzle(puzzle);
			
			puzzleView.requestLayout();
			rulesView.requestLayout();
			
			puzzleView.reset();
			rulesView.reset();
			
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        
        // Setup UI
        puzzleView = findViewById(R.id.puzzle_view);
        puzzleView.setPuzzleEventListener(new PuzzleEventListener() {
			
			public void onSolved(boolean solved) {
				
				if (solved) {
					showNewResetUndo(getString(R.string.title_won), getString(R.string.message_won), false);
				} else {
					showNewResetUndo(getString(R.string.title_lost), getString(R.string.message_lost), false);
				}
				
			}

			// Each move is saved at once, so a restarted activity resumes from the last move, and
			// undo becomes available from the menu.
			public void onChange() {
			    savePuzzle();
			    
			    rulesView.invalidate();
			    undoEnabled = true;
			    
			    // Only this mistake dialog offers undo; the won and lost dialogs above offer only
			    // new game and reset.
			    if (noticeErrors && !puzzle.stillCanBeSolved()) {
			    	showNewResetUndo(getString(R.string.title_lost), getString(R.string.message_undo), true);
			    }
			}
		});
        
        rulesView = findViewById(R.id.rules_view);
        
        // The stored preferences apply from the start; the listener of showPreferences applies
        // their changes.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        noticeErrors = prefs.getBoolean(PREFERENCE_NOTICEERRORS, false);
        rulesView.setCoveredToBack(prefs.getBoolean(PREFERENCE_COVEREDTOBACK, false));
        
        // Load or new puzzle
        if (!loadPuzzle())
        	newPuzzle();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puzzle must be Serializable for this; the whole game state travels in the bundle.
        outState.putSerializable(STATEVARIABLE, puzzle);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so a puzzle found in the bundle replaces the one onCreate
        // loaded from the file; without one, a fresh puzzle is generated.
        super.onRestoreInstanceState(savedInstanceState);
        
        if (savedInstanceState.containsKey(STATEVARIABLE)) {
	        puzzle = (Puzzle)savedInstanceState.getSerializable(STATEVARIABLE);
	        // The views get it too, so that they and this activity hold one game.
	        puzzleView.setPuzzle(puzzle);
	        rulesView.setPuzzle(puzzle);
        } else
        	newPuzzle();
        
    }
    
    private boolean loadPuzzle() {
    	boolean success = false;
    	
		// Any failure, including a missing file on first run or an object of the wrong class,
		// makes this return false, so onCreate generates a new puzzle.
		try (FileInputStream fIn = getBaseContext().openFileInput(STATEFILENAME))
        {
		    ObjectInputStream ois = new ObjectInputStream(fIn);
		    puzzle = (Puzzle)ois.readObject();
		    ois.close();
		    
		    puzzleView.setPuzzle(puzzle);
			rulesView.setPuzzle(puzzle);
			
			puzzleView.requestLayout();
			rulesView.requestLayout();
			
			success = true;
		}
		catch(Exception ex)
		{
		} 
		
		return success;
    }
    
    private void savePuzzle() {
    	try
        {
		    // Each save overwrites the whole file, and errors are swallowed, so the game goes on
		    // unsaved. It is called from both the main thread and the generation thread.
		    FileOutputStream fOut = getBaseContext().openFileOutput(STATEFILENAME, MODE_PRIVATE);
		    ObjectOutputStream ous = new ObjectOutputStream(fOut);
		    ous.writeObject(puzzle);
		    ous.close();
		}
		catch(Exception ex)
		{
		}
    }
    
    private void showNewResetUndo(String title, String message, boolean undo) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.button_new), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	newPuzzle();
            }
        });
        builder.setNegativeButton(getString(R.string.button_reset), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	reset();
            }
        });
        // The neutral undo button exists only when requested; new game and reset are always
        // offered.
        if (undo) {
        	builder.setNeutralButton(getString(R.string.button_undo), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					undo();
				}
			});
        }
        builder.show();
    }
    
    private void newPuzzle() {
		
    	// The dialog is shown here on the main thread and dismissed by generatedHandler once the
    	// worker finishes.
    	generatingProgressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_generating), true);
		new Thread() {
			public void run() {
				try{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			        // The size defaults to 5 and is used for both dimensions of the puzzle.
			        int preferenceSize = prefs.getInt(PREFERENCE_PUZZLESIZE, 5);
			        boolean preferenceGroup = prefs.getBoolean(PREFERENCE_GROUPRULES, false);
			        
					puzzle = new Puzzle(preferenceSize, preferenceSize);
					if (preferenceGroup) //sort rules if setting is set
						puzzle.sortRules();
					// Saving happens on the worker before the message is sent, so the file already
					// holds the new game when the views receive it.
					savePuzzle();
				} catch (Exception e) {
				}
				// The message is sent even after a failure, so the progress dialog is always
				// dismissed.
				generatedHandler.sendEmptyMessage(0);
			}
		}.start();
		
		// This is set at once on the calling thread, so undo is off while generation runs.
		undoEnabled = false;
	}
    
    private void reset() {
		puzzleView.reset();
		rulesView.reset();
		
		savePuzzle();
		// A reset is saved like a move but disables undo until the next change.
		undoEnabled = false;
	}
    
    private void undo() {
    	puzzleView.restoreState();
    	savePuzzle();
    	// Only one undo step is offered: the menu item stays disabled until onChange fires again.
    	undoEnabled = false;
    }
    
    private void showPreferences() {    	
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // A new listener replaces the kept reference on every call and is registered anew each
        // time.
        preferenceListener = new OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				
				if (PREFERENCE_COVEREDTOBACK.equals(key)) {
			        boolean coveredToBack = prefs.getBoolean(PREFERENCE_COVEREDTOBACK, false);
					
			        rulesView.setCoveredToBack(coveredToBack);
			        rulesView.invalidate();
				}
				else if (PREFERENCE_NOTICEERRORS.equals(key)) {
					noticeErrors = prefs.getBoolean(PREFERENCE_NOTICEERRORS, false);
				}
				
				if (PREFERENCE_GROUPRULES.equals(key)) {
					boolean groupRules = prefs.getBoolean(PREFERENCE_GROUPRULES, false);
			        if (groupRules) {
			        	rulesView.sort();
			        } else {
			        	rulesView.shuffle();
			        }
			        
			        rulesView.invalidate();
				}
			}
		};
        sp.registerOnSharedPreferenceChangeListener(preferenceListener);
        startActivity(new Intent(this, PuzzlePreferences.class));
    }
    
    private void showHelp() {
    	startActivity(new Intent(this, HelpActivity.class));
    }
    
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        
    	switch (item.getItemId()) {
			case R.id.menu_new:
				newPuzzle();
				break;
			case R.id.menu_reset:
				reset();
				break;
			case R.id.menu_undo:
				undo();
				break;
			case R.id.menu_preferences:
				showPreferences();
				break;
			case R.id.menu_help:
				showHelp();
				break;
			default:
				return super.onMenuItemSelected(featureId, item);
    	}
        
        return true;
    }
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	// Android calls this before showing the menu, so the undo item reflects undoEnabled at
    	// that moment.
    	menu.findItem(R.id.menu_undo).setEnabled(undoEnabled);
    	return super.onPrepareOptionsMenu(menu);
	}
}
