/*
 * Sizes a MisTextBox child exactly to getEditorSize and puts its top-left at getEditorPosition.
 * Any other child fills the whole layout from the origin. onMeasure and onLayout make the same
 * instanceof test, so each box is placed with the size it was measured at.
 */
package com.zalteno.cone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalteno.lang.Point;
import com.zalteno.lang.Size;
import com.zalteno.util.MisTextBox;

/**
 *  The content view of MisPageDisplay: the display fills it, and each
 *  MisTextBox editor is placed at its editor position and size.
 */
public class MisPageLayout
	extends ViewGroup
	{
		public MisPageLayout(Context aContext)
		{
			super(aContext);
		}
		
		@Override
		protected void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec)
		{
			// The spec sizes are used whatever the mode, so the layout always takes the full size
			// it is offered.
			int width = MeasureSpec.getSize(aWidthMeasureSpec);
			int height = MeasureSpec.getSize(aHeightMeasureSpec);
			
			for ( int idx = 0; idx < getChildCount(); idx ++ )
			{
				View child = getChildAt(idx);
				
				if ( child instanceof MisTextBox )
				{
					Size size = ((MisTextBox) child).getEditorSize();
					// EXACTLY keeps the editor size unchanged: a box at x 300 with width 200 in a
					// 400-wide layout still gets 200.
					child.measure(MeasureSpec.makeMeasureSpec(size.getWidth(), MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(size.getHeight(), MeasureSpec.EXACTLY));
				}
				else
				{
					child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
				}
			}
			
			setMeasuredDimension(width, height);
		}
		
		@Override
		protected void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom)
		{
			for ( int idx = 0; idx < getChildCount(); idx ++ )
			{
				View child = getChildAt(idx);
				
				if ( child instanceof MisTextBox )
				{
					Point position = ((MisTextBox) child).getEditorPosition();
					// For example, position (10, 20) with a 100x30 measure gives bounds 10,20 to
					// 110,50 inside this layout.
					child.layout(position.getXAxis(), position.getYAxis(),
							position.getXAxis() + child.getMeasuredWidth(), position.getYAxis() + child.getMeasuredHeight());
				}
				else
				{
					// Subtracting turns the parent coordinates into this layout's own width and
					// height.
					child.layout(0, 0, aRight - aLeft, aBottom - aTop);
				}
			}
		}
	}
