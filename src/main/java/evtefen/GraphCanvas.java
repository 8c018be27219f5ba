package evtefen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Accumulator;
import unnamed.Controller;
import unnamed.DisplayOptions;
import unnamed.FunctionTable;
import unnamed.RpnProgram;

/**
Allows graphing objects
*/
public final class GraphCanvas extends Controller {
	/**
	Function data structures
	*/
	private Vector functions = new Vector(), evaluators = new Vector();
	
	private double xMin, xMax, yMin, yMax;

	private boolean traceVisible = false;
	
	private int width, height;
	
	private int samples = 150;
	
	private Vector sampleData = new Vector();
	
	private boolean tracing = false;
	
	private int traceIndex;
	
	private RpnProgram traceFunction;
	
	private int crossSize = 7;
	
	private int traceX;
	
	private double traceY;
	
	private DisplayOptions cursorLabelOptions, axisLabelOptions;
	
	private Accumulator accumulator = new Accumulator();
	
	private boolean needsResample = false;
	
	private int defaultStep = 7, step = 1;
	
	private int[] colors = { 0xFF0000, 0x0000FF, 0x00FF00, 0x000000 };

	private double xStep = 1, yStep = 1;
	
	private boolean showLabels = true;
	
	private int xLabelWidth, yLabelWidth; 

	private int backgroundColor = 0x000000, axisColor = 0xFFFFFF, gridColor = 0x888888;
	
