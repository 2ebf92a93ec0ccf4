/*
 * Builds a list block holding a vertical column of test buttons: two throw runtime exceptions when
 * tapped, and four overwrite the main menu's base ad item size and recompute it. The injected
 * controller supplies screen width and per-line height, and initialize must run before createView,
 * since it calls super.initialize and registers this block for activity callbacks. createView asks
 * createTestingItems for the number of buttons it added and sizes the block to fit them.
 */
package com.mirabex.tunekast3.verticalui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.mirabex.tunekast3.utils.calculations.MainMenuCalculations;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

public class TestingBlock extends BlockItem implements VerticalUiController.ActivityListener{

	
	@Inject
	private VerticalUiController controller;
	
	@Inject
	private MirabexHttpUtils mirabexHttpUtils;
	
	@Inject
	private TestingHelper testingHelper;
	
	@Inject
	private UiCalculations uiCalculations;
	
	
	
	/**
	 * The block has no state that could be unfinished, so it reports complete unconditionally.
	 */
	@Override
	public boolean isComplete() {
		return true;
	}	

	@Override
	public void initialize(Context context){
		super.initialize(context);
		
		// Registers this block with the controller so onResume and onPause below are called; both
		// do nothing.
		controller.registerActivityListener(this);
	}
	
	@Override
	public VerticalItemView createView(VerticalViewFactory factory, BlockLine blockPosition) {
		// Stays null for any line whose content type is not the testing block, so callers must
		// handle a null view.
		VerticalItemView result = null;
		if (blockPosition.getViewContentType() == BlockTypes.TYPE_TESTING_BLOCK){
			
			VerticalItemView view = new VerticalItemView(context);
			
			int count = createTestingItems(view);
			
			int lineHeight = controller.getCalculations().get(R.id.block_view_testing_line_id, CalculationTypes.Height);
			// The block is exactly tall enough for its buttons: for example, 5 lines at 120 px
			// each gives a 600 px block.
			int viewHeight = count * lineHeight;
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(controller.getCalculations().getScreenWidth(), viewHeight);
			view.setLayoutParams(params);
			
			// The layout params are set before initialize and setSize are called on the view.
			view.initialize();
			
			view.setSize(controller.getCalculations().getScreenWidth(), viewHeight);
			
			result = view;
		}
		
		return result;
	}

	private int createTestingItems(VerticalItemView ownerLayout) {
		int items = 0;
		
		// A single vertical LinearLayout fills the item view, and each test button is stacked into
		// it.
		final LinearLayout owner = new LinearLayout(context);
		owner.setOrientation(LinearLayout.VERTICAL);
		owner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		ownerLayout.addView(owner);
		
		//Divide By Zero
		{
			OnClickListener divideByZero = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int a = 1;
					int b = 0;
					// Integer division by zero throws ArithmeticException, so the log call on the
					// next line is never reached.
					int c = a/b;
					LogFactory.get().e(getClass(), "c=" + c);
				}
			};
			
			createTestingItem(owner, "Divide by zero", divideByZero);
			items ++;
		}
		
		
		
		//Null Error
		{
			OnClickListener nullPointer = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Object obj = null;
					// Calling toString on the null reference throws NullPointerException before
					// anything is logged.
					LogFactory.get().e(getClass(), obj.toString());
				}
			};
			
			createTestingItem(owner, "Null pointer", nullPointer);
			items ++;
		}
		
		
		// Change ad menu item sizes
		{
			OnClickListener onclick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cast expects the calculation registered under R.id.menuFrame to be a
					// MainMenuCalculations, and throws ClassCastException otherwise.
					MainMenuCalculations calc = (MainMenuCalculations) uiCalculations.getCalculation(R.id.menuFrame);
					calc.debugSetBaseAdItemSizes(251f, 187f);
					// The base sizes are set before this call, so the recalculation uses the new
					// values.
					calc.cahceCaculation(uiCalculations);
				}
			};
			
			createTestingItem(owner, "MenuAd base: 251x187", onclick);
			items ++;
		}
		
		
		// Change ad menu item sizes
		{
			OnClickListener onclick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					MainMenuCalculations calc = (MainMenuCalculations) uiCalculations.getCalculation(R.id.menuFrame);
					calc.debugSetBaseAdItemSizes(351f, 187f);
					calc.cahceCaculation(uiCalculations);
				}
			};
			
			createTestingItem(owner, "MenuAd base: 351x187", onclick);
			items ++;
		}
		
		
		// Change ad menu item sizes
		{
			OnClickListener onclick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					MainMenuCalculations calc = (MainMenuCalculations) uiCalculations.getCalculation(R.id.menuFrame);
					calc.debugSetBaseAdItemSizes(251f, 387f);
					calc.cahceCaculation(uiCalculations);
				}
			};
			
			createTestingItem(owner, "MenuAd base: 251x387", onclick);
			items ++;
		}
		
		
		// Change ad menu item sizes
		{
			OnClickListener onclick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					MainMenuCalculations calc = (MainMenuCalculations) uiCalculations.getCalculation(R.id.menuFrame);
					calc.debugSetBaseAdItemSizes(100f, 100f);
					calc.cahceCaculation(uiCalculations);
				}
			};
			
			createTestingItem(owner, "MenuAd base: 100", onclick);
		}
		
		
		
		
		
		// This increment counts the fifth button, whose block above has no increment, so the
		// method returns 5 for the five buttons it added.
		items ++;
		return items;
	}
	
	private void createTestingItem(LinearLayout owner, String title, OnClickListener click){
		Button button = new Button(context);
		button.setText(title);
		button.setOnClickListener(click);
				
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(params);
		button.setGravity(Gravity.CENTER);
		
		// Uses the same calculation id that createView reads for the line height, so each button
		// and the block height come from one source.
		controller.getCalculations().setup(R.id.block_view_testing_line_id, button);
		
		owner.addView(button);
	}
	
	@Override
	public int getType() {
		return BlockTypes.TYPE_TESTING_BLOCK; 
	}

	@Override
	public void onResume(Activity activity) {
		
	}

	@Override
	public void onPause(Activity activity) {
		
	}



}
