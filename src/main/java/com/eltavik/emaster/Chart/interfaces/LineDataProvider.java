/*
 * Extends the per-axis provider with access to the line data and a settable FillFormatter that
 * decides where line fills end.
 */
package com.eltavik.emaster.Chart.interfaces;

import com.eltavik.emaster.Chart.data.LineData;
import com.eltavik.emaster.Chart.utils.FillFormatter;

public interface LineDataProvider extends BarLineScatterCandleDataProvider {

	LineData getLineData();

	FillFormatter getFillFormatter();

	void setFillFormatter(FillFormatter formatter);
}
