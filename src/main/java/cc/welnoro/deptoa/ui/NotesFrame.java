/*
 * Shows a month calendar with previous and next buttons and a header label in the form year-month.
 * Tapping a cell either switches month or highlights that day and shows it with the placeholder
 * text "无安排". Every label adds one to getMonth(), so month index 0 is shown as 1, without zero
 * padding.
 */
package cc.welnoro.deptoa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.Cell;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.ui.BaseActivity;
import cc.welnoro.moa.widget.CalendarView;

public class NotesFrame extends BaseActivity implements CalendarView.OnCellTouchListener {
	
	private CalendarView mView = null;
	private Button btLeft;
	private Button btRight;
	private TextView btCenter;
	private TextView mContent; 
	private ImageView mHome;
	private Rect ecBounds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_notes);
		initView();
		initData();
	}
	
	private void initView() {
		mView = (CalendarView) this.findViewById(R.id.notes_calendar);
		mView.setOnCellTouchListener(this);
		mHome = (ImageView) findViewById(R.id.notes_home);
		mContent = (TextView) findViewById(R.id.notes_content);
		btCenter = (TextView) findViewById(R.id.notes_top_date);
        // The header is set once here and again after every month change, using the same
        // year-month format.
        btCenter.setText(mView.getYear() + "-" + (mView.getMonth() + 1));  
		btLeft = ( Button )findViewById( R.id.notes_btn_pre_month );  
        btRight = ( Button )findViewById( R.id.notes_btn_next_month );
		mHome.setOnClickListener(UIHelper.finish(this));
		btLeft.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick( View v ) {
                mView.previousMonth();  
                btCenter.setText(mView.getYear() + "-" + (mView.getMonth() + 1));  
            }  
        } );  
        btRight.setOnClickListener(new View.OnClickListener()  
        {  
            @Override
            public void onClick( View v )   
            {  
                mView.nextMonth();  
                btCenter.setText(mView.getYear() + "-" + (mView.getMonth() + 1));  
  
            }  
        } );
	}

	/**
	 * Static placeholder text; no schedule data is loaded.
	 */
	private void initData() {
		mContent.setText("今天\n无安排");
	}

	@Override
	public void onTouch(Cell cell) {
		// Cells are told apart by paint colour: GRAY cells move to the previous month, LTGRAY
		// cells to the next, and any other colour is treated as a day of the shown month.
		if( cell.mPaint.getColor( ) == Color.GRAY)  
        {  
            mView.previousMonth( );  
            btCenter.setText(mView.getYear() + "-" + (mView.getMonth() + 1));  
        }  
        else if( cell.mPaint.getColor( ) == Color.LTGRAY)  
        {  
            mView.nextMonth( );  
            btCenter.setText(mView.getYear() + "-" + (mView.getMonth() + 1));  
        }  
        else  
        {  
        	Intent ret = new Intent( );  
            ret.putExtra( "year", mView.getYear( ) );  
            ret.putExtra( "month", mView.getMonth( ) );  
            ret.putExtra( "day", cell.getDayOfMonth( ) );  

            // The click highlight drawable is moved to the touched cell's bounds, and invalidate
            // redraws the calendar so it appears there.
            ecBounds = cell.getBound( ) ;
            mView.getDate( ) ; 
            mView.mDecoraClick.setBounds( ecBounds);  
            mView.invalidate( );
            // Shows year-month-day for the tapped cell, for example day 5 of month index 2 gives
            // the middle part "3-5", followed by the placeholder line.
            mContent.setText(mView.getYear() + "-" + (mView.getMonth() + 1) + "-" + cell.getDayOfMonth() + "\n无安排") ;
        }  		
	}
}