	public GraphCanvas(){
		super();
		this.cursorLabelOptions = new DisplayOptions();
		this.cursorLabelOptions.maxLength = 5;
		this.cursorLabelOptions.significantDigits = 3;
		this.axisLabelOptions = new DisplayOptions();
		this.axisLabelOptions.maxLength = 4;
		this.axisLabelOptions.significantDigits = 2;
		this.samples = this.getWidth() / 2;
		this.needsResample = true;
		this.width = this.getWidth();
		this.height = this.getContentHeight();
		Font f = Font.getFont(Font.FACE_SYSTEM,	Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.xLabelWidth = f.stringWidth("100");		
		this.yLabelWidth = f.getHeight();
		this.setRange(-3, 3, ((double)-3 / this.width) * this.height, ((double)3 / this.width) * this.height);
		this.colors[3] = this.axisColor;
	}
	
	/**
	Set a background theme
	@param	theme	0 for the dark theme, any other value for the light theme
	*/
	public final void setTheme(int theme){
		if (theme == 0){
			this.backgroundColor = 0x000000;
			this.axisColor = 0xFFFFFF;
			this.gridColor = 0x888888;
			this.colors[3] = this.axisColor;
		}
		else{
			this.backgroundColor = 0xFFFFFF;
			this.axisColor = 0x000000;
			this.gridColor = 0x999999;
			this.colors[3] = this.axisColor;
		}
	}
	
	public final int getTheme(){
		return (this.backgroundColor == 0) ? 0 : 1;
	}
	
	/**
	query the size of the cross-shaped marker
	*/
	public final int getCrossSize(){ return this.crossSize; }
	
	/**
	set the size of the cross-shaped marker
	*/
	public final void setCrossSize(int crossSize){ this.crossSize = crossSize; }

	public final boolean isShowLabels(){ return this.showLabels; }
	
	public final void setShowLabels(boolean showLabels){ this.showLabels = showLabels; }
	
	public final double getXStep(){ return this.xStep; }
	
	/**
	Set the horizontal gridline spacing
	@param	xStep	Distance between gridlines
	*/
	public final void setXStep(double xStep){ 
		if (xStep * this.width / (this.xMax - this.xMin) < this.xLabelWidth)
			this.xStep = (this.xMax - this.xMin) * this.xLabelWidth / this.width;
		else
			this.xStep = xStep;
	}
	
	public final double getYStep(){ return this.yStep; }

	/**
	Set the vertical gridline spacing
	@param	yStep	Distance between gridlines
	*/
	public final void setYStep(double yStep){ 
		if (yStep * this.height / (this.yMax - this.yMin) < this.yLabelWidth)
			this.yStep = (this.yMax - this.yMin) * this.yLabelWidth / this.height;
		else
			this.yStep = yStep;
	}

	/**
	Set the distance the trace cursor moves on a repeated key
	@param	step	the number of pixels by which to move the cursor when tracing
	*/
	public final void setDefaultStep(int step){ this.defaultStep = step; }
	
	/**
	Get the distance the trace cursor moves on a repeated key
	@return the number of pixels by which to move the cursor when tracing
	*/
	public final int getDefaultStep(){ return this.defaultStep; }
	
	/**
	Determine the x-coordinate of the left edge of the graph coordinate system
	@return	the x-coordinate
	*/
	public final double getXMin(){ return this.xMin; }
	
	/**
	Determine the x-coordinate of the right edge of the graph coordinate system
	@return	the x-coordinate
	*/	
	public final double getXMax(){ return this.xMax; }
	
	/**
	Determine the y-coordinate of the bottom edge of the graph coordinate system
	@return	the y-coordinate
	*/
	public final double getYMin(){ return this.yMin; }
	
	/**
	Determine the y-coordinate of the top edge of the graph coordinate system
	@return	the y-coordinate
	*/	
	public final double getYMax(){ return this.yMax; }
	
	/**
	Gets the number of points to sample  for each function
	@return the number of samples
	*/
	public final int getSamples(){ return this.samples; }
	
	/**
	Set the number of points to sample for each function
	@param samples the number of samples
	*/
	public final void setSamples(int samples){
		this.samples = samples;
		int s = this.sampleData.size();
		this.sampleData.removeAllElements();
		for (int i = 0; i < s; i++)
			this.sampleData.addElement(new double[this.samples]);
		this.needsResample = true;
	}

	/**
	Remove all function definitios from the graph
	*/
	public final void clearFunctions(){ 
		this.functions.removeAllElements(); 
		this.sampleData.removeAllElements();
		this.evaluators.removeAllElements();
		this.tracing = false;
	}
	
	/**
	Add a function to the Graph
	@param	func	the definition of the function to add
	*/
	public final void addFunction(String func){
		this.functions.addElement(func);
		this.sampleData.addElement(new double[this.samples]);
		this.evaluators.addElement(FunctionTable.parse(func));
		this.needsResample = true;
	}
	
	/**
	Set the graph's range
	@param	xMin	the x-coordinate of the left edge of the graph coordinate system
	@param	xMax	the x-coordinate of the right edge of the graph coordinate system
	@param	yMin	the y-coordinate of the bottom edge of the graph coordinate system
	@param	yMax	the y-coordinate of the top edge of the graph coordinate system
	*/
	public final void setRange(double xMin, double xMax, double yMin, double yMax){
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
		this.setXStep(this.xStep);
		this.setYStep(this.yStep);		
		this.needsResample = true;
	}

	/**
	Recompute function values and redraw
	*/
	public final void recompute() {
		this.needsResample = true;
		this.refresh();
	}
	
	// rounds a value to the given number of binary digits through an Accumulator
	private static double roundToBits(final double value, final int bits){
		Accumulator a = new Accumulator();
		a.setValue(value);
		a.setDigits(bits);
		return a.getValue();
	}
	
	/**
	draw the graph and the traces
	*/
	public final void paint(Graphics g) {
		int px, py, tx, ty;
		double x, y, prev, threshold, dx, sx;
		double xRatio, yRatio;
		String cursorXLabel, cursorYLabel;
		Font f;
		
		// set the ratio of range to display size
		xRatio = (this.xMax - this.xMin) / this.width;
		yRatio = (this.yMax - this.yMin) / this.height;
		
		g.setColor(this.backgroundColor);
		g.fillRect(0, 0, this.width, this.height);
		g.setColor(this.axisColor);
		if (this.needsResample){
			this.needsResample = false;
			this.recalcSamples(0);
		}
		if ((this.xMin <= 0) && (this.xMax >= 0)){
			// draw the y axis
			g.setFont(Font.getFont(Font.FACE_SYSTEM,	Font.STYLE_PLAIN, Font.SIZE_SMALL));
			f = g.getFont();
			px = (int)((0 - this.xMin) / xRatio);
			g.setColor(this.axisColor);
			g.drawLine(px, 0, px, this.height);
			// draw grid marks
			g.setColor(this.gridColor);
			for (y = Math.ceil(this.yMin / this.yStep) * this.yStep; y <= this.yMax; y += this.yStep){
				// skip the mark at 0 to avoid double-drawing the horizontal axis
				if (roundToBits(y, 40) == 0)
					continue;
				g.drawLine(px - 3, this.toPixelY(y), px + 3, this.toPixelY(y));
				if (this.showLabels){
					// draw the label for this grid mark
					this.accumulator.setValue(y);
					this.accumulator.setDigits(20);
					if (this.accumulator.isExponential())
						this.axisLabelOptions.maxLength++;
					g.drawString(this.accumulator.format(this.axisLabelOptions), 
						px - 5, this.toPixelY(y) - f.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
					if (this.accumulator.isExponential())
						this.axisLabelOptions.maxLength--;
				}
			}			
		}
		
		if ((this.yMin <= 0) && (this.yMax >= 0)){
			// draw the x axis
			py = (int)(this.height + (this.yMin / yRatio));
			g.setColor(this.axisColor);
			g.drawLine(0, py, this.width, py);
			// draw grid marks
			g.setColor(this.gridColor);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,	Font.STYLE_PLAIN, Font.SIZE_SMALL));
			for (x = Math.ceil(this.xMin / this.xStep) * this.xStep; x <= this.xMax; x += this.xStep){
				// skip the mark at 0 to avoid double-drawing the vertical axis
				if (roundToBits(x, 40) == 0)
					continue;
				g.drawLine(this.toPixelX(x), py - 3, this.toPixelX(x), py + 3);
				if (this.showLabels){
					// draw the label for this grid mark
					this.accumulator.setValue(x);
					this.accumulator.setDigits(20);
					if (this.accumulator.isExponential())
						this.axisLabelOptions.maxLength++;
					g.drawString(this.accumulator.format(this.axisLabelOptions), 
						this.toPixelX(x), py + 5, Graphics.TOP | Graphics.HCENTER);
					if (this.accumulator.isExponential())
						this.axisLabelOptions.maxLength--;
				}
			}			
		}
			
		// plot functions
		for (int i = 0; i < this.functions.size(); i++){
	   	 if (i >= this.colors.length) 
				g.setColor(this.colors[this.colors.length - 1]);
			else
				g.setColor(this.colors[i]);
			double[] values = (double[])this.sampleData.elementAt(i);
			prev = values[0];
			// horizontal distance between two samples, in pixels
			dx = (this.width - 1.0) / (this.samples - 1);
			sx = dx + 0.5;
			threshold = (this.yMax - this.yMin) / 2;
			for (int j = 1; j < values.length; j++){
				y = values[j];
				// make sure we really have numbers,
				// also make sure we are drawing a smooth line, not 
				// connecting points across a vertical asymptote		
				if (!Double.isNaN(prev) && !Double.isNaN(y) && (Math.abs(prev - y) < threshold))
					g.drawLine((int)Math.floor(sx - dx), this.toPixelY(prev), (int)Math.floor(sx), this.toPixelY(y));
				prev = y;
				sx += dx;
			}
		}

		// draw the trace
	   if (this.tracing){
			// draw a cross at the selected point
			tx = this.traceX;
			ty = this.toPixelY(this.traceY);
			x = (tx * (this.xMax - this.xMin) / this.width) + this.xMin;
			y = this.traceY;
			// draw the x cursor
			g.setColor(this.axisColor);
			g.drawLine(tx - this.crossSize, ty, tx + this.crossSize, ty);
			// draw the y cursor
			g.drawLine(tx, ty - this.crossSize, tx, ty + this.crossSize);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,	Font.STYLE_PLAIN, Font.SIZE_SMALL));
			this.accumulator.setValue(x);
			cursorXLabel = this.accumulator.format(this.cursorLabelOptions);
			this.accumulator.setValue(y);
			cursorYLabel = this.accumulator.format(this.cursorLabelOptions);
			g.drawString("x=" + cursorXLabel + " y=" + cursorYLabel, 1, this.height - 1, Graphics.BOTTOM | Graphics.LEFT);
		}
	}
	
	/**
	Determine the graph function's y value at the current x position
	@param traceFunction	the function to query
	@param traceX			the pixel x offset where the function is being queried
	@return the y value for the function which corresponds to
	the current x axis position
	*/
	private double evaluateAtPixel(final int traceX, final RpnProgram traceFunction){
		return traceFunction.evaluate(
			(traceX * (this.xMax - this.xMin) / this.width) + this.xMin);
	}

	private int toPixelY(final double yPos){
		return (int)Math.floor(
			this.height - (((yPos - this.yMin) / (this.yMax - this.yMin)) * this.height)
			);		
	}
	
	private int toPixelX(final double xPos){
		return (int)Math.floor(((xPos - this.xMin) / 
		(this.xMax - this.xMin)) * this.width);
	}
	
	/**
	handle the keys for panning, zooming and tracing
	*/
	protected final void onKey(int keyCode){
		double increment, best, x1, y, y1, threshold;
		int i, oldBestFunction;
		
		if ((keyCode == -21) || (keyCode == -23)){
			// leave the graph screen
			StateController.setState(2);
		}
		else
		if (!this.tracing){
	
			// check for other control keys
			if (keyCode == Canvas.KEY_STAR){
				// zoom in
				x1 = (this.xMax + this.xMin) / 2;
				y1 = (this.yMax + this.yMin) / 2;
				this.zoomAround(x1, y1, 1.5);
			}
			else
			if (keyCode == Canvas.KEY_POUND){
				// zoom out
				x1 = (this.xMax + this.xMin) / 2;
				y1  = (this.yMax + this.yMin) / 2;
				this.zoomAround(x1, y1, ((double)2) / 3);
			}
			
			// pan
			if ((keyCode == -2) || (keyCode == Canvas.KEY_NUM4)){
				increment = (this.xMax - this.xMin) / 3;
				this.xMin -= increment;
				this.xMax -= increment;
				this.recalcSamples(2);
			}
			else
			if ((keyCode == -5) || (keyCode == Canvas.KEY_NUM6)){
				increment = (this.xMax - this.xMin) / 3;
				this.xMin += increment;
				this.xMax += increment;
				this.recalcSamples(1);
			}
			else
			if ((keyCode == -6) || (keyCode == Canvas.KEY_NUM8)){
				increment = (this.yMax - this.yMin) / 3;
				this.yMin -= increment;
				this.yMax -= increment;
			}
			else
			if ((keyCode == -1) || (keyCode == Canvas.KEY_NUM2)){
				increment = (this.yMax - this.yMin) / 3;
				this.yMin += increment;
				this.yMax += increment;
			}
			else
			if ((keyCode == -8) || (keyCode == Canvas.KEY_NUM5)){
				// begin tracing mode
				for (i = 0; i < this.evaluators.size(); i++){
					this.traceX = this.width / 2;
					this.traceY = this.evaluateAtPixel(this.traceX, (RpnProgram)this.evaluators.elementAt(i));
					if (!Double.isNaN(this.traceY)){
						this.traceIndex = i;
						this.tracing = true;
						traceFunction = (RpnProgram)this.evaluators.elementAt(this.traceIndex);
						if ((this.traceY <= this.yMin) || (this.traceY >= this.yMax)){
							threshold = this.yMax - this.yMin;
							this.yMax = this.traceY + (threshold / 2);
							this.yMin = this.traceY - (threshold / 2);
						}
						break;
					}
				}
			}
		}
		else
		{
			// handle the keys while tracing
			if (keyCode == Canvas.KEY_STAR){
				// zoom in
				x1 = (this.traceX * (this.xMax - this.xMin) / this.width) + this.xMin;
				y = traceFunction.evaluate(x1);
				this.zoomAround(x1, y, 1.5);
			}
			else
			if (keyCode == Canvas.KEY_POUND){
				// zoom out
				x1 = (this.traceX * (this.xMax - this.xMin) / this.width) + this.xMin;
				y = traceFunction.evaluate(x1);
				this.zoomAround(x1, y, ((double)2) / 3);
			}
			else
			if ((keyCode == -2) || (keyCode == Canvas.KEY_NUM4)){
				// trace left
				this.traceX -= this.step;
				this.step = 1;
				if (this.traceX - this.crossSize < 0){
					this.traceX += this.width / 3;
					increment = (this.xMax - this.xMin) / 3;
					this.xMin -= increment;
					this.xMax -= increment;
					this.recalcSamples(2);
				}
				this.traceY = this.evaluateAtPixel(this.traceX, traceFunction);
				if ((this.toPixelY(this.traceY) - this.crossSize) < 0){
					increment = (this.yMax - this.yMin) / 3;
					this.yMin += increment;
					this.yMax += increment;
					this.traceY = this.evaluateAtPixel(this.traceX, traceFunction);
				}
				else 
				if ((this.toPixelY(this.traceY) + this.crossSize) > this.height){
					increment = (this.yMax - this.yMin) / 3;
					this.yMin -= increment;
					this.yMax -= increment;
					this.traceY = this.evaluateAtPixel(this.traceX, traceFunction);
				}
			}
			else
			if ((keyCode == -5) || (keyCode == Canvas.KEY_NUM6)){
				// trace right
				this.traceX += this.step;
				this.step = 1;
				if (this.traceX + this.crossSize > this.width){
					this.traceX -= this.width / 3;
					increment = (this.xMax - this.xMin) / 3;
					this.xMin += increment;
					this.xMax += increment;
					this.recalcSamples(1);
				}
				this.traceY = this.evaluateAtPixel(this.traceX, traceFunction);
				if ((this.toPixelY(this.traceY) - this.crossSize) < 0){
					increment = (this.yMax - this.yMin) / 3;
					this.yMin += increment;					
					this.yMax += increment;
					this.traceY = this.evaluateAtPixel(this.traceX, traceFunction);
				}
				else 
				if ((this.toPixelY(this.traceY) + this.crossSize) > this.height){
					increment = (this.yMax - this.yMin) / 3;
					this.yMin -= increment;
					this.yMax -= increment;
					this.traceY = this.evaluateAtPixel(this.traceX, traceFunction);
				}
			}
			else
			if ((keyCode == -8) || (keyCode == Canvas.KEY_NUM5)){
				// leave tracing mode
				this.tracing = false;
			}
			else
			if ((keyCode == -1) || (keyCode == Canvas.KEY_NUM2)){
				// |^
				best = 10000000000.0;	// == 1e10
				oldBestFunction = this.traceIndex;
				for (i = 0; i < this.evaluators.size(); i++){
					if ((!Double.isNaN(y = this.evaluateAtPixel(this.traceX, 
					(RpnProgram)this.evaluators.elementAt(i)))) && 
					(y >= this.traceY) && (y < best) && (i != oldBestFunction)){
						best = y;
						this.traceIndex = i;
					}
				}
				traceFunction = (RpnProgram)this.evaluators.elementAt(this.traceIndex);
				this.traceY = this.evaluateAtPixel(this.traceX, traceFunction);
				if ((this.traceY <= this.yMin) || (this.traceY >= this.yMax)){
					threshold = this.yMax - this.yMin;
					this.yMax = this.traceY + (threshold / 2);
					this.yMin = this.traceY - (threshold / 2);
				}
			}
			else
			if ((keyCode == -6) || (keyCode == Canvas.KEY_NUM8)){
				// |_
				best = -10000000000.0;	// == -1e10
				oldBestFunction = this.traceIndex;
				for (i = 0; i < this.evaluators.size(); i++){
					if ((!Double.isNaN(y = this.evaluateAtPixel(this.traceX, 
					(RpnProgram)this.evaluators.elementAt(i)))) && 
					(y <= this.traceY) && (y > best) && (i != oldBestFunction)){
						best = y;
						this.traceIndex = i;
					}
				}
				traceFunction = (RpnProgram)this.evaluators.elementAt(this.traceIndex);
				this.traceY = this.evaluateAtPixel(this.traceX, traceFunction);
				if ((this.traceY <= this.yMin) || (this.traceY >= this.yMax)){
					threshold = this.yMax - this.yMin;
					this.yMax = this.traceY + (threshold / 2);
					this.yMin = this.traceY - (threshold / 2);
				}
			}
		}
		this.refresh();
	}
	
	private void zoomAround(final double x, final double y, final double factor) {
		this.setRange(
			x - ((x - this.xMin) * factor),
			x + ((this.xMax - x) * factor),
			y - ((y - this.yMin) * factor), 
			y + ((this.yMax - y) * factor)
			);
		Accumulator acc = new Accumulator();
		// rescale the grid spacing
		acc.setValue(this.xStep * factor);
		if (this.xStep * factor > 5)
			acc.reduce();
		this.setXStep(acc.getValue());
		acc.setValue(this.yStep * factor);
		if (this.yStep * factor > 5)
			acc.reduce();
		this.setYStep(acc.getValue());
		this.refresh();		
	}
	
	private void recalcSamples(final int drawMode){
		int index;
		int shift = 0;
		double[] values;
		RpnProgram prog;
		double scale;
		double x;
		
		if (drawMode == 1 /* left */){
			// we're changing viewports and need to shift old points
			// over to the left and scroll new points in
			// (see end for point calculation)
			for (int i = 0; i < this.functions.size(); i++){
				values = (double[])this.sampleData.elementAt(i);
				shift = values.length / 3;
				for (index = shift; index < values.length; index++){
					values[index - shift] = values[index];
				}
			}
		}
		else
		if (drawMode == 2 /* right */){
			// we're changing viewports and need to shift old points
			// over to the right
			for (int i = 0; i < this.functions.size(); i++){
				values = (double[])this.sampleData.elementAt(i);
				for (index = values.length - 1; index >= (values.length / 3); index--)
					values[index] = values[index - (values.length / 3)];
			}
		}
		
		for (int i = 0; i < this.functions.size(); i++){
			x = this.xMin;
			values = (double[])this.sampleData.elementAt(i);
			prog = (RpnProgram)this.evaluators.elementAt(i);
			scale = (this.xMax - this.xMin) / (this.samples - 1);
			if (drawMode == 0 /* all */)
				for (int j = 0; j < values.length; j++, x += scale){
					values[j] = prog.evaluate(x);
				}
			else
			if (drawMode == 1 /* left */){
				// sample only the new points at the right end
				x += (values.length - shift) * scale;
				for (int j = values.length - shift; j < values.length; j++, x += scale){
					values[j] = prog.evaluate(x);
				}
			}
			else
			if (drawMode == 2 /* right */){
				// sample only the new points at the left end
				for (int j = 0; j < values.length / 3; j++, x += scale){
					values[j] = prog.evaluate(x);
				}
			}
		}
	}
	
	protected final void onKeyRepeat(final int keyCode){
		if (this.tracing){
			this.step = this.defaultStep;
			this.onKey(keyCode);
		}
	}
	
}
