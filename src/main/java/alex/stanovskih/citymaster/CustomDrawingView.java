package alex.stanovskih.citymaster;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CustomDrawingView extends View {
    private Paint myPaint = new Paint();

    public CustomDrawingView(Context context) {
        super(context);
        myPaint.setColor(Color.BLUE);
        myPaint.setStrokeWidth(10);
        myPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Coordinates are raw pixels, so the shapes' on-screen size varies with screen density.
        canvas.drawLine(50, 50, 200, 200, myPaint);
        myPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(250, 50, 400, 200, myPaint);
    }
}
