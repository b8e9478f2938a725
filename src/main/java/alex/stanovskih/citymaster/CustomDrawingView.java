/*
 * Draws freehand blue strokes that follow the user's finger, keeping all of them in a single Path
 * that onDraw repaints in full.
 */
package alex.stanovskih.citymaster;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

public class CustomDrawingView extends View {
    /**
     * A 10-pixel, anti-aliased stroke-style paint, so the path is drawn as lines rather than
     * filled.
     */
    private Paint myPaint = new Paint();
    // The strokes drawn so far by touch.
    private Path path = new Path();

    public CustomDrawingView(Context context) {
        super(context);
        myPaint.setColor(Color.BLUE);
        myPaint.setStrokeWidth(10);
        myPaint.setAntiAlias(true);
        myPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, myPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch starts a new stroke; each move or lift continues it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path.moveTo(event.getX(), event.getY());
        } else {
            path.lineTo(event.getX(), event.getY());
        }
        // invalidate schedules onDraw. Returning true keeps move and up events coming for the
        // gesture.
        invalidate();
        return true;
    }
}
