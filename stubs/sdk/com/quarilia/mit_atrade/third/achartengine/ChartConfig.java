// Stand-in for the vendored AChartEngine chart settings (third.achartengine.ChartConfig) used by
// the K-line screen; only the member the app uses.
package com.quarilia.mit_atrade.third.achartengine;

public class ChartConfig {
    /** Bars shown on one screen of a K-line chart. */
    public static int visibleCount = 50;
}
