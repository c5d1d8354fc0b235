/*
 * Draws a scrolling dot chart of signal readings for one SIM slot on a black background, with a
 * grey frame, six labelled horizontal grid lines and vertical lines every ten samples. The
 * constructor sizes the stroke, margins, sample count and total width from display density, screen
 * size and MainActivity settings. onMeasure then fixes the view to that width and takes its height
 * from the parent. Each onDraw refreshes the value range from the slot's network generation, then
 * plots every entry of MainActivity.chartSamples, oldest at the left, as a dot coloured by cell
 * identity, plus smaller dots for neighbour cells. Exceptions are caught at each level, so a
 * failing step only drops its own drawing.
 */
package com.minevan.gnettracklite;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class SignalGraphView extends View {
    /**
     * Static, so it is shared by every instance: the most recently constructed view sets the width
     * that all of them measure and draw with.
     */
    static int graphWidth = 5000;
    Paint pointPaint = new Paint();
    /**
     * Replaced by the measured height in onMeasure; every vertical position scales to it.
     */
    int graphHeight = 400;
    /**
     * Copied from graphWidth in onMeasure and used as the length of the top and bottom frame
     * lines.
     */
    int viewWidth = 5000;
    int rightMargin = 60;
    int textSize = 24;
    /**
     * Dot diameter in pixels; half of it is the horizontal step between consecutive samples.
     */
    int strokeWidth =1;
    float density = 1;
    int screenWidth = 1080;
    int pointCount = 50;
    /**
     * Default bottom and top of the plotted value range; updateRangeForNetwork may replace both.
     */
    int rangeMin = -150;
    int rangeMax = -30;
    /**
     * Gap between the right edge and the right-aligned labels, also added into rightMargin.
     */
    int padding = 5;
    Paint gridPaint;
    Paint axisPaint;
    Paint textPaint;
    /**
     * 1 selects the primary reading fields and cellState; any other value selects the sim2 fields
     * and secondaryMonitor.
     */
    int slot;

    /**
     * Changes the range only when custom ranges are enabled and net is exactly "2G", "3G", "4G" or
     * "5G"; any other string keeps the current range, and a null net throws inside the try and is
     * ignored.
     */
    void updateRangeForNetwork(String net) {
        try {
            if (MainActivity.customRangeEnabled) {
                if (net.equals("2G")) {
                    rangeMax = MainActivity.max2G;
                    rangeMin = MainActivity.min2G;
                } else if (net.equals("3G")) {
                    rangeMax = MainActivity.max3G;
                    rangeMin = MainActivity.min3G;
                } else if (net.equals("4G")) {
                    rangeMax = MainActivity.max4G;
                    rangeMin = MainActivity.min4G;
                } else if (net.equals("5G")) {
                    rangeMax = MainActivity.max5G;
                    rangeMin = MainActivity.min5G;
                }
            }
        } catch (Exception e) {}
    }

    public SignalGraphView(Context context, int slot) {
        super(context);
        try {
            this.slot = slot;
            this.setBackgroundColor(Color.BLACK);
            density = getContext().getResources().getDisplayMetrics().density;
            screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            // Rounds 6 dp to whole pixels: density 3 gives (int) 18.5 = 18.
            strokeWidth = (int) (6 * density + 0.5f);
            // Density 3 gives 60 + 5 = 65 pixels.
            rightMargin = (int)(20 * density) + padding;

            // A chartBuffer of -1 fits the samples to the screen, one per half stroke across the
            // width left of the margin, e.g. (1080 - 65) / 9 = 112; any other value is taken as
            // the count directly.
            pointCount = (MainActivity.chartBuffer == -1) ? (screenWidth-rightMargin)/(strokeWidth/2) : MainActivity.chartBuffer;
            textSize = (int) (8 * density + 0.5f);
            // Multiplication happens before the halving. With strokeWidth 18, rightMargin 65 and
            // pointCount 100: 100 * 18 / 2 + 65 + 18 = 983.
            graphWidth = pointCount * strokeWidth / 2 + rightMargin + strokeWidth;

            try {
                // With sensor rotation, the chart is widened to at least the current screen width.
                if (MainActivity.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                    int w = getResources().getDisplayMetrics().widthPixels;
                    if (graphWidth < w)
                        graphWidth = w;
                }
            } catch (Exception e) {}
            try {
                // In either landscape orientation the width is raised to at least the longer
                // display side, whichever of the two metrics reports it.
                if (MainActivity.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        || MainActivity.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    int w = getResources().getDisplayMetrics().widthPixels;
                    int h = getResources().getDisplayMetrics().heightPixels;
                    int n = Math.max(w, h);
                    if (graphWidth < n)
                        graphWidth = n;
                }
            } catch (Exception e) {}

            // With the round cap set below, each drawPoint paints a filled circle whose diameter
            // is strokeWidth.
            pointPaint.setColor(Color.WHITE);
            pointPaint.setStrokeWidth(strokeWidth);
            pointPaint.setDither(false);
            pointPaint.setStyle(Paint.Style.FILL);
            pointPaint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
            pointPaint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
            gridPaint = new Paint();
            gridPaint.setColor(Color.parseColor("#484848"));
            gridPaint.setStrokeWidth(1);
            axisPaint = new Paint();
            axisPaint.setColor(Color.parseColor("#484848"));
            // Frame lines are half the dot width.
            axisPaint.setStrokeWidth(strokeWidth/2);
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(textSize);
            // Right alignment makes each label end at graphWidth - padding, inside the right
            // margin.
            textPaint.setTextAlign(Paint.Align.RIGHT);
        } catch (Exception e) {}
    }

    @Override
    public void onDraw(Canvas canvas){
        try {
            // Re-read on every frame, so a change of network generation or of the custom limits
            // shows on the next redraw.
            if (MainActivity.customRangeEnabled)
                updateRangeForNetwork((slot == 1) ? MainActivity.cellState.getNetworkGeneration() : MainActivity.secondaryMonitor.getNetworkGeneration());
        } catch (Exception e) {}
        int n;
        try {
            // Frame: top edge, the right plot edge at graphWidth - rightMargin, left edge, then
            // bottom edge.
            canvas.drawLine(0, 0, viewWidth, 0, axisPaint);
            canvas.drawLine(graphWidth - rightMargin, 0, graphWidth - rightMargin, graphHeight, axisPaint);
            canvas.drawLine(0, 0, 0, graphHeight, axisPaint);
            canvas.drawLine(0, graphHeight, viewWidth, graphHeight, axisPaint);
            // Grid line k sits at (k/6 - 1/12) of the height, centring it in the k-th of six
            // bands; with height 400 the lines fall at 33, 100, 167, 233, 300 and 367, and each
            // runs 10 px into the margin.
            canvas.drawLine(0, 1 * graphHeight / 6 - graphHeight / 12, graphWidth - rightMargin + 10, 1 * graphHeight / 6 - graphHeight / 12, gridPaint);
            canvas.drawLine(0, 2 * graphHeight / 6 - graphHeight / 12, graphWidth - rightMargin + 10, 2 * graphHeight / 6 - graphHeight / 12, gridPaint);
            canvas.drawLine(0, 3 * graphHeight / 6 - graphHeight / 12, graphWidth - rightMargin + 10, 3 * graphHeight / 6 - graphHeight / 12, gridPaint);
            canvas.drawLine(0, 4 * graphHeight / 6 - graphHeight / 12, graphWidth - rightMargin + 10, 4 * graphHeight / 6 - graphHeight / 12, gridPaint);
            canvas.drawLine(0, 5 * graphHeight / 6 - graphHeight / 12, graphWidth - rightMargin + 10, 5 * graphHeight / 6 - graphHeight / 12, gridPaint);
            canvas.drawLine(0, 6 * graphHeight / 6 - graphHeight / 12, graphWidth - rightMargin + 10, 6 * graphHeight / 6 - graphHeight / 12, gridPaint);
            // Vertical lines step left from the plot edge every ten samples, 10 * strokeWidth / 2,
            // which is 90 px at stroke 18.
            for (int x = graphWidth - rightMargin; x > 0; x -= (10 * strokeWidth / 2))
                canvas.drawLine(x, 0, x, graphHeight, gridPaint);

            // Label k is the value at grid line k's height: rangeMax minus k sixths of the span
            // plus one twelfth; for -30 to -150 the labels run -40, -60, -80, -100, -120, -140.
            int step1 = rangeMax - (rangeMax-rangeMin) / 6 + ((rangeMax-rangeMin) / 12);
            int step2 = rangeMax - 2 * (rangeMax-rangeMin) / 6 + ((rangeMax-rangeMin) / 12);
            int step3 = rangeMax - 3 * (rangeMax-rangeMin) / 6 + ((rangeMax-rangeMin) / 12);
            int step4 = rangeMax - 4 * (rangeMax-rangeMin) / 6 + ((rangeMax-rangeMin) / 12);
            int step5 = rangeMax - 5 * (rangeMax-rangeMin) / 6 + ((rangeMax-rangeMin) / 12);
            int step6 = rangeMax - 6 * (rangeMax-rangeMin) / 6 + ((rangeMax-rangeMin) / 12);

            // Adding a third of the text size lowers each baseline so the digits sit roughly
            // centred on their grid line.
            canvas.drawText(String.valueOf(step1), graphWidth - padding, 1 * graphHeight / 6 - graphHeight / 12 + textSize / 3, textPaint);
            canvas.drawText(String.valueOf(step2), graphWidth - padding, 2 * graphHeight / 6 - graphHeight / 12 + textSize / 3, textPaint);
            canvas.drawText(String.valueOf(step3), graphWidth - padding, 3 * graphHeight / 6 - graphHeight / 12 + textSize / 3, textPaint);
            canvas.drawText(String.valueOf(step4), graphWidth - padding, 4 * graphHeight / 6 - graphHeight / 12 + textSize / 3, textPaint);
            canvas.drawText(String.valueOf(step5), graphWidth - padding, 5 * graphHeight / 6 - graphHeight / 12 + textSize / 3, textPaint);
            canvas.drawText(String.valueOf(step6), graphWidth - padding, 6 * graphHeight / 6 - graphHeight / 12 + textSize / 3, textPaint);
        } catch (Exception e) {
            // If the frame or labels fail, no dots are drawn this frame.
            return;
        }
        try {
            for (n = 0; n < MainActivity.chartSamples.size(); n++) {
                MeasurementRecord reading = MainActivity.chartSamples.get(n);
                try {
                    // Reset per reading because the neighbour dots below shrink the width.
                    pointPaint.setStrokeWidth(strokeWidth);
                    if(slot==1){
                        // Prefixing FF makes the colour fully opaque; if the parse throws, the
                        // per-reading catch skips the rest of that reading.
                        pointPaint.setColor(Color.parseColor("#FF" + MainActivity.colorFromIds(reading.sim1CellId, reading.sim1Lac, reading.sim1NodeId, reading.sim1Technology, reading.sim1CellCode)));
                        // x places the newest sample half a stroke left of the plot edge and each
                        // older one half a stroke further left, e.g. 100 samples, stroke 18, edge
                        // 918: first at 18, last at 909. y maps rangeMax to 0 and rangeMin to the
                        // bottom: -90 in -30..-150 at height 400 gives 60 * 400 / 120 = 200.
                        canvas.drawPoint(graphWidth-rightMargin-strokeWidth/2*(MainActivity.chartSamples.size())+strokeWidth/2*n, (float) ((reading.signalLevel+(-rangeMax))*-1)*graphHeight/(rangeMax-rangeMin), pointPaint);
                        // Neighbour dots are two-thirds the main dot width; the loop's first line
                        // restores full width per reading.
                        pointPaint.setStrokeWidth(strokeWidth/3*2);
                        // Neighbours stop at maxRows or at the first row whose first column is
                        // null.
                        for(int i=0; i<Math.min(reading.sim1NeighborTable.length, MainActivity.maxRows); i++) {
                            try {
                                if (reading.sim1NeighborTable[i][0] == null)
                                    break;
                                // The colour key is column 2 when it holds something other than
                                // empty or "0", or when column 5 is empty; otherwise it is column
                                // 5, with column 10 passed as the technology argument either way.
                                if (!reading.sim1NeighborTable[i][2].equals("") && !reading.sim1NeighborTable[i][2].equals("0") || reading.sim1NeighborTable[i][5].equals(""))
                                    pointPaint.setColor(Color.parseColor("#FF" + MainActivity.colorFromIds(reading.sim1NeighborTable[i][2], reading.sim1NeighborTable[i][2], reading.sim1NeighborTable[i][2], reading.sim1NeighborTable[i][10], reading.sim1NeighborTable[i][2])));
                                else
                                    pointPaint.setColor(Color.parseColor("#FF" + MainActivity.colorFromIds(reading.sim1NeighborTable[i][5], reading.sim1NeighborTable[i][5], reading.sim1NeighborTable[i][5], reading.sim1NeighborTable[i][10], reading.sim1NeighborTable[i][5])));
                                // Same x as the reading's own dot, so neighbours stack in its
                                // column; y comes from column 3 parsed as an integer, and a row
                                // that fails to parse is skipped by the row catch.
                                canvas.drawPoint(graphWidth-rightMargin-strokeWidth/2*(MainActivity.chartSamples.size())+strokeWidth/2*n, (float) ((Integer.valueOf(reading.sim1NeighborTable[i][3])+(-rangeMax))*-1)*graphHeight/(rangeMax-rangeMin), pointPaint);
                            } catch (Exception e) {}
                        }
                    }
                    else {
                        // Second-slot reading: same layout as slot 1, using the sim2 fields.
                        pointPaint.setColor(Color.parseColor("#FF" + MainActivity.colorFromIds(reading.sim2CellId, reading.sim2Lac, reading.sim2NodeId, reading.sim2Technology, reading.sim2CellCode)));
                        // The reading's own dot uses rangeMax and rangeMin, like its neighbour dots.
                        canvas.drawPoint(graphWidth - rightMargin - strokeWidth / 2 * (MainActivity.chartSamples.size()) + strokeWidth / 2 * n, (float) ((reading.sim2SignalLevel + (-rangeMax)) * -1) * graphHeight / (rangeMax - rangeMin), pointPaint);
                        pointPaint.setStrokeWidth(strokeWidth / 3 * 2);
                        // bounded by its own neighbor table's length
                        for (int i = 0; i < Math.min(reading.sim2NeighborTable.length, MainActivity.maxRows); i++) {
                            // This check sits outside the row try, so an exception here ends this
                            // reading's neighbour loop through the per-reading catch.
                            if (reading.sim2NeighborTable[i][0] == null)
                                break;
                            try {
                                if (!reading.sim2NeighborTable[i][2].equals("") && !reading.sim2NeighborTable[i][2].equals("0") || reading.sim2NeighborTable[i][5].equals(""))
                                    pointPaint.setColor(Color.parseColor("#FF" + MainActivity.colorFromIds(reading.sim2NeighborTable[i][2], reading.sim2NeighborTable[i][2], reading.sim2NeighborTable[i][2], reading.sim2NeighborTable[i][10], reading.sim2NeighborTable[i][2])));
                                else
                                    pointPaint.setColor(Color.parseColor("#FF" + MainActivity.colorFromIds(reading.sim2NeighborTable[i][5], reading.sim2NeighborTable[i][5], reading.sim2NeighborTable[i][5], reading.sim2NeighborTable[i][10], reading.sim2NeighborTable[i][5])));
                                canvas.drawPoint(graphWidth - rightMargin - strokeWidth / 2 * (MainActivity.chartSamples.size()) + strokeWidth / 2 * n, (float) ((Integer.valueOf(reading.sim2NeighborTable[i][3]) + (-rangeMax)) * -1) * graphHeight / (rangeMax - rangeMin), pointPaint);
                            } catch (Exception e) {}
                        }
                    }
                } catch (Exception e) {}
            }
        }
        catch (Exception e) {}
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The width spec is ignored and the width always equals graphWidth; the parent's
            // height spec size becomes graphHeight, which onDraw uses for all vertical scaling.
            viewWidth = graphWidth;
            graphHeight = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(viewWidth, graphHeight);
        } catch (Exception e) {}
    }
}
