// Stand-in for the vendored AChartEngine chart view (third.achartengine.MyGraphicalView) of the
// K-line screen: keeps the data it is given and draws it plainly with Canvas (candles + MA lines
// or price/average line, volume bars) over a start/end window that a touch pans.
package com.quarilia.mit_atrade.third.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyGraphicalView extends View {

    /** The visible bar window [start, end) of a K-line chart. */
    public static class Scroller {
        private double start;
        private double end;

        public double getStart() {
            return start;
        }

        public void setStart(double start) {
            this.start = start;
        }

        public double getEnd() {
            return end;
        }

        public void setEnd(double end) {
            this.end = end;
        }
    }

    private static final String[] MA_KEYS = {"AVG5", "AVG10", "AVG20", "AVG30"};
    private static final int[] MA_COLORS = {Color.WHITE, Color.YELLOW, Color.MAGENTA, Color.GREEN};
    private static final int RISE = Color.rgb(0xE0, 0x30, 0x30);
    private static final int FALL = Color.rgb(0x20, 0xB0, 0x40);

    public final Scroller scroller = new Scroller();
    /** Rows last given to setKLineData / setTimeData. */
    public List dataList = new ArrayList();
    /** "0" price + average line, "1" time volume, "2" candles + MA, "3" K-line volume. */
    private String kind = "2";
    private List timeRanges = new ArrayList();
    private int visibleCount = ChartConfig.visibleCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;

    public MyGraphicalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKLineData(List rows, String kind, int visibleCount, boolean autoScroll, int pageIndex, String ktype) {
        this.dataList = new ArrayList(rows);
        this.kind = kind;
        this.visibleCount = visibleCount;
        this.timeRanges = new ArrayList();
        scroller.setEnd(dataList.size());
        scroller.setStart(Math.max(0, dataList.size() - visibleCount));
        postInvalidate();
    }

    public void setTimeData(List rows, ArrayList ranges, String kind) {
        this.dataList = new ArrayList(rows);
        this.kind = kind;
        this.timeRanges = new ArrayList(ranges);
        scroller.setStart(0);
        scroller.setEnd(dataList.size());
        postInvalidate();
    }

    public void redraw() {
        postInvalidate();
    }

    public void postRefresh(Runnable runnable) {
        post(runnable);
    }

    private boolean isKLine() {
        return "2".equals(kind) || "3".equals(kind);
    }

    /** A horizontal drag moves the window over the bars: to the right shows older ones. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isKLine() || dataList.isEmpty() || getWidth() == 0) {
            return true;
        }
        float barWidth = getWidth() / (float) visibleCount;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int bars = (int) ((event.getX() - lastX) / barWidth);
            if (bars != 0) {
                double width = scroller.getEnd() - scroller.getStart();
                double start = Math.max(0, Math.min(scroller.getStart() - bars, dataList.size() - width));
                scroller.setStart(start);
                scroller.setEnd(start + width);
                lastX += bars * barWidth;
                invalidate();
            }
        }
        return true;
    }

    private static double value(Object row, String key) {
        Object v = ((Map) row).get(key);
        try {
            return v == null ? Double.NaN : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    /** Minute slot of a time-sharing row within the trading sessions, or its index when not found. */
    private int timeSlot(int index) {
        Object time = ((Map) dataList.get(index)).get("HQTIME");
        if (time != null && time.toString().length() >= 5) {
            int t = minutes(time.toString());
            int offset = 0;
            for (Object range : timeRanges) {
                int begin = minutes((String) ((Map) range).get("BEGINTIME"));
                int end = minutes((String) ((Map) range).get("ENDTIME"));
                if (end <= begin) {
                    end += 1440;
                }
                int tt = (t < begin && t + 1440 <= end) ? t + 1440 : t;
                if (tt >= begin && tt <= end) {
                    return offset + tt - begin;
                }
                offset += end - begin;
            }
        }
        return index;
    }

    private int slotCount() {
        int total = 0;
        for (Object range : timeRanges) {
            int begin = minutes((String) ((Map) range).get("BEGINTIME"));
            int end = minutes((String) ((Map) range).get("ENDTIME"));
            total += end > begin ? end - begin : end + 1440 - begin;
        }
        return Math.max(total, dataList.size());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        canvas.drawColor(Color.rgb(0x10, 0x10, 0x18));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, w - 1, h - 1, paint);
        if (dataList.isEmpty() || w == 0 || h == 0) {
            return;
        }
        boolean kline = isKLine();
        int from = kline ? (int) Math.max(0, scroller.getStart()) : 0;
        int to = kline ? (int) Math.min(dataList.size(), scroller.getEnd()) : dataList.size();
        float slot = w / (kline ? visibleCount : slotCount());
        String[] keys = "2".equals(kind) ? new String[]{"HIGHPRICE", "LOWPRICE", "AVG5", "AVG10", "AVG20", "AVG30"}
                : "0".equals(kind) ? new String[]{"NEWPRICE", "AVGPRICE"}
                : "3".equals(kind) ? new String[]{"CONTNUM"} : new String[]{"NOWNUM"};
        boolean volume = "1".equals(kind) || "3".equals(kind);
        double min = volume ? 0 : Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = from; i < to; i++) {
            for (String key : keys) {
                double v = value(dataList.get(i), key);
                if (!Double.isNaN(v)) {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }
        }
        if (max < min) {
            return;
        }
        double span = max > min ? max - min : 1;
        float pad = volume ? 0 : h * 0.05f;
        for (int i = from; i < to; i++) {
            Object row = dataList.get(i);
            float x = (kline ? i - from : timeSlot(i)) * slot;
            if (volume) {
                double v = value(row, keys[0]);
                if (Double.isNaN(v)) {
                    continue;
                }
                boolean up = "3".equals(kind) ? !(value(row, "CLOSEPRICE") < value(row, "OPENPRICE")) : true;
                paint.setColor(up ? RISE : FALL);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x + slot * 0.1f, (float) (h - v / span * h), x + Math.max(1, slot * 0.9f), h, paint);
            } else if (kline) {
                double open = value(row, "OPENPRICE");
                double close = value(row, "CLOSEPRICE");
                double high = value(row, "HIGHPRICE");
                double low = value(row, "LOWPRICE");
                paint.setColor(close < open ? FALL : RISE);
                paint.setStyle(Paint.Style.FILL);
                float cx = x + slot / 2;
                canvas.drawLine(cx, y(high, min, span, h, pad), cx, y(low, min, span, h, pad), paint);
                float top = y(Math.max(open, close), min, span, h, pad);
                float bottom = y(Math.min(open, close), min, span, h, pad);
                canvas.drawRect(x + slot * 0.15f, top, x + slot * 0.85f, Math.max(bottom, top + 1), paint);
            }
        }
        if (!volume) {
            String[] lines = kline ? MA_KEYS : new String[]{"NEWPRICE", "AVGPRICE"};
            int[] colors = kline ? MA_COLORS : new int[]{Color.WHITE, Color.YELLOW};
            paint.setStyle(Paint.Style.STROKE);
            for (int k = 0; k < lines.length; k++) {
                paint.setColor(colors[k]);
                float px = Float.NaN;
                float py = Float.NaN;
                for (int i = from; i < to; i++) {
                    double v = value(dataList.get(i), lines[k]);
                    if (Double.isNaN(v)) {
                        continue;
                    }
                    float x = (kline ? i - from : timeSlot(i)) * slot + slot / 2;
                    float y = y(v, min, span, h, pad);
                    if (!Float.isNaN(px)) {
                        canvas.drawLine(px, py, x, y, paint);
                    }
                    px = x;
                    py = y;
                }
            }
        }
    }

    private static float y(double v, double min, double span, float h, float pad) {
        return (float) (h - pad - (v - min) / span * (h - 2 * pad));
    }
}
