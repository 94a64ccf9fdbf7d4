package com.eltavik.emaster.Chart.render;

/**
 * Abstract baseclass of all Renderers.
 *
 *
 */
public abstract class Renderer {

    /**
     * the component that handles the drawing area of the chart and it's offsets
     */
    protected ViewPortHandler mViewPortHandler;

    /**
     * Subclasses draw inside the area and offsets held by this handler.
     */
    public Renderer(ViewPortHandler viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }
}
