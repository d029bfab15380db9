package galteren.hey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

public class ScrollTextView extends TextView {     
    public ScrollTextView(Context context, AttributeSet attrs) { 
        super(context, attrs); 
        s = new Scroller(context);
    }
    /**
     * lastX is the x of the touch-down point. The move delta is measured from there, not from the
     * previous move: the title moves with its parent, so its x already leaves out what the parent
     * has scrolled.
     */
    int lastX = 0;
	Scroller s;
    int lastY = 0; 
    @Override 
    public boolean onTouchEvent(MotionEvent event) { 
        int curX = (int) event.getX();
		 
        switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: 
				lastX = curX; 
				lastY = 0; 
				break; 
			case MotionEvent.ACTION_MOVE: 
				int dx = curX - lastX;
				int dy = 0 - lastY;
                // A drag of more than 100 px from the touch-down point is not applied, and the
                // parent stays where it was.
                if(Math.abs(dx)<=100)((View) getParent()).scrollBy(-dx, -dy);
				break; 
			case MotionEvent.ACTION_UP:
				View p=(View) getParent();
				if (MainActivity.webholder != null) {
					// When released, an offset past 300 px either way goes forward or back in
					// history. An offset under 10 px counts as a tap.
					if (p.getScrollX() > 300) MainActivity.webholder.goForward();
					else if (p.getScrollX() < -300) MainActivity.webholder.goBack();
				}
				if(Math.abs(p.getScrollX())<10)MainActivity.OnTitleClick();
				// Animates the parent back to offset 0 over 800 ms; computeScroll drives each
				// frame.
				s.startScroll(p.getScrollX(),p.getScrollY(),-p.getScrollX(),-p.getScrollY(),800);
				invalidate();
				break; 
        }
        return true; 
    } @Override public void computeScroll() {
		if (s.computeScrollOffset()) {
			((View) getParent()).scrollTo(s.getCurrX(), s.getCurrY());
			invalidate(); // 通知View重绘
		}
	}
}
