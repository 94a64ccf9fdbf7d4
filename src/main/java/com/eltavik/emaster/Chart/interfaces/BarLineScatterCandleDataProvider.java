/*
 * Gives renderers a per-axis Transformer and a maximum visible count, extending the base chart
 * interface.
 */
package com.eltavik.emaster.Chart.interfaces;

import com.eltavik.emaster.Chart.components.YAxis;
import com.eltavik.emaster.Chart.utils.Transformer;

public interface BarLineScatterCandleDataProvider extends ChartInterface {

	Transformer getTransformer(YAxis.AxisDependency axis);

	int getMaxVisibleCount();
}
