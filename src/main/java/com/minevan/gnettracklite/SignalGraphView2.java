/*
 * Draws a scatter chart of the records in MainActivity.chartSamples on a black background, with a
 * six-band grid and right-side axis labels chosen by graphMode. The constructor sizes strokes,
 * text and margins from display density and sets the static graphRight from screen size and
 * MainActivity.screenOrientation. onMeasure then makes the view graphRight wide and as tall as its
 * height spec, and onDraw uses both. For each record, onDraw maps one value, and in some modes a
 * second, to y with a linear or log10 scale that puts the label values on the band-centre lines.
 * Records sit at fixed lineWidth/2 steps ending at the plot's right border, and values that fail
 * to read are hidden by colour.
 */
package com.minevan.gnettracklite;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class SignalGraphView2 extends View {

    /**
     * Static, so every instance shares it and each constructor overwrites it. It is the x where
     * labels end, and onMeasure uses it as the view width; the plot's right border is graphRight -
     * marginRight.
     */
    static int graphRight = 5000;

    /**
     * Only pointPaint is created here; gridPaint and textPaint stay null until the constructor's
     * last steps run.
     */
    Paint gridPaint, textPaint, pointPaint = new Paint();

    int graphHeight = 400, graphWidth = 5000, marginRight = 60, textSize = 24, lineWidth = 1;

    float density = 1;
    int rightInset = 33, screenWidth = 1080, screenHeight = 1080, pointCount = 50;

    /**
     * Colours are six-digit RGB hex without '#' or alpha, and the prefix is added at parse time.
     * "000000" marks a value that could not be read, and the point-drawing code hides it.
     */
    String pointColor = "FF0000", secondaryColor = "FF0000", graphMode = "LEVEL";

    /**
     * The value and y fields are scratch state reused for every record and kept between frames, so
     * a record whose value fails keeps the previous record's y.
     */
    double primaryValue = 0;

    float primaryY = 0;

    double secondaryValue = 0;

    float secondaryY = 0;

    int sampleCount = 0, scrollOffset = 0;

    int touchIndex = 0, selectedIndex = 0, bandIndex = 0, lastIndex = 0;


    /**
     * Kept between frames, so a graphMode that matches no branch in onDraw draws whatever labels
     * were last set.
     */
    String labelBottom = "", labelLow = "", labelMidLow = "", labelMid = "", labelMidHigh = "", labelTop = "";

    public SignalGraphView2(Context context) {
        super(context);

        try {

            // The black background also hides a secondary point drawn in opaque "000000".
            setBackgroundColor(Color.BLACK);

            density = getContext().getResources().getDisplayMetrics().density;

            screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

            // Rounds 6 dp to the nearest pixel; at density 3, 18 + 0.5 truncates to 18. Half of
            // this, 9 px, is the horizontal step between samples.
            lineWidth = (int) (6 * density + 0.5f);

            // Width in pixels of the strip right of the plot border where the axis labels are
            // drawn.
            marginRight = (int) (22 * density);

            if (MainActivity.chartBuffer != -1)
                pointCount = MainActivity.chartBuffer;
            else
                pointCount = (screenWidth - marginRight) / (lineWidth / 2);

            pointCount = MainActivity.chartBuffer;

            // About 9 dp, rounded like lineWidth.
            textSize = (int) (9 * density + 0.5f);

            // Gap between graphRight and the screen edge, widened to 20 dp when two SIMs are
            // shown.
            rightInset = (int) (12 * density);

            if (MainActivity.multiSim)
                rightInset = (int) (20 * density);

            try {

                // Portrait, reverse portrait and sensor use the display width; any other value uses
                // the display height.
                if (MainActivity.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        || MainActivity.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    // Example: width 1080 at density 3 gives rightInset 36 and graphRight 1044;
                    // with marginRight 66 the plot border is at x = 978.
                    graphRight = screenWidth - rightInset;
                } else if (MainActivity.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
                    graphRight = screenWidth - rightInset;
                else
                    graphRight = screenHeight - rightInset;

            } catch (Exception e) {
            }

            // Created last, so if an earlier step throws they stay null, and onDraw's outer catch
            // then ends the frame at its first grid call.
            gridPaint = new Paint();

            textPaint = new Paint();
        } catch (Exception e) {
        }

    }


    @Override
    public void onDraw(Canvas c) {
        // Any exception escaping the inner blocks ends drawing for this frame, leaving whatever
        // was already painted.
        try {

            // Draw grid lines
            gridPaint.setColor(Color.parseColor("#484848"));

            // Integer division: lineWidth 18 gives a 9 px border stroke.
            gridPaint.setStrokeWidth(lineWidth / 2);
            // Top and bottom borders span graphWidth, which onMeasure sets to graphRight, so they
            // run under the label strip too.
            c.drawLine(0, 0, graphWidth, 0, gridPaint);

            gridPaint.setStrokeWidth(lineWidth / 2);

            // The plot's right border; points end just left of it and labels sit to its right.
            c.drawLine(graphRight - marginRight, 0, graphRight - marginRight, graphHeight, gridPaint);

            c.drawLine(0, 0, 0, graphHeight, gridPaint);

            c.drawLine(0, graphHeight, graphWidth, graphHeight, gridPaint);

            gridPaint.setStrokeWidth(1);

            // Each line is at the centre of one of six equal bands, k*h/6 - h/12, evaluated as
            // (k*h)/6 in ints. With h = 400 the lines fall at 33, 100, 167, 233, 300 and 367, each
            // running 10 px past the border as a tick.
            c.drawLine(0, 1 * graphHeight / 6 - graphHeight / 12, graphRight - marginRight + 10, 1 * graphHeight / 6 - graphHeight / 12, gridPaint);
            c.drawLine(0, 2 * graphHeight / 6 - graphHeight / 12, graphRight - marginRight + 10, 2 * graphHeight / 6 - graphHeight / 12, gridPaint);
            c.drawLine(0, 3 * graphHeight / 6 - graphHeight / 12, graphRight - marginRight + 10, 3 * graphHeight / 6 - graphHeight / 12, gridPaint);
            c.drawLine(0, 4 * graphHeight / 6 - graphHeight / 12, graphRight - marginRight + 10, 4 * graphHeight / 6 - graphHeight / 12, gridPaint);
            c.drawLine(0, 5 * graphHeight / 6 - graphHeight / 12, graphRight - marginRight + 10, 5 * graphHeight / 6 - graphHeight / 12, gridPaint);
            c.drawLine(0, 6 * graphHeight / 6 - graphHeight / 12, graphRight - marginRight + 10, 6 * graphHeight / 6 - graphHeight / 12, gridPaint);

            // Steps left from the border by 5 * lineWidth px; with an even lineWidth that is every
            // ten samples. The loop stops once x reaches 0 or less.
            for (int x = (graphRight - marginRight); x > 0; x = x - (lineWidth * 10) / 2) {

                c.drawLine(x, 0, x, graphHeight, gridPaint);
            }

            // Draw text labels
            textPaint.setColor(Color.WHITE);
            // Right alignment makes each label end exactly at graphRight, inside the margin strip.
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.RIGHT);

            try {

                // Labels run from labelTop on the top band line down to labelBottom on the bottom
                // one; the y scales below are built so these values land on those lines.
                if (graphMode.equals("LEVEL")) {

                    labelBottom = "-140";

                    labelLow = "-120";

                    labelMidLow = "-100";

                    labelMid = "-80";

                    labelMidHigh = "-60";

                    labelTop = "-40";

                } else if (graphMode.equals("QUAL")) {

                    labelBottom = "-20";

                    labelLow = "-15";

                    labelMidLow = "-10";

                    labelMid = "-5";

                    labelMidHigh = "0";

                    labelTop = "5";

                } else if (graphMode.equals("SNR")) {

                    labelBottom = "-20";

                    labelLow = "-10";

                    labelMidLow = "0";

                    labelMid = "10";

                    labelMidHigh = "20";

                    labelTop = "30";

                } else if (graphMode.equals("BITRATE")) {

                    labelBottom = "1k";

                    labelLow = "10k";

                    labelMidLow = "100k";

                    labelMid = "1M";

                    labelMidHigh = "10M";

                    labelTop = "100M";

                } else if (graphMode.equals("TECH")) {

                    labelBottom = "";

                    labelLow = "2G";

                    labelMidLow = "3G";

                    labelMid = "4G";

                    labelMidHigh = "5G";

                    labelTop = "";

                } else if (graphMode.equals("SPEED")) {

                    labelBottom = "0";

                    labelLow = "30";

                    labelMidLow = "60";

                    labelMid = "90";

                    labelMidHigh = "120";

                    labelTop = "150";

                } else if (graphMode.equals("ALTITUDE")) {

                    // Integer division truncates toward zero: an altitude of 137 gives 120, so
                    // labels read 60 to 160 in 20 m steps.
                    int altitudeCenterM = (MainActivity.currentAltitude / 40) * 40;

                    labelBottom = String.valueOf(altitudeCenterM - 60);

                    labelLow = String.valueOf(altitudeCenterM - 40);

                    labelMidLow = String.valueOf(altitudeCenterM - 20);

                    labelMid = String.valueOf(altitudeCenterM);

                    labelMidHigh = String.valueOf(altitudeCenterM + 20);

                    labelTop = String.valueOf(altitudeCenterM + 40);

                } else if (graphMode.equals("DISTANCE")) {

                    labelBottom = "0";

                    labelLow = "10";

                    labelMidLow = "100";

                    labelMid = "1000";

                    labelMidHigh = "10k";

                    labelTop = "100k";

                } else if (graphMode.equals("BEARING")) {

                    labelBottom = "0";

                    labelLow = "45";

                    labelMidLow = "90";

                    labelMid = "135";

                    labelMidHigh = "180";

                    labelTop = "";

                } else if (graphMode.equals("TA")) {

                    labelBottom = "0";

                    labelLow = "10";

                    labelMidLow = "20";

                    labelMid = "30";

                    labelMidHigh = "100";

                    labelTop = "170";

                }
            } catch (Exception e) {
            }

            // Adding textSize/3 lowers the baseline so the text looks centred on its grid line.
            c.drawText(labelTop, graphRight, 1 * graphHeight / 6 - graphHeight / 12 + textSize / 3, textPaint);

            c.drawText(labelMidHigh, graphRight, 2 * graphHeight / 6 - graphHeight / 12 + textSize / 3, textPaint);

            c.drawText(labelMid, graphRight, 3 * graphHeight / 6 - graphHeight / 12 + textSize / 3, textPaint);

            c.drawText(labelMidLow, graphRight, 4 * graphHeight / 6 - graphHeight / 12 + textSize / 3, textPaint);

            c.drawText(labelLow, graphRight, 5 * graphHeight / 6 - graphHeight / 12 + textSize / 3, textPaint);

            c.drawText(labelBottom, graphRight, 6 * graphHeight / 6 - graphHeight / 12 + textSize / 3, textPaint);


            // Draw signal graph points
            pointPaint.setColor(Color.WHITE);
            // With a FILL style and a ROUND cap, each drawPoint renders a round dot whose diameter
            // is the stroke width.
            pointPaint.setStrokeWidth(lineWidth);
            pointPaint.setDither(false);
            pointPaint.setStyle(Paint.Style.FILL);
            pointPaint.setStrokeJoin(Paint.Join.ROUND);
            pointPaint.setStrokeCap(Paint.Cap.ROUND);

            // Index 0 is drawn leftmost and the last index one step left of the border.
            for (int i = 0; i < MainActivity.chartSamples.size(); i++) {

                MeasurementRecord s = MainActivity.chartSamples.get(i);

                try {

                    pointPaint.setStrokeWidth(lineWidth);

                    pointPaint.setColor(Color.parseColor("#FF" + pointColor));

                    // A failed value hides its point by switching to the transparent color
                    if (graphMode.equals("LEVEL")) {
                        try {
                            primaryValue = s.signalLevel;

                            // 20 dB per h/6 band: -40 maps to h/12 and -140 to 11h/12, and
                            // anything above -30 lands above the top edge. The int cast truncates.
                            primaryY = (int) (-1 * ((primaryValue + 30) * graphHeight) / 120);

                            pointColor = "FF0000";
                        } catch (Exception e) {
                            pointColor = "000000";
                        }

                        try {
                            if (MainActivity.multiSim) {
                                // Read only with multiSim on, since the second series is drawn
                                // only then.
                                secondaryValue = s.sim2SignalLevel;

                                secondaryY = (int) (-1 * ((secondaryValue + 30) * graphHeight) / 120);

                                secondaryColor = "FFAA00";

                            }
                        } catch (Exception e) {
                            secondaryColor = "000000";
                        }
                    } else if (graphMode.equals("QUAL")) {
                        try {
                            // qual is parsed as an integer; a non-numeric string throws and the
                            // catch hides the point.
                            primaryValue = Integer.parseInt(s.qual);

                            // 5 units per band: 5 maps to h/12 and -20 to 11h/12.
                            primaryY = (int) (-1 * ((primaryValue - 7.5) * graphHeight) / 30);

                            pointColor = "b3e6ff";
                        } catch (Exception e) {
                            pointColor = "000000";
                        }

                        try {
                            if (MainActivity.multiSim) {
                                secondaryValue = Integer.parseInt(s.sim2Qual);

                                secondaryY = (int) (-1 * ((secondaryValue - 7.5) * graphHeight) / 30);

                                secondaryColor = "00AAFF";

                            }
                        } catch (Exception e) {
                            secondaryColor = "000000";
                        }
                    } else if (graphMode.equals("SNR")) {
                        try {
                            // The int cast drops any fraction before scaling.
                            primaryValue = (int) s.sim1Snr;
                            // 10 units per band: 30 maps to h/12 and -20 to 11h/12.
                            primaryY = (int) (-1 * ((primaryValue - 35) * graphHeight) / 60);

                            pointColor = "00AA00";
                        } catch (Exception e) {
                            pointColor = "000000";
                        }

                        try {
                            if (MainActivity.multiSim) {
                                secondaryValue = (int) s.sim2Snr;
                                secondaryY = (int) (-1 * ((secondaryValue - 35) * graphHeight) / 60);

                                secondaryColor = "99FF66";
                            }
                        } catch (Exception e) {
                            secondaryColor = "000000";
                        }
                    } else if (graphMode.equals("BITRATE")) {
                        try {
                            // One decade per band. A rate of 0 or less becomes -1, which maps to
                            // 6.5h/6, below the bottom edge.
                            primaryValue = s.downlinkKbps > 0 ? Math.log10(s.downlinkKbps) : -1;

                            pointColor = "66ccff";

                            // Example: 1000 kbps gives log 3 and y = 2.5h/6 = 5h/12, the "1M"
                            // line; 100000 kbps lands on the top "100M" line.
                            primaryY = (float) (-1 * ((primaryValue - 5.5) * graphHeight) / 6);
                        } catch (Exception e) {
                            pointColor = "000000";
                        }

                        try {
                            // Uplink is computed whatever multiSim is, because BITRATE always
                            // draws its second series.
                            secondaryValue = s.uplinkKbps > 0 ? Math.log10(s.uplinkKbps) : -1;

                            secondaryColor = "FF0000";

                            secondaryY = (float) (-1 * ((secondaryValue - 5.5) * graphHeight) / 6);
                        } catch (Exception e) {
                            secondaryColor = "000000";
                        }
                    } else if (graphMode.equals("TECH")) {
                        try {
                            // A null generation throws and the catch hides the point. Any string
                            // other than the four listed maps to 1, the unlabelled bottom line.
                            if (s.sim1Generation.equals("2G")) {
                                primaryValue = 2;
                            } else if (s.sim1Generation.equals("3G")) {
                                primaryValue = 3;
                            } else if (s.sim1Generation.equals("4G")) {
                                primaryValue = 4;
                            } else if (s.sim1Generation.equals("5G")) {
                                primaryValue = 5;
                            } else {
                                primaryValue = 1;
                            }

                            // Value 5 maps to 1.5h/6 = 3h/12, the "5G" line, and value 1 to
                            // 11h/12.
                            primaryY = (int) (-1 * ((primaryValue - 6.5) * graphHeight) / 6);

                            pointColor = "00AAFF";

                            if (MainActivity.multiSim) {
                                // Shares the try with SIM 1, so a failure here sets only
                                // pointColor and leaves secondaryColor as the previous record left
                                // it.
                                if (s.sim2Generation.equals("2G")) {
                                    secondaryValue = 2;
                                } else if (s.sim2Generation.equals("3G")) {
                                    secondaryValue = 3;
                                } else if (s.sim2Generation.equals("4G")) {
                                    secondaryValue = 4;
                                } else if (s.sim2Generation.equals("5G")) {
                                    secondaryValue = 5;
                                } else {
                                    secondaryValue = 1;
                                }

                                secondaryY = (int) (-1 * ((secondaryValue - 6.5) * graphHeight) / 6);

                                secondaryColor = "ccff66";

                            }
                        } catch (Exception e) {
                            pointColor = "000000";
                        }
                    } else if (graphMode.equals("SPEED")) {
                        try {
                            primaryValue = s.speed;

                            // 30 km per band: 150 maps to h/12 and 0 to 11h/12.
                            primaryY = (int) (-1 * ((primaryValue - 165) * graphHeight) / 180);

                            pointColor = "FFFFFF";
                        } catch (Exception e) {
                            pointColor = "000000";
                        }

                    } else if (graphMode.equals("ALTITUDE")) {
                        try {
                            primaryValue = s.altitude;

                            // Uses the same truncated centre as the labels, plus 50 m, so centre +
                            // 40 maps to h/12 and centre - 60 to 11h/12.
                            int baseAltitudeM = (MainActivity.currentAltitude / 40) * 40 + 50;

                            primaryY = (int) (-1 * ((primaryValue - baseAltitudeM) * graphHeight) / 120);

                            pointColor = "FFFF00";
                        } catch (Exception e) {
                            pointColor = "000000";
                        }

                    } else if (graphMode.equals("DISTANCE")) {
                        try {
                            // One decade per band. A distance of 0 or less becomes 0 and is drawn
                            // on the "0" line, the same place as a distance of 1.
                            primaryValue = s.sim1Distance > 0 ? Math.log10(s.sim1Distance) : 0;

                            pointColor = "00AAFF";

                            primaryY = (int) (-1 * ((primaryValue - 5.5) * graphHeight) / 6);
                        } catch (Exception e) {
                            pointColor = "000000";
                        }

                        try {
                            if (MainActivity.multiSim) {
                                secondaryValue = s.sim2Distance > 0 ? Math.log10(s.sim2Distance) : 0;

                                secondaryColor = "ccff66";

                                secondaryY = (int) (-1 * ((secondaryValue - 5.5) * graphHeight) / 6);
                            }
                        } catch (Exception e) {
                            secondaryColor = "000000";
                        }
                    } else if (graphMode.equals("BEARING")) {
                        try {
                            primaryValue = s.sim1Bearing;

                            // 45 degrees per band, so 0 falls close to the bottom line and 180
                            // close to the "180" line. Bearings above 248 map to negative y, off
                            // the top.
                            primaryY = (int) (-1 * ((primaryValue - 248) * graphHeight) / 270);

                            pointColor = "00AAFF";
                        } catch (Exception e) {
                            pointColor = "000000";
                        }

                        try {
                            if (MainActivity.multiSim) {
                                secondaryValue = s.sim2Bearing;

                                secondaryY = (int) (-1 * ((secondaryValue - 248) * graphHeight) / 270);

                                secondaryColor = "ccff66";

                            }
                        } catch (Exception e) {
                            secondaryColor = "000000";
                        }
                    } else if (graphMode.equals("TA")) {
                        try {
                            // The point starts transparent, so an empty sim1TimingAdvance leaves it
                            // hidden.
                            pointColor = "000000";

                            if (!s.sim1TimingAdvance.equals("")) {
                                // A non-numeric string throws here, and the catch keeps the point
                                // transparent.
                                primaryValue = Integer.parseInt(s.sim1TimingAdvance);

                                // 205 maps to y = 0, so the clamp keeps points inside the top
                                // edge. Up to 30, 10 lands on the "10" line (45h/60) and 30 on the
                                // "30" line (25h/60). Above 30, 100 lands at h/4 and 170 at h/12.
                                // At 30 both formulas give the same y, so the two scales join, and
                                // 0 lands on the "0" line (55h/60). A value below 0 sets no y and
                                // keeps the previous record's primaryY.
                                if (primaryValue > 205)
                                    primaryValue = 205;

                                // Values up to 30 get a finer scale than the rest
                                if (primaryValue >= 0 && primaryValue <= 30)
                                    primaryY = (int) (-1 * ((primaryValue - 55) * graphHeight) / 60);
                                else if (primaryValue > 30)
                                    primaryY = (int) (-1 * ((primaryValue - 205) * graphHeight) / 420);

                                pointColor = "00AAFF";

                            }
                        } catch (Exception e) {
                            pointColor = "000000";
                        }

                        try {
                            if (MainActivity.multiSim) {

                                if (!s.sim2TimingAdvance.equals("")) {
                                    // Uses the same clamp and two scales as SIM 1. An empty string
                                    // sets secondaryColor to "000000", which the second draw
                                    // paints opaque black and so blends with the background.
                                    secondaryValue = Integer.parseInt(s.sim2TimingAdvance);

                                    if (secondaryValue > 205)
                                        secondaryValue = 205;

                                    if (secondaryValue >= 0 && secondaryValue <= 30)
                                        secondaryY = (int) (-1 * ((secondaryValue - 55) * graphHeight) / 60);
                                    else if (secondaryValue > 30)
                                        secondaryY = (int) (-1 * ((secondaryValue - 205) * graphHeight) / 420);

                                    secondaryColor = "ccff66";

                                } else
                                    secondaryColor = "000000";
                            }
                        } catch (Exception e) {
                            secondaryColor = "000000";
                        }
                    }

                    // "000000" becomes a fully transparent colour, so a failed primary value is
                    // drawn but not seen; every other colour is made opaque.
                    if (!pointColor.equals("000000"))
                        pointPaint.setColor(Color.parseColor("#FF" + pointColor));
                    else
                        pointPaint.setColor(Color.parseColor("#00" + pointColor));

                    // The primary dot is drawn wider than the secondary one (0.8 against 0.6 of
                    // lineWidth), so a secondary dot drawn on top of it leaves a ring visible.
                    pointPaint.setStrokeWidth((float) (lineWidth * 0.8));

                    // In TECH mode a record without a SIM 1 cell is always drawn red, even when its
                    // value failed to map.
                    if (graphMode.equals("TECH") && s.sim1NoCell)
                        pointPaint.setColor(Color.RED);

                    // x = border - N * step + i * step. Example: border 978, step 9, N = 50 puts i
                    // = 0 at 528 and i = 49 at 969. When N * step exceeds the border, the oldest
                    // points fall left of x = 0.
                    c.drawPoint((graphRight - marginRight) - (lineWidth / 2 * MainActivity.chartSamples.size()) + (i * (lineWidth / 2)), primaryY, pointPaint);

                    // BITRATE draws its second series even when multiSim is off.
                    if (graphMode.equals("BITRATE")) {
                        // Always opaque, so a "000000" secondary draws in black and is hidden only
                        // by the black background.
                        pointPaint.setColor(Color.parseColor("#FF" + secondaryColor));

                        pointPaint.setStrokeWidth((float) (lineWidth * 0.6));

                        c.drawPoint((graphRight - marginRight) - (lineWidth / 2 * MainActivity.chartSamples.size()) + (i * (lineWidth / 2)), secondaryY, pointPaint);

                    } else if (MainActivity.multiSim) {
                        // SPEED and ALTITUDE are left out because they compute no second value.
                        if (graphMode.equals("LEVEL") || graphMode.equals("QUAL") || graphMode.equals("SNR") || graphMode.equals("TECH") || graphMode.equals("DISTANCE") || graphMode.equals("BEARING") || graphMode.equals("TA")) {
                            pointPaint.setColor(Color.parseColor("#FF" + secondaryColor));

                            pointPaint.setStrokeWidth((float) (lineWidth * 0.6));

                            c.drawPoint((graphRight - marginRight) - (lineWidth / 2 * MainActivity.chartSamples.size()) + (i * (lineWidth / 2)), secondaryY, pointPaint);
                        }
                    }
                } catch (Exception e) {
                }

                pointPaint.setStrokeWidth(lineWidth / 3 * 2);

            }

        } catch (Exception e) {
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {

            // The width spec is ignored; the view is always graphRight wide, whatever the parent
            // offers.
            graphWidth = graphRight;

            // The height taken from the spec becomes graphHeight, which scales every band line,
            // label position and point y.
            graphHeight = MeasureSpec.getSize(heightMeasureSpec);

            setMeasuredDimension(graphWidth, graphHeight);
        } catch (Exception exception) {
        }

    }
}
